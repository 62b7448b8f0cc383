package com.jaltatia.acs.datamining;

import com.jaltatia.acs.datamining.miner.ITimerInfo;

import java.util.List;

import javax.ejb.Timer;
import javax.ejb.TimerHandle;

/**
 * TimerSrvc interface for core functionality of triggering timer,listing timers
 * and canceling timers.
 * 
 */
public interface TimerSrvc {

    /**
     * Initializes a programmatic timer
     * 
     * @param interval
     *            interval to trigger next timeout
     * @param timeout
     *            initial timeout
     * @param info
     *            interface to initialize the timer with info object
     * @return <code>TimerHandle</code> returns a handle to the timer
     */
    TimerHandle triggerTimer(long interval, long timeout, ITimerInfo info);

    /**
     * Cancels all timers matching the given name
     * 
     * @return integer value for timersCanceled count
     */
    int cancelTimers(String timerName);

    /**
     * Lists timers for the given name
     * 
     * @return <code>Timer</code> List of timers
     */
    List<Timer> getTimers(String timerName, boolean cancel);

}
