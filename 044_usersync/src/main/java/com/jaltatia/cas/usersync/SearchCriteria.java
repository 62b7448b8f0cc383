/*
 * An immutable attribute and value plus a mutable, singly linked AND chain; TopLevelCriteria
 * groups such chains as alternatives.
 */
package com.jaltatia.cas.usersync;

/**
 * One attribute=value condition of a directory search. Further conditions that must hold too are
 * chained through and().
 */
public class SearchCriteria {

    private final String attributeName;
    private final String attributeValue;
    private SearchCriteria andCriteria;

    public SearchCriteria(String attributeName, String attributeValue) {
        this.attributeName = attributeName;
        this.attributeValue = attributeValue;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    /** The next condition of the AND chain, or null. */
    public SearchCriteria getAndCriteria() {
        return andCriteria;
    }

    /** Adds a condition at the end of this AND chain; returns this criteria. */
    public SearchCriteria and(SearchCriteria criteria) {
        // Walks to the tail, so a.and(b).and(c) links a, b, c in order and returns a; the given
        // criteria's own chain stays attached after it.
        SearchCriteria last = this;
        while (last.andCriteria != null) {
            last = last.andCriteria;
        }
        last.andCriteria = criteria;
        return this;
    }

    @Override
    public String toString() {
        // Nests the chain, e.g. a=1 and b=2 print as "SearchCriteria [a=1 AND SearchCriteria
        // [b=2]]".
        return "SearchCriteria [" + attributeName + "=" + attributeValue
                + (andCriteria != null ? " AND " + andCriteria : "") + "]";
    }
}
