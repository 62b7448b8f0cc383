package com.jaltatia.cas.ac.client.main;

import com.jaltatia.cas.ac.client.event.RefreshChangeEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.Cookies;

import java.util.Date;
import java.util.logging.Logger;

/**
 * Maintains user session properties like view refresh timing etc.
 */
public final class SessionProperties
{
    /**
     * Creates logger for this class.
     */
    private static final Logger LOGGER = Logger.getLogger(SessionProperties.class.getName());

    /**
     * THIRTY_DAYS_MS.
     */
    private static final long THIRTY_DAYS_MS = 30L * 24L * 60L * 60L * 1000L;

    /**
     * eventBus.
     */
    private static HandlerManager eventBus = MainAppController.getInstance().getEventBus();

    /**
     * Name of the cookie holding the refresh interval in milliseconds.
     */
    private static final String COOKIE_REFRESH_TIME_MS = "refreshInterval";

    /**
     * DEFAULT_REFRESH_MS.
     */
    private static final int DEFAULT_REFRESH_MS = 30 * 1000;

    /**
     * Number of nodes in cluster.
     */
    private static Integer numNodes = null;

    /**
     * Restart flag in progress.
     */
    private static boolean restartInProgress;

    /**
     * Constructor.
     */
    private SessionProperties()
    {
    }

    /**
     * Returns the data refresh interval in milliseconds.
     * 
     * @return int
     */
    public static int getDataRefreshInterval()
    {
        // If we can't find the cookie use the default
        if (Cookies.getCookie(COOKIE_REFRESH_TIME_MS) == null)
        {
            // A missing cookie is written with the 30 second default, so later reads find it. The
            // next line throws NumberFormatException if the cookie holds non-numeric text.
            Cookies.setCookie(COOKIE_REFRESH_TIME_MS, String.valueOf(DEFAULT_REFRESH_MS), calculateExpiry());
            return DEFAULT_REFRESH_MS;
        }

        // Get the current value bound to this session
        return Integer.valueOf(Cookies.getCookie(COOKIE_REFRESH_TIME_MS));
    }

    /**
     * Sets the Data Refresh Interval.
     * 
     * @param refreshInt
     *            Refresh interval.
     */
    public static void setDataRefreshInterval(final int refreshInt)
    {
        LOGGER.info("Set refresh interval: " + refreshInt);

        // The cookie is written before the event fires, so handlers that call
        // getDataRefreshInterval see the new value.
        Cookies.setCookie(COOKIE_REFRESH_TIME_MS, String.valueOf(refreshInt), calculateExpiry());
        // Fire event so widgets know about the refresh values.

        eventBus.fireEvent(new RefreshChangeEvent(refreshInt));
    }

    /**
     * Returns the cluster node size.
     * 
     * @return integer
     */
    public static Integer getClusterNodeSize()
    {
        // Returns null until setClusterNodeSize has been called. The value lasts only for the
        // page's lifetime.
        return numNodes;
    }

    /**
     * Sets the cluster node size in this session.
     * 
     * @param size
     *            Cluster nodes
     */
    public static void setClusterNodeSize(int size)
    {
        numNodes = size;
    }

    /**
     * Calculates the expiry date based on THIRTY_DAYS_MS.
     * 
     * @return Date
     */
    private static Date calculateExpiry()
    {

        // 30 days is 2,592,000,000 ms, more than int can hold, so the constant needs long factors.
        // Expiry is counted from now on every write, so each set extends the cookie.
        final long expires = System.currentTimeMillis() + THIRTY_DAYS_MS;
        LOGGER.info("Session Expiry: " + expires);
        return new Date(expires);
    }

    /**
     * Indicates if restart is in progress.
     * 
     * @return boolean
     */
    public static boolean isRestartInProgress()
    {
        return restartInProgress;
    }

    /**
     * Sets the restart in progress flag.
     * 
     * @param ripFlag
     *            restartInProgress Flag
     */
    public static void setRestartInProgress(boolean ripFlag)
    {
        // This flag is kept only in memory and is lost when the page reloads.
        SessionProperties.restartInProgress = ripFlag;
    }
}
