/*
 * Wraps a ConcurrentLinkedQueue of nested maps so several threads can add and remove entries
 * without locking; neither operation blocks.
 */
package com.jaltatia.cas.usersync;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SMGRDataQueue {

  private static final Logger LOGGER =
      LoggerManager.getLogger(SMGRDataQueue.class.getName());
  private Queue<Map<String,Map<String, List<String>>>> dataQueue;

  public SMGRDataQueue() {
    dataQueue = new ConcurrentLinkedQueue<>();
  }


  public void addInQueue(Map<String,Map<String, List<String>>> data) {
    LOGGER.logBuilderFinest("adding to the queue  ", data.size());
    dataQueue.add(data);
  }

  /**
   * Returns null instead of waiting when the queue is empty; the logged size is counted by
   * traversal and may be stale under concurrent use.
   */
  public Map<String,Map<String, List<String>>> takeFromQueue() {
    LOGGER.logBuilderFinest("Size of the queue  ", dataQueue.size());
    return dataQueue.poll();
  }

  public boolean isQueueEmpty() {
    return dataQueue.isEmpty();
  }

}
