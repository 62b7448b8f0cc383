package com.jaltatia.cas.common;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Utility class used for cleaning up deleteOnExit references.
 */
public final class DeleteOnExitCleaner {

    private static final Logger LOGGER = LoggerManager
                    .getLogger(DeleteOnExitCleaner.class.getName());
    
    /** The period in seconds in which auditing will be done, default once a minute */
    private static final long PERIOD = Long.getLong("com.jaltatia.cas.common.DeleteOnExitCleaner.period", 60);
    
    /** Executor running the periodic audit */
    private static ScheduledExecutorService scheduledExecutorService;

    /**
     * The cleaner.
     */
    private static class DeleteOnExitRunner implements Runnable {
        /** DeleteOnExitHook class */
        private final Class deleteOnExit;
        /** The set of deleteOnExit files */
        private final Field files;

        /**
        * Creates a DeleteOnExit enabled runner
        * @throws ClassNotFoundException exception
        * @throws NoSuchFieldException exception
        */
        public DeleteOnExitRunner() throws ClassNotFoundException, NoSuchFieldException {
            // Reflects into a JDK-internal class. On a JDK that blocks this, setAccessible throws
            // InaccessibleObjectException, a RuntimeException that init() catches.
            deleteOnExit = Class.forName("java.io.DeleteOnExitHook");
            files = deleteOnExit.getDeclaredField("files");
            files.setAccessible(true);
        }

        /**
         * Should get called every period for performing the auditing.
         */
        @Override
        public void run() {
            try {
                LOGGER.fine("Delete on exit auditing");
                int cnt = 0;
                int total = 0;
                // Locks the hook's class monitor, which its static synchronized methods also use,
                // so the set is not changed during iteration.
                synchronized (deleteOnExit) {
                    final Iterator<String> it = ((Set<String>) files.get(null)).iterator();
                    while (it.hasNext()) {
                        total++;
                        final String file = it.next();
                        // Only entries whose file is already gone are removed; files that still
                        // exist stay registered for deletion at exit.
                        if (!new File(file).exists()) {
                            it.remove();
                            cnt++;
                        }
                    }
                }
                LOGGER.logBuilderFine(new Object[] {"Delete on exit auditing complete, deleted ", cnt,
                                " out of ", total});
            } catch (IllegalAccessException | RuntimeException ex) {
                LOGGER.error("Unable to clean up delete on exit", ex);
            }
        }
    }

    /** Private to prevent instantiation */
    private DeleteOnExitCleaner() {
    }

    /**
     * Initializes the delete on exit auditing.
     */
    public static synchronized void init() {
        // Repeat calls only log a warning; just one executor is ever created.
        if (scheduledExecutorService != null) {
            LOGGER.warn("DeleteOnExitCleaner already initialized");
        } else {
            LOGGER.warn("Initializing delete on exit cleaner");
            scheduledExecutorService = Executors.newScheduledThreadPool(1, new CasThreadFactory("DeleteOnExit Deleter"));
            try {
                // The first audit runs after one PERIOD, 60 seconds by default, and then every
                // PERIOD.
                scheduledExecutorService.scheduleAtFixedRate(new DeleteOnExitRunner(), PERIOD, PERIOD, TimeUnit.SECONDS);
            } catch (ClassNotFoundException | NoSuchFieldException | RuntimeException ex) {
                LOGGER.error("Unable to initialize clean up delete on exit", ex);
                // The runner constructor fails before anything is scheduled. The pool is shut down
                // and the field cleared so a later init() can retry.
                scheduledExecutorService.shutdown();
                scheduledExecutorService = null;
            }
        }
    }
}
