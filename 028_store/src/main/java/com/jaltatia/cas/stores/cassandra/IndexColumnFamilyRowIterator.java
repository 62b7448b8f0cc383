/*
 * Walks a partition lazily, page by page. hasNext and next both call advance, which buffers at
 * most one row in nextRow and queries a new page only once the current page is used up. next
 * records the returned row's ordering value, which becomes the lower bound of the following query,
 * so paging progresses only as rows are taken through next. Query failures surface as
 * IllegalStateException because Iterator methods cannot throw checked exceptions. The cursor state
 * lives in plain unsynchronized fields, so one iterator belongs to one thread.
 */
package com.jaltatia.cas.stores.cassandra;

import java.util.Iterator;
import java.util.NoSuchElementException;

import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;

/**
 * Pages through the rows of one partition in the order of a text clustering column. The
 * statement takes two bind markers, the partition key and a lower bound on the ordering column,
 * and returns at most pageSize rows in ascending order; each next page is queried with the last
 * value of the ordering column seen so far. The first page starts at "". With an inclusive bound
 * (the statement uses >=), the first row of each next page repeats the last row already returned
 * and is skipped.
 */
public class IndexColumnFamilyRowIterator implements Iterator<Row>
{
    private final AbstractCassandraDataStoreBase store;
    private final CassandraPreparedStatement statement;
    private final Object partitionKey;
    private final String orderingColumn;
    private final int pageSize;
    private final boolean inclusiveBound;

    /**
     * Null before the first query; pageRows counts every row taken from the current page,
     * including a skipped repeat, so that a short last page can be detected.
     */
    private Iterator<Row> page;
    private int pageRows;
    /**
     * The empty string is the lowest text value and serves as the bound of the first query.
     */
    private String lastValue = "";
    private boolean firstPage = true;
    /**
     * Once true it stays true, and hasNext then returns false without further queries.
     */
    private boolean exhausted;
    private Row nextRow;

    public IndexColumnFamilyRowIterator(AbstractCassandraDataStoreBase store, CassandraPreparedStatement statement, Object partitionKey,
            String orderingColumn, int pageSize, boolean inclusiveBound)
    {
        this.store = store;
        this.statement = statement;
        this.partitionKey = partitionKey;
        this.orderingColumn = orderingColumn;
        this.pageSize = pageSize;
        this.inclusiveBound = inclusiveBound;
    }

    /** Loads pages until a row is found or the partition is exhausted. A query failure is thrown as IllegalStateException. */
    private void advance()
    {
        while (nextRow == null && !exhausted)
        {
            if (page == null || !page.hasNext())
            {
                // A page shorter than the page size was the last one.
                if (page != null && pageRows < pageSize)
                {
                    exhausted = true;
                    return;
                }
                ResultSet resultSet;
                try
                {
                    // The value order must match the statement's bind markers: the partition key
                    // first, then the lower bound.
                    resultSet = store.executeBase(statement, partitionKey, lastValue);
                }
                catch (CommonDataStoreException e)
                {
                    throw new IllegalStateException("Cannot read the next page of " + statement.getQueryString(), e);
                }
                page = resultSet.iterator();
                pageRows = 0;
                // The first page has no earlier row it could repeat, so nothing is skipped there
                // even with an inclusive bound.
                boolean skipRepeated = inclusiveBound && !firstPage;
                firstPage = false;
                if (skipRepeated && page.hasNext())
                {
                    Row first = page.next();
                    pageRows++;
                    // The first row is dropped only if its value equals the last one returned.
                    // Example: with last value "m", a page starting "m","n" drops "m", while a
                    // page starting "n" keeps "n", as happens when "m" was deleted in between.
                    if (!lastValue.equals(first.getString(orderingColumn)))
                    {
                        nextRow = first;
                    }
                }
                // A page holding only the repeated row adds nothing: the partition is done.
                if (nextRow == null && !page.hasNext())
                {
                    // An empty result also ends the walk here, whether or not the skip ran.
                    exhausted = true;
                    return;
                }
            }
            if (nextRow == null)
            {
                nextRow = page.next();
                // Counted so that the short-page test compares the rows actually received with
                // pageSize.
                pageRows++;
            }
        }
    }

    @Override
    public boolean hasNext()
    {
        advance();
        // May run a query and so throw IllegalStateException; repeated calls don't advance,
        // because a buffered row stops the loop in advance.
        return nextRow != null;
    }

    @Override
    public Row next()
    {
        advance();
        if (nextRow == null)
        {
            throw new NoSuchElementException();
        }
        Row row = nextRow;
        nextRow = null;
        // Recording the value here rather than in advance moves the bound only for rows actually
        // handed out.
        lastValue = row.getString(orderingColumn);
        return row;
    }
}
