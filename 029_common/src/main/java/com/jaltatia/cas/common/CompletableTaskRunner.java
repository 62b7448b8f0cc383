package com.jaltatia.cas.common;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Supplier;

/**
 * Runs scheduled tasks by using Java {@link CompletableFuture} logic. It
 * submits the task to thread pool, -> executes it -> handles the result by
 * {@link CompletableTaskDoneCallback} When the result of the task is not
 * successful, it will run this task again by {@link ScheduledExecutorService}
 * 
 *
 */
public final class CompletableTaskRunner {

	private static final Logger LOGGER = LoggerManager.getLogger(CompletableTaskRunner.class.getName());

	// Default size of core threads is one
	private static final Integer CORE_THREADS_SIZE = Integer
			.getInteger("com.jaltatia.cas.common.completable-task-runner-core-threads-size", Integer.valueOf(1));

	/**
	 * The executor will be used in {@link CompletableFuture} and
	 * {@link CompletableTaskDoneCallback}
	 */
	private static final ScheduledExecutorService executorService =
			Executors.newScheduledThreadPool(CORE_THREADS_SIZE, new CasThreadFactory("CompletableTaskRunnerThread"));

	private CompletableTaskRunner() {
		// private constructor
	}

	/**
	 * Schedule the task by {@link CompletableFuture}, which is based on Java
	 * lambda function {@link Supplier}<br>
	 * The function has to return a result of {@link Boolean}:<br>
	 * If function do its job well, return {@link Boolean#TRUE}<br>
	 * Otherwise, return {@link Boolean#FALSE} or throw an error, which will
	 * trigger the logic of {@link CompletableTaskDoneCallback}
	 * 
	 * @param task
	 *            It has to return a {@link Boolean} value based on the excution
	 *            results, which will then decide if this task needs to be
	 *            scheduled again.
	 * @param taskTitle
	 *            Title of this scheduled task used to log the result
	 * @param repeatInterval
	 *            If this task needs to be scheduled again, this is the interval
	 *            before scheduling it.
	 * @param unit
	 *            Time unit of this repeatInterval.
	 */
	public static void scheduleCompetableTask(Supplier<Boolean> task, String taskTitle, long repeatInterval,
			TimeUnit unit) {

		// This returns at once, and the task runs on executorService.
		CompletableFuture<Boolean> resultFuture = CompletableFuture.supplyAsync(task, executorService);

		// handleAsync gets either a result or an exception, so the callback sees every outcome and
		// decides whether to retry.
		resultFuture.handleAsync(new CompletableTaskDoneCallback(taskTitle, task, repeatInterval, unit),
				executorService);

	}

	/**
	 * Callback that is invoked when asynchronous calculation is done and will
	 * re-schedule the task that has not finished successfully or has resulted
	 * in exception.
	 * 
	 *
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

			// A null result counts as a failure, the same as FALSE or an exception.
			if (result != null && result.booleanValue()) {
				LOGGER.logBuilderFine(taskTitle, " has finished successfully");
				return Boolean.TRUE;
			}

			LOGGER.logBuilderError(taskTitle, " has finished unsuccessfully, rescheduling this task");

			if (exception != null) {
				LOGGER.logException(exception, "Exception from task is: ", exception.getMessage());
			}

			// Retries have no limit. A task that keeps failing is submitted again after every
			// delay, each time as a new future.
			executorService.schedule(() -> {
				CompletableTaskRunner.scheduleCompetableTask(task, taskTitle, delay, unit);
			}, delay, unit);

			return Boolean.FALSE;
		}

	}

}
