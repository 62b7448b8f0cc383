package com.jaltatia.acs.datamining;

/**
 * Class to represent response from the dataGrabber activity.
 * 
 */
public class DGResponse {

    /**
     * A response built with the no-argument constructor reports the timer as active.
     */
    private boolean activeTimer = true;

    public DGResponse() {
    }

    /**
     * Lets a grabber report that its timer should stop being treated as active.
     */
    public DGResponse(boolean timerActive) {
        this.activeTimer = timerActive;
    }

    /**
     * 
     * @return the active status of timer
     */
    public boolean isActiveTimer() {
        return activeTimer;
    }

    /**
     * @param activeTimer
     *            to be set for status
     */
    public void setActiveTimer(boolean activeTimer) {
        this.activeTimer = activeTimer;
    }

}
