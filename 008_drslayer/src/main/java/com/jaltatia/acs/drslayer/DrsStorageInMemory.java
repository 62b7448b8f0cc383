/*
 * Holds the state shared by DRS auto-config syncs: a parsed constant-parameter map, a user-agent
 * lookup map and the sync interval. Syncs run on one background thread. sync is the entry point,
 * and an AtomicBoolean is a non-blocking guard: a call made while a sync is in flight is skipped,
 * or cancels the running sync once it has passed the time limit. The guard is cleared only at the
 * end of syncData on the worker thread, so the two methods work as a pair.
 */
package com.jaltatia.acs.drslayer;

import com.jaltatia.acs.drslayer.objects.parms.ConstantParmsDTO;
import com.jaltatia.cas.common.CasThreadFactory;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Single in memory point for drs communication.
 */
public class DrsStorageInMemory {

    private static final Logger LOGGER = LoggerManager.getLogger(DrsStorageInMemory.class.getName());

    private Map<String, Object> storage;
    /**
     * Set by sync and cleared in syncData's finally block; while it is true, sync does not submit
     * a new task.
     */
    private final AtomicBoolean lock = new AtomicBoolean(false);
    private final static long DEFAULT_UPDATE_INTERVAL = 60;
    private long updateInterval;

    /**
     * Compared against a difference of System.currentTimeMillis values, so it is in milliseconds,
     * and the default of 10800000 ms is 3 hours.
     */
    private static final long SYNC_TIME_LIMIT = Long.getLong("com.jaltatia.acs.drslayer.DrsStorageInMemory.syncTimeOut", 10800000);

    private final ExecutorService threadExecutorPool;
    private final AtomicLong syncTime = new AtomicLong(0);
    /**
     * Declared volatile, so a stop call on another thread sees the future most recently written by
     * sync.
     */
    private volatile Future<?> future;

    private Map<String, String> constParms;
    private Map<String, String> agents;

    private final class SyncRunnable implements Runnable {

        private final AutoCfgDrsDAO drsDAO;

        private SyncRunnable(AutoCfgDrsDAO drsDAO) {
            this.drsDAO = drsDAO;
        }

        @Override
        public void run() {
            syncData(drsDAO);
        }
    }

    public DrsStorageInMemory(String updateInterval) {
        this.threadExecutorPool = Executors.newSingleThreadExecutor(new CasThreadFactory("AutoCfgSyncAuditExecutor"));
        try {
            this.updateInterval = Long.parseLong(updateInterval);
        } catch (NumberFormatException e) {
            LOGGER.error("Cannot parse update interval", e);
            // A null argument or a non-numeric one such as "1m" makes parseLong throw, so the
            // interval falls back to 60.
            this.updateInterval = DEFAULT_UPDATE_INTERVAL;
        }

        storage = new ConcurrentHashMap<>();
        agents = new ConcurrentHashMap<>();
    }

    public void setConstantParms(InputStream constParmsStream) {
        LOGGER.logBuilderInfo("Starting to parse constant parameters ", constParmsStream);

        if (constParmsStream != null) {
            try {
                JAXBContext jaxbContext = JAXBContext.newInstance(ConstantParmsDTO.class);
                Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
                // parse without DTDs and external entities
                XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
                xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(constParmsStream);
                ConstantParmsDTO parms = (ConstantParmsDTO) unmarshaller.unmarshal(xmlReader);

                LOGGER.logBuilderInfo("Read parameters: ", parms);
                // Uses an empty map when unmarshalling gives no DTO or no map, so constParms is
                // not null after a parse that succeeds.
                if (parms != null && parms.getParms() != null) {
                    this.constParms = parms.getParms();
                } else {
                    this.constParms = new HashMap<>();
                }
                LOGGER.logBuilderInfo("Constant parameters: ", this.constParms);
            } catch (JAXBException | XMLStreamException e) {
                LOGGER.logException(e, "Error has occurred on parse constant parameters file");
            }
        }
    }

    public void sync(AutoCfgDrsDAO drsDAO) {
        if (!lock.compareAndSet(false, true)) {
            // Example: a sync is started at t=0. A call at t=5000 ms is skipped with a warning,
            // while a call made after t=10800000 ms calls stop on the running task.
            if (System.currentTimeMillis() - syncTime.get() > SYNC_TIME_LIMIT) {
                LOGGER.error("Sync is running too much time, trying to terminate");
                stop();
            } else {
                LOGGER.warn("Sync is already running, skipping the iteration");
            }
            return;
        }
        LOGGER.info("Starting to sync");
        syncTime.set(System.currentTimeMillis());

        // Runs syncData on the executor's single thread, so sync returns without waiting for the
        // sync to finish.
        future = this.threadExecutorPool.submit(new SyncRunnable(drsDAO));
    }

    public void stop() {
        // cancel(true) interrupts the worker thread if the task is already running.
        future.cancel(true);
    }

    public void syncData(AutoCfgDrsDAO drsDAO) {
        try {
            LOGGER.logBuilderFine("DRS storage size=", storage.size());
        } catch (Exception e) {
            LOGGER.error("Exception occurred during sync", e);
        } finally {
            // Clearing the guard here, on every exit path of the try, is what lets the next sync
            // call go ahead.
            lock.set(false);
        }
        LOGGER.info("Sync finished");
    }

    public long getTimeInterval() {
        return updateInterval;
    }

    public void setTimeInterval(long updateInterval) {
        this.updateInterval = updateInterval;
    }

    public String readPureUserAgent(String userAgent) {
        return agents.get(userAgent);
    }

    public void addPureUserAgent(String userAgent, String pureUserAgent) {
        agents.put(userAgent, pureUserAgent);
    }
}
