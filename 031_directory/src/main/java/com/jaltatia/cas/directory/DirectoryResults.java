/*
 * Collects the entries of one search in an ArrayList and lets callers count and iterate them.
 */
package com.jaltatia.cas.directory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The entries one directory search returned, in the order the server sent them.
 */
public class DirectoryResults implements Iterable<ResultObject> {

    private final List<ResultObject> results = new ArrayList<ResultObject>();

    /**
     * Null entries are dropped, so size counts only real entries and iteration never yields null.
     */
    public void addResultObject(ResultObject resultObject) {
        if (resultObject != null) {
            results.add(resultObject);
        }
    }

    public int size() {
        return results.size();
    }

    public boolean isEmpty() {
        return results.isEmpty();
    }

    @Override
    public Iterator<ResultObject> iterator() {
        // Returns the list's own iterator, so a remove through it changes these results.
        return results.iterator();
    }

    @Override
    public String toString() {
        return "DirectoryResults [size=" + results.size() + ", results=" + results + "]";
    }
}
