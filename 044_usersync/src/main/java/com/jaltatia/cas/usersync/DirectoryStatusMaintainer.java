package com.jaltatia.cas.usersync;

/**
 * The Class DirectoryStatusMaintainer.
 */
public class DirectoryStatusMaintainer {

    /** The dir ID. */
    private String dirID;

    /** The current time to be set. */
    private long currentTimeToBeSet;

    /** Data consumer thread complete status. */
    private boolean dataConsumerThreadComplete;

    /** Data producer thread complete status. */
    private boolean dataProducerThreadComplete;

    /**
     * Instantiates a new directory status maintainer.
     *
     * @param dirID
     *            the dir ID
     * @param currentTimeToBeSet
     *            the current time to be set
     */
    public DirectoryStatusMaintainer(String dirID, long currentTimeToBeSet) {
        // Holds one directory's sync progress: the time bound the next search starts from, and
        // whether its producer and consumer threads are done.
        super();
        this.dirID = dirID;
        this.currentTimeToBeSet = currentTimeToBeSet;
        // The producer starts unfinished. The consumer starts marked complete, so no consumer work
        // is pending until it is set otherwise.
        this.dataProducerThreadComplete = false;
        this.dataConsumerThreadComplete = true;
    }

    /**
     * Gets the current time to be set.
     *
     * @return the currentTimeToBeSet
     */
    public long getCurrentTimeToBeSet() {
        // Milliseconds. Used as the inclusive lower bound of the last-updated-time range in the
        // LDAP search filters.
        return currentTimeToBeSet;
    }

    /**
     * Sets the current time to be set.
     *
     * @param currentTimeToBeSet
     *            the currentTimeToBeSet to set
     */
    public void setCurrentTimeToBeSet(long currentTimeToBeSet) {
        // LDAPDataAccesser moves this forward to its upper search bound only after both searches
        // succeed. A failed run therefore searches the same window again.
        this.currentTimeToBeSet = currentTimeToBeSet;
    }

    /**
     * Checks if is data consumer thread complete.
     *
     * @return the dataConsumerThreadComplete
     */
    public boolean isDataConsumerThreadComplete() {
        return dataConsumerThreadComplete;
    }

    /**
     * Sets the data consumer thread complete.
     *
     * @param dataConsumerThreadComplete
     *            the dataConsumerThreadComplete to set
     */
    public void setDataConsumerThreadComplete(boolean dataConsumerThreadComplete) {
        this.dataConsumerThreadComplete = dataConsumerThreadComplete;
    }

    /**
     * Checks if is data producer thread complete.
     *
     * @return the dataProducerThreadComplete
     */
    public boolean isDataProducerThreadComplete() {
        return dataProducerThreadComplete;
    }

    /**
     * Sets the data producer thread complete.
     *
     * @param dataProducerThreadComplete
     *            the dataProducerThreadComplete to set
     */
    public void setDataProducerThreadComplete(boolean dataProducerThreadComplete) {
        this.dataProducerThreadComplete = dataProducerThreadComplete;
    }

    /**
     * Gets the dir ID.
     *
     * @return the dirID
     */
    public String getDirID() {
        return dirID;
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        return "DirectoryStatusMaintainer [dirID=" + dirID + ", currentTimeToBeSet=" + currentTimeToBeSet
                + ", dataConsumerThreadComplete=" + dataConsumerThreadComplete + ", dataProducerThreadComplete="
                + dataProducerThreadComplete + "]";
    }

}
