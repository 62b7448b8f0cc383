/*
 * Holds the search parameters for each directory ID: a filter, filter arguments, attributes to
 * return and a result limit. addSearchRequest stores them, and the search client reads them back
 * through the per-directory getters while building its tasks. In search, the key set decides which
 * directories are searched. For an ID with no entry the getters return null, or 0 for the result
 * count.
 */
package com.jaltatia.cas.directory.search.multisource;

import com.jaltatia.cas.common.CommonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiSourceSearchRequest {
    /**
     * Keeps references to the caller's list and set, not copies. Its getters wrap them in
     * unmodifiable views, so the caller's later changes still show through but readers cannot
     * modify them.
     */
    private static final class SearchParamHolder {
        private final String searchFilter;
        private final Set<String> returnAttrs;
        private final List<Object> filterArgs;
        private final long resultCount;

        public SearchParamHolder(String filterString, List<Object> filterArgList, Set<String> returnAttrSet,
                long resultCount) {
            // A null filter becomes an empty string, so getSearchFilterForDirectory returns null
            // only for unknown IDs.
            searchFilter = (filterString != null) ? filterString : "";
            this.returnAttrs = returnAttrSet;
            this.filterArgs = filterArgList;
            this.resultCount = resultCount;
        }

        public String getSearchFilter() {
            return searchFilter;
        }

        public Set<String> getReturnAttrs() {
            // A null set stays null, which SearchTask passes on as a request for all attributes.
            return (returnAttrs != null) ? Collections.unmodifiableSet(returnAttrs) : null;
        }

        public List<Object> getFilterArgs() {
            return (filterArgs != null) ? Collections.unmodifiableList(filterArgs) : null;
        }

        public long getResultCount() {
            return resultCount;
        }

        @Override
        public String toString() {
            return "SearchParamHolder [searchFilter=" + searchFilter + ", returnAttrs=" + returnAttrs + ", filterArgs="
                    + filterArgs + ", resultCount=" + resultCount + "]";
        }
    }

    private final Map<String, SearchParamHolder> searchParams = new HashMap<String, SearchParamHolder>();

    public void addSearchRequest(String directoryId, String filterString, List<Object> filterArgList,
            Set<String> returnAttrSet, long resultCount) {
        if (CommonUtils.isStringNullOrEmpty(directoryId))
            throw new IllegalArgumentException("invalid directory Id " + directoryId);
        // Adding the same ID again replaces its earlier parameters.
        searchParams.put(directoryId, new SearchParamHolder(filterString, filterArgList, returnAttrSet, resultCount));
    }

    public String getSearchFilterForDirectory(String directoryId) {
        SearchParamHolder searchParamObject = searchParams.get(directoryId);
        return (searchParamObject != null) ? searchParamObject.getSearchFilter() : null;
    }

    public List<Object> getFilterArgsForDirectory(String directoryId) {
        SearchParamHolder searchParamObject = searchParams.get(directoryId);
        return (searchParamObject != null) ? searchParamObject.getFilterArgs() : null;
    }

    public Set<String> getReturnAttrsForDirectory(String directoryId) {
        SearchParamHolder searchParamObject = searchParams.get(directoryId);
        return (searchParamObject != null) ? searchParamObject.getReturnAttrs() : null;
    }

    public long getResultCountForDirectory(String directoryId) {
        SearchParamHolder searchParamObject = searchParams.get(directoryId);
        // An unknown ID yields 0, the same value a caller could have set on purpose.
        return (searchParamObject != null) ? searchParamObject.getResultCount() : 0;
    }

    public String getSearchParamsAsString(String directoryId) {
        SearchParamHolder searchParamObject = searchParams.get(directoryId);
        // Returns the text "null" rather than a null reference for an unknown ID.
        return (searchParamObject != null) ? searchParamObject.toString() : "null";
    }

    public Set<String> getAvailableDirectoryIds() {
        // This is the map's live key view, not a copy.
        return searchParams.keySet();
    }

    public boolean isEmpty() {
        // A request stays empty until the first addSearchRequest; search and searchByDn reject
        // empty requests.
        return searchParams.isEmpty();
    }

    @Override
    public String toString() {
        return "MultiSourceSearchRequest [searchParams=" + searchParams + "]";
    }
}
