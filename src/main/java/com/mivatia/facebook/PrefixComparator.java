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

		int value = -1;

		// Only f2 is inspected: the result is 1 when its lowercased name starts with the prefix,
		// otherwise -1, and never 0.
		String name2 = f2.getName().toLowerCase();

		int idx = name2.indexOf(this.prefix.toLowerCase());

		if (idx == 0){
			value = 1;
		}

		return value;

	}

	@Override
	public int compare(Object lhs, Object rhs){

		return compareByPrefix((Friend) lhs, (Friend) rhs);

	}

}
