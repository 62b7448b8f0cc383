package com.jaltatia.acs.services.directory.queue;

import com.jaltatia.acs.domain.Person;
import com.jaltatia.cas.directory.queue.DataQueue;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

/**
 * The Class PersonQueue.
 */
public class PersonQueue implements DataQueue {

    /** The data queue to hold the persons. */
    private final BlockingQueue<Person> dataQueue = new LinkedBlockingQueue<>();

    /**
     * Puts the given person into the queue.
     */
    public void put(final Object dataObject) throws InterruptedException {
        // The cast throws ClassCastException for anything other than a Person. LinkedBlockingQueue
        // rejects null, and being unbounded, put never waits for space.
        this.dataQueue.put((Person) dataObject);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jaltatia.cas.directory.queue.DataQueue#take()
     */
    @Override
    public Object take() throws InterruptedException {
        return this.dataQueue.take();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jaltatia.cas.directory.queue.DataQueue#getListFromQueue()
     */
    @Override
    public List<? extends Object> getListFromQueue() {
        // Returns a snapshot copy and removes nothing from the queue. Elements added during the
        // stream may or may not appear.
        return this.dataQueue.stream().collect(Collectors.toList());
    }

    @Override
    public boolean isEmpty() {
        return this.dataQueue.isEmpty();
    }

}
