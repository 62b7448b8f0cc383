/*
 * Runs a Boolean task on a shared scheduled pool and retries it until it reports success.
 * scheduleCompetableTask submits the task with supplyAsync and attaches a
 * CompletableTaskDoneCallback through handleAsync. When the task returns false or null or throws,
 * the callback schedules a fresh scheduleCompetableTask call after the delay, with no limit on the
 * number of retries. A true result ends the chain. All runs share one static executor that this
 * class never shuts down.
 */
package com.jaltatia.cas.common.utils;

import com.jaltatia.cas.common.CasThreadFactory;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Supplier;

/**
 * Utility class for attempting to run tasks asynchronously with configurable
 * interval of time between runs.
 * <p>
 * Will try to re-schedule task if it fails or some exception occurs during the task
 * execution.
 */
public final class CompletableTaskRunner {
    private static final Logger LOGGER = LoggerManager.getLogger(CompletableTaskRunner.class.getName());

    /**
     * Read once, when the class loads. Integer.getInteger falls back to 1 when the property is
     * absent or not a number, and with one thread all tasks run one after another.
     */
    private static final Integer CORE_THREADS_SIZE = Integer
            .getInteger("com.jaltatia.cas.common.completable-task-runner-core-threads-size", 1);

    // Executor which is used to run tasks asynchronously.
    private static final ScheduledExecutorService executorService = Executors
            .newScheduledThreadPool(CORE_THREADS_SIZE, new CasThreadFactory("CompletableTaskRunnerThread"));

    private CompletableTaskRunner() {
        // Do nothing
    }

    /**
     * Run task asynchronously one time.
     * <p>
     * Will try to re-schedule task if it fails or some exception occurred during the task
     * execution.
     *
     * @param task
     *            task to run
     * @param taskTitle
     *            task title
     * @param repeatInterval
     *            interval to repeat task execution
     * @param unit
     *            unit to use in the delay
     */
    public static void scheduleCompetableTask(Supplier<Boolean> task, String taskTitle, long repeatInterval, TimeUnit unit) {
        // The first attempt starts at once; only retries wait for the interval.
        CompletableFuture<Boolean> resultFuture = CompletableFuture.supplyAsync(task, executorService);
        // handleAsync, unlike thenApply, also runs the callback when the task throws. The future
        // it returns is not kept, so the Boolean the callback yields goes unused.
        resultFuture.handleAsync(new CompletableTaskDoneCallback(taskTitle, task, repeatInterval, unit), executorService);
    }

    /**
     * Callback function to process result of the task execution.
     */
    private static class CompletableTaskDoneCallback implements BiFunction<Boolean, Throwable, Boolean> {
        private final String taskTitle;
        private final Supplier<Boolean> task;
        private final long delay;
        private final TimeUnit unit;

        public CompletableTaskDoneCallback(String taskTitle, Supplier<Boolean> task, long delay, TimeUnit unit) {
            this.taskTitle = taskTitle;
            this.task = task;
            this.delay = delay;
            this.unit = unit;
        }

        @Override
        public Boolean apply(Boolean result, Throwable exception) {
            // A thrown exception arrives with result null, so throwing, returning false and
            // returning null all take the retry path.
            if (result == null || !result) {
                LOGGER.logBuilderError(taskTitle, "had been finished exceptionally, reschedule this task");
                LOGGER.logException(exception, "Exception from task is:", exception);
                // Each retry is a full new submission with its own callback. For example, with a
                // 30-second delay, a task that fails three times starts at about 0, 30, 60 and 90
                // seconds, plus its own run time.
                executorService.schedule(() -> scheduleCompetableTask(task, taskTitle, delay, unit), delay, unit);
                return false;
            } else {
                LOGGER.logBuilderFine(new Object[] { taskTitle, " had been finished successfully" });
                return true;
            }
        }
    }
}
