/*
 * Gathers each directory's search results under that directory's ID. MultiSourceSearchClient adds
 * one entry per finished search task, and callers read the entries back by ID.
 */
package com.jaltatia.cas.directory.search.multisource;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.directory.DirectoryResults;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MultiSourceResults {
    private final Map<String, DirectoryResults> results = new HashMap<String, DirectoryResults>();

    public void addSearchResult(String directoryId, DirectoryResults searchResults) {
        if (CommonUtils.isStringNullOrEmpty(directoryId) || results == null)
            throw new IllegalArgumentException("invalid directory Id " + directoryId + " and/or search results "
                    + searchResults);
        // A second result for the same ID replaces the first.
        results.put(directoryId, searchResults);
    }

    public Set<String> getAvailableDirectoryIds() {
        // This is a live view of the map's keys, not a copy.
        return results.keySet();
    }

    public DirectoryResults getSearchResultsForDirectory(String directoryId) {
        return results.get(directoryId);
    }

    public boolean isEmpty() {
        return results.isEmpty();
    }

    @Override
    public String toString() {
        return "MultiSourceResults [results=" + results + "]";
    }

}
