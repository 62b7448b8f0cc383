/*
 * Hands search results from producers to consumers through an unbounded LinkedBlockingQueue. put
 * adds without waiting for space, take blocks until an element arrives, and getListFromQueue polls
 * without waiting.
 */
package com.jaltatia.cas.directory.queue.impl;

import com.jaltatia.cas.directory.queue.DataQueue;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This queue will hold the result after invoking the search api.
 * 
 */
public class SearchResultDataQueue implements DataQueue {
    
    /**
     * Created without a capacity, so it holds up to Integer.MAX_VALUE elements; it rejects null,
     * so put(null) throws NullPointerException.
     */
    private final BlockingQueue<Object> dataQueue = new LinkedBlockingQueue<Object>();
    private static final Logger LOGGER = LoggerManager
            .getLogger(SearchResultDataQueue.class.getName());
    
    @Override
    public void put(Object dataObject) throws InterruptedException  {
        dataQueue.put(dataObject);
    }

    
    @Override
    public Object take() throws InterruptedException {
        LOGGER.logBuilderFine("Size of data queue while taking ", dataQueue.size());
        return dataQueue.take();
    }

    @Override
    @SuppressWarnings("unchecked")    
    public List<? extends Object> getListFromQueue(){
        // poll returns null on an empty queue instead of blocking; a non-null element is cast to
        // List, so list elements are expected here.
        return (List<?>) dataQueue.poll();
    }
 
    @Override
    public boolean isEmpty() {
        return dataQueue.isEmpty();
    }    
    
    @Override
    public String toString() {
        return "SearchResultDataQueue [dataQueue=" + dataQueue + "]";
    }
}
