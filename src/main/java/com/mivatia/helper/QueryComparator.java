package com.mivatia.helper;

import com.mivatia.model.StoryItem;

import java.util.Comparator;

/**
 * Puts stories whose name starts with the query (ignoring case) before the others; within each
 * group the order is kept, as Collections.sort is stable.
 */
public class QueryComparator implements Comparator<StoryItem> {

    private String query;

    public QueryComparator(String query) {
        this.query = query.toLowerCase();
    }

    private int rank(StoryItem item) {
        return item.getName() != null && item.getName().toLowerCase().startsWith(query) ? 0 : 1;
    }

    @Override
    public int compare(StoryItem lhs, StoryItem rhs) {
        return rank(lhs) - rank(rhs);
    }
}
