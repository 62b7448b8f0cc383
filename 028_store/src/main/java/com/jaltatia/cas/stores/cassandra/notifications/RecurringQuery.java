/*
 * Polls one statement on a scheduler supplied by the caller and keeps the last parsed value,
 * calling the change listener only when a new value differs. startWatching and stopWatching create
 * and cancel the scheduled task under the object's lock, and poll takes the same lock only to
 * compare and swap the stored value, so the query and the listener calls run outside it. The
 * stored value survives a stop and restart, so after a restart only a value that changed meanwhile
 * is reported.
 */
package com.jaltatia.cas.stores.cassandra.notifications;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Runs a query at a fixed interval and tells a listener when the value parsed from its first
 * row (null when there is no row) differs from the value of the previous run. The first run
 * always reports, with null as the old value. Failures of a run go to the error listeners; the
 * polling goes on.
 */
public class RecurringQuery<T>
{
    /** Told of a changed value. */
    public interface ChangeListener<T>
    {
        void onChange(T oldValue, T newValue);
    }

    /** Told of a failed run. */
    public interface ErrorListener
    {
        void onError(Exception e);
    }

    private final Statement statement;
    private final Function<Row, T> rowParser;
    private final ScheduledExecutorService executor;
    private final long intervalMillis;
    private final SessionFactory sessionFactory;
    private final ChangeListener<T> changeListener;
    private final Logger logger;
    /**
     * Copy-on-write, so listeners can be added from any thread while a failed run is iterating
     * them.
     */
    private final List<ErrorListener> errorListeners = new CopyOnWriteArrayList<>();

    /**
     * Tells "never polled" apart from "last value was null", so a first run whose query returns no
     * row still reports (null, null).
     */
    private boolean polled;
    private T lastValue;
    private ScheduledFuture<?> future;

    public RecurringQuery(Statement statement, Function<Row, T> rowParser, ScheduledExecutorService executor, long intervalMillis,
            SessionFactory sessionFactory, ChangeListener<T> changeListener, Logger logger)
    {
        this.statement = statement;
        this.rowParser = rowParser;
        this.executor = executor;
        this.intervalMillis = intervalMillis;
        this.sessionFactory = sessionFactory;
        this.changeListener = changeListener;
        this.logger = logger;
    }

    public void addErrorListener(ErrorListener listener)
    {
        errorListeners.add(listener);
    }

    /** Starts polling now and then every interval; a second call does nothing while polling. */
    public synchronized void startWatching()
    {
        if (future == null || future.isDone())
        {
            // With a fixed delay each run starts one interval after the previous one ends, so slow
            // queries never overlap; the initial delay of 0 runs the first poll at once.
            future = executor.scheduleWithFixedDelay(this::poll, 0, intervalMillis, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void stopWatching()
    {
        if (future != null)
        {
            // Passing false lets a run already in progress finish, so its result may still reach
            // the listener after this returns.
            future.cancel(false);
            future = null;
        }
    }

    /** One run: query, parse, and report a change. */
    void poll()
    {
        try
        {
            // Only the first row is read; any further rows are ignored.
            Row row = sessionFactory.getSession().execute(statement).one();
            T value = row == null ? null : rowParser.apply(row);
            T old;
            synchronized (this)
            {
                // Objects.equals treats two nulls as equal, so a table that stays empty is
                // reported once. Example: values 5, 5, 7 report (null, 5) and then (5, 7).
                if (polled && Objects.equals(lastValue, value))
                {
                    return;
                }
                old = lastValue;
                lastValue = value;
                polled = true;
            }
            logger.logBuilderFine("Value of ", statement, " changed from ", old, " to ", value);
            // The stored value is already updated, so if the listener throws, its exception goes
            // to the error listeners and the same change is not reported again.
            changeListener.onChange(old, value);
        }
        catch (Exception e)
        {
            // Failures of the query, the parser and the change listener all end here and are not
            // rethrown, so the scheduler keeps running the task.
            for (ErrorListener listener : errorListeners)
            {
                listener.onError(e);
            }
        }
    }
}
