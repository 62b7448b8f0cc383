/*
 * A list of AND chains that a search treats as alternatives.
 */
package com.jaltatia.cas.usersync;

import java.util.ArrayList;
import java.util.List;

/**
 * A directory search request: a user matches when any of its criteria (each an AND chain) does.
 */
public class TopLevelCriteria {

    private final List<SearchCriteria> orCriteriaList = new ArrayList<SearchCriteria>();

    public void addOrCriteriaList(SearchCriteria criteria) {
        // Null is dropped, so adding only nulls keeps isEmpty true.
        if (criteria != null) {
            orCriteriaList.add(criteria);
        }
    }

    public List<SearchCriteria> getOrCriteriaList() {
        // Returns the live list, not a copy.
        return orCriteriaList;
    }

    public boolean isEmpty() {
        return orCriteriaList.isEmpty();
    }

    @Override
    public String toString() {
        return "TopLevelCriteria " + orCriteriaList;
    }
}
