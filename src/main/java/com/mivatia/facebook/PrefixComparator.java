package com.mivatia.facebook;

import com.mivatia.model.Friend;

import java.util.Comparator;

public class PrefixComparator
implements Comparator {

	/**
	 * Friends whose name begins with this prefix are sorted to the top of the list.
	 */
	private String prefix;

	public PrefixComparator(String prefix){
		this.prefix = prefix;
	}

	public int compareByPrefix(Friend f1, Friend f2){

		// 1 when only f2's lowercased name starts with the prefix, -1 when only f1's, else 0.
		String name1 = f1.getName().toLowerCase();
		String name2 = f2.getName().toLowerCase();

		return Boolean.compare(name2.startsWith(this.prefix.toLowerCase()), name1.startsWith(this.prefix.toLowerCase()));

	}

	@Override
	public int compare(Object lhs, Object rhs){

		return compareByPrefix((Friend) lhs, (Friend) rhs);

	}

}
