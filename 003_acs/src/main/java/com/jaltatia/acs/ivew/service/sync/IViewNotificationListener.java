package com.jaltatia.acs.ivew.service.sync;

import com.jaltatia.iview.listener.NotificationListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * <code>IViewNotificationListener.java</code> is a simple
 * implementation of {@link com.jaltatia.iview.listener.NotificationListener}, that will wrap the listener in a runnable and execute in
 * the provided thread pool.
 *
 */
public class IViewNotificationListener implements NotificationListener {

    private final ExecutorService notificationExecutor;
    final NotificationListener listener;

    public IViewNotificationListener(ExecutorService notificationExecutor, NotificationListener listener) {
        this.notificationExecutor = notificationExecutor;
        this.listener = listener;
    }

    @Override
    public void processNotification(final Object o) {
        // The notification is submitted to the pool and this method returns at once. The caller is
        // never blocked, and ordering between notifications depends on the executor.
        notificationExecutor.submit(() -> {
            listener.processNotification(o);
        });
    }

    /**
     * Simple implementation that just copies the classloader from the parent thread to the child threads.
     */
    public static class IViewThreadFactory implements ThreadFactory {
        final ClassLoader classLoader;
        public IViewThreadFactory(Thread parent) {
            // The loader is taken from the parent when the factory is built, not when newThread is
            // called. Every later thread gets this loader, whichever thread requests it.
            classLoader = parent.getContextClassLoader();
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setContextClassLoader(classLoader);
            return thread;
        }
    }
}
