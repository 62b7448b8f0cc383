package com.jaltatia.cas.directory.queue;

import java.util.List;

/**
 * Queue which holds the data object which has search result
 * 
 */
public interface DataQueue {
     /**
     * This method will receive the Data Object/List and put it in Queue
     * 
     * @param dataObject
     * 
     * @throws InterruptedException
     */
     public void put(Object dataObject) throws InterruptedException;

     /**
      * This method will consume the data object from queue
      * @return Data Object
      * 
      * @throws InterruptedException
      */
     public Object take()throws InterruptedException ;

     /**
      * This method will return the available list from queue
      * 
      * @return List.
      */
     public List<? extends Object> getListFromQueue();
     
     /**
      * Return true if the queue is empty. 
      * 
      * @return boolean
      */
     public boolean isEmpty();     
}
