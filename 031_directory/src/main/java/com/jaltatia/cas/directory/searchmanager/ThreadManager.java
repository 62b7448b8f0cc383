package com.jaltatia.cas.directory.searchmanager;

import com.jaltatia.cas.common.CasThreadFactory;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.usersync.DirectoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 
 * This class manages the thread pools used for directory searches
 * 
 */
public final class ThreadManager {
	/** Logger to log the diagnostic information */
	private static final Logger LOGGER = LoggerManager.getLogger(ThreadManager.class.getName());

	private static int core_pool_size;
	private static int max_pool_size;
	private static int personal_information_mapper_task_pool_size;

	/*
	 * Configuration settings for the core and max pool size for the executor
	 */
	private static final Integer CORE_POOL_SIZE;
	private static final Integer PERSONAL_INFORMATION_MAPPER_TASK_CORE_POOL_SIZE;
	private static final Integer PERSONAL_INFO_MAPPER_TASK_MAX_POOL_SIZE;
	private static final Integer MAX_POOL_SIZE;
	/*
	 * Configuration settings for the RD core and max pool size for the executor
	 */
	private static final Integer RD_POOL_SIZE;
	private static final Integer RD_MAX_POOL_SIZE;

	/**
	 * The keep alive for the thread.
	 */
	private static final Integer THREAD_KEEP_ALIVE;

	/**
	 * The maximum queue size.
	 */
	private static final Integer MAX_QUEUE_SIZE;

	/**
	 * The ThreadPoolExecutor for directory search
	 */
	private static final ExecutorService LDAP_SEARCH_EXECUTOR;

	/**
	 * The ThreadPoolExecutor for mapping the LDAP search entries
	 */
	private static final ExecutorService MAPPER_EXECUTOR;

	/**
	 * The ThreadPoolExecutor for Resource Discovery
	 */
	private static final ExecutorService RD_EXECUTOR;

	/*
	 * Executor for Personal Information task specific
	 */
	private static final ExecutorService PERSONAL_INFORMATION_MAPPER_EXECUTOR;
	/**
	 * The single thread executor for directory picture search
	 */
	private static final ExecutorService PICTURE_SEARCH_EXECUTOR;
	/**
	 * One single instance of the ThreadManager
	 */
	private static final ThreadManager INSTANCE;

	/**
	 * Maps a search id to the futures submitted under it so that cancelThreads can stop them.
	 */
	private final MemoryCache<String, List<Future<? extends Object>>> searchIDAndThreads;

	/*
	 * Config parameter For Searching the fixed size thread pool for Schedule Service
	 */
	private static final int SCHEDULE_POOL_SIZE;

	/**
	 * The ScheduledThreadPoolExecutor used for scheduling tasks
	 */
	private final ScheduledExecutorService SCHEDULER_SERVICE;

	static {

		/*
		 * If 10 or more processors are available, larger core and maximum pool sizes
		 * are used. Else lower values are used
		 */
		if (Runtime.getRuntime().availableProcessors() >= 10) {
			// These are defaults only; the system properties read below override them.
			ThreadManager.core_pool_size = 700;
			ThreadManager.personal_information_mapper_task_pool_size = 150;
			ThreadManager.max_pool_size = 750;
		} else {
			ThreadManager.core_pool_size = 200;
			ThreadManager.personal_information_mapper_task_pool_size = 50;
			ThreadManager.max_pool_size = 250;
		}
		/*
		 * Configuration settings for the core and max pool size for the executor
		 */
		CORE_POOL_SIZE = Integer.getInteger("com.jaltatia.cas.directory.search.threads-coresize",
		    ThreadManager.core_pool_size);
		PERSONAL_INFORMATION_MAPPER_TASK_CORE_POOL_SIZE = Integer.getInteger(
		    "com.jaltatia.cas.directory.personalinfomapper.threads-coresize",
		    ThreadManager.personal_information_mapper_task_pool_size);
		// This defaults to the configured core size, so the pool stays fixed unless the max
		// property is set.
		PERSONAL_INFO_MAPPER_TASK_MAX_POOL_SIZE = Integer.getInteger(
		    "com.jaltatia.cas.directory.search.personalinfomapper.threads-maxThreads",
		    PERSONAL_INFORMATION_MAPPER_TASK_CORE_POOL_SIZE);
		// With a bounded queue, threads above the core size start only once the queue is full.
		// With the defaults of 200 core, 250 max and a queue of 100000, the 201st thread appears
		// only after 100000 tasks are waiting. Once the queue is full and all max threads are
		// busy, submit throws RejectedExecutionException.
		MAX_POOL_SIZE = Integer.getInteger("com.jaltatia.cas.directory.search.threads-maxThreads",
		    ThreadManager.max_pool_size);
		/*
		 * Configuration settings for the RD core and max pool size for the executor
		 */
		RD_POOL_SIZE = Integer.getInteger("com.jaltatia.cas.directory.search.rd.threads-coresize", 15);
		// The pool grows past 15 threads only after 100000 tasks are queued.
		RD_MAX_POOL_SIZE = Integer.getInteger("com.jaltatia.cas.directory.search.rd.threads-maxThreads", 20);
		/*
		 * Configuration settings for the thread keep alive time in seconds
		 */
		THREAD_KEEP_ALIVE = Integer.getInteger("com.jaltatia.cas.directory.search.threads-threadKeepAlive", 60);

		/*
		 * Configuration settings for the maximum queue size
		 */
		MAX_QUEUE_SIZE = Integer.getInteger("com.jaltatia.cas.directory.search.threads-maxQueueSize", 100000);

		/*
		 * Instantiate the LDAP search executor
		 */
		LDAP_SEARCH_EXECUTOR = new ThreadPoolExecutor(
		    CORE_POOL_SIZE, MAX_POOL_SIZE,
		    THREAD_KEEP_ALIVE, TimeUnit.SECONDS,
		    new LinkedBlockingQueue<Runnable>(MAX_QUEUE_SIZE),
		    new CasThreadFactory("LDAPSearchClient"));

		/*
		 * Instantiate the mapper executor
		 */
		MAPPER_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, THREAD_KEEP_ALIVE,
		    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(MAX_QUEUE_SIZE),
		    new CasThreadFactory("DataMapper"));

		/*
		 * Instantiate the RD executor
		 */
		RD_EXECUTOR = new ThreadPoolExecutor(RD_POOL_SIZE, RD_MAX_POOL_SIZE, THREAD_KEEP_ALIVE,
		    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(MAX_QUEUE_SIZE),
		    new CasThreadFactory("ResourceDiscovery"));
		/*
		 * Instantiate the personal information task executor
		 */
		PERSONAL_INFORMATION_MAPPER_EXECUTOR = new ThreadPoolExecutor(
		    PERSONAL_INFORMATION_MAPPER_TASK_CORE_POOL_SIZE,
		    PERSONAL_INFO_MAPPER_TASK_MAX_POOL_SIZE, THREAD_KEEP_ALIVE,
		    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(MAX_QUEUE_SIZE),
		    new CasThreadFactory("PersonalInformationMapperTask"));
		/*
		 * Instantiate the executor for the picture search
		 */
		PICTURE_SEARCH_EXECUTOR = Executors.newSingleThreadExecutor();

		/*
		 * Config parameter For Searching the fixed size thread pool for Schedule Service;
		 * must be set before the instance is created, which uses it
		 */
		SCHEDULE_POOL_SIZE = Integer.getInteger("com.jaltatia.cas.directory.search.schedule.threads",
		    10);

		/*
		 * Instantiate the current object
		 */
		INSTANCE = new ThreadManager();
	}

	/**
	 * Default constructor
	 */
	private ThreadManager() {
		this.searchIDAndThreads = new MemoryCache<String, List<Future<? extends Object>>>(
		    25L, 30L, 100000);
		SCHEDULER_SERVICE = Executors.newScheduledThreadPool(SCHEDULE_POOL_SIZE);
	}

	/**
	 * Get the single instance of the ThreadManager
	 *
	 * @return A single instance of the ThreadManager
	 */
	public static ThreadManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Execute the specified threads.
	 *
	 * 
	 * @param listOfCallable The listOfCallable instance to get the records
	 * @throws DirectoryException
	 */
	public void executeThreads(final List<Callable<? extends Object>> listOfCallable)
	    throws DirectoryException {

		List<Future<? extends Object>> fultureList = new ArrayList<Future<? extends Object>>(
		    listOfCallable.size());
		try {
			// submit each task and maintains separate future objects list for each task
			listOfCallable.stream().sequential().forEach(task -> {
				// If submit is rejected, the finally block still cancels the tasks already
				// submitted.
				Future<? extends Object> future = ThreadManager.LDAP_SEARCH_EXECUTOR.submit(task);
				fultureList.add(future);
			});

			// Get the future objects result
			for (Future<? extends Object> searchFuture : fultureList) {
				try {
					// Futures are awaited in submission order, so a failing later task is seen
					// only after the earlier ones finish.
					searchFuture.get();
					LOGGER.logBuilderFinest("Future returned with results ");
				} catch (InterruptedException e) {
					// An interrupted wait is logged and the loop moves to the next future.
					LOGGER.logException(e, "Tasks interrupted: ", e);
				} catch (ExecutionException e) {
					final Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						LOGGER.error("Tasks failed with runtime exception: ", cause);
					} else {
						LOGGER.logException(e, "Tasks failed: ", e);
					}
					// The first failure aborts the wait. The finally block then cancels the rest,
					// interrupting any that are running.
					throw new DirectoryException(e.getMessage());
				}
			}
		} finally {
			/*
			 * Cancel the futures once they are done or on failure.
			 */
			for (final Future<? extends Object> searchFuture : fultureList) {
				// Cancelling a completed future has no effect, so this only stops tasks that are
				// still queued or running.
				searchFuture.cancel(true);
			}
		}

	}

	/**
	 * Execute the specified threads.
	 *
	 * @param tasks The tasks instance to get the records
	 * @return Map will have the results of all tasks added to it.
	 * @throws ExecutionException
	 */
	public Map<String, Object> executeTasksToQuickSearch(final List<Callable<Map<String, Object>>> tasks)
	    throws ExecutionException {

		CompletionService<Map<String, Object>> executorCompletionService = new ExecutorCompletionService<>(
		    LDAP_SEARCH_EXECUTOR);
		final int taskCount = tasks.size();
		List<Future<Map<String, Object>>> futures = new ArrayList<>(
		    taskCount);
		Map<String, Object> result = new HashMap<>();
		for (Callable<Map<String, Object>> task : tasks) {
			futures.add(executorCompletionService.submit(task));
		}
		// With an empty task list the loop is skipped and an empty map is returned.
		for (int i = 0; i < taskCount; i++) {
			try {
				Map<String, ? extends Object> localResult = null;
				try {
					// take() waits with no time limit and returns only completed futures, so the
					// call as a whole waits as long as the slowest task.
					localResult = executorCompletionService.take().get(10,
					    TimeUnit.SECONDS);
					LOGGER.logBuilderFine("Executed the tasks to perform the async activity ");
				} catch (InterruptedException | TimeoutException e) {
					// An interrupted or timed-out slot adds nothing to the result and the loop
					// goes on.
					LOGGER.logException(e, "Not able to retrive the results . Got ", e);
				}
				if (localResult != null) {
					// If two tasks return the same key, the value from the task that completed
					// last wins.
					result.putAll(localResult);
				}
			} catch (ExecutionException e) {
				LOGGER.logException(e, "Not able to retrive the results . Got ", e);
				// The first failure ends the call. Tasks not yet taken keep running, because
				// nothing here cancels them.
				throw e;
			}
		}
		LOGGER.logBuilderFiner("Received result from the tasks  ", result.size());
		return result;
	}

	/**
	 * Execute the specified threads.
	 *
	 * 
	 * 
	 * @param tasks The tasks instance to get the records
	 * @return Map will have the results of all tasks added to it.
	 * @throws ExecutionException
	 */
	public Map<String, List<? extends Object>> executeTasksToGetContacts(
	    final List<Callable<Map<String, List<? extends Object>>>> tasks)
	        throws ExecutionException {

		CompletionService<Map<String, List<? extends Object>>> executorCompletionService = new ExecutorCompletionService<>(
		    ThreadManager.LDAP_SEARCH_EXECUTOR);
		final int taskCount = tasks.size();
		List<Future<Map<String, List<? extends Object>>>> futures = new ArrayList<>(taskCount);
		Map<String, List<? extends Object>> result = new HashMap<>();
		for (Callable<Map<String, List<? extends Object>>> task : tasks) {
			futures.add(executorCompletionService.submit(task));
		}
		for (int i = 0; i < taskCount; i++) {
			try {
				Map<String, List<? extends Object>> localResult = null;
				try {
					localResult = executorCompletionService.take().get(10, TimeUnit.SECONDS);
					LOGGER.logBuilderFine("Executed the tasks to perform the async activity ");
				} catch (InterruptedException | TimeoutException e) {
					LOGGER.logException(e, "Not able to retrive the results . Got ", e);
				}
				if (localResult != null) {
					// For a shared key, putAll replaces the whole list; lists from different tasks
					// are not merged.
					result.putAll(localResult);
				}
			} catch (ExecutionException e) {
				LOGGER.logException(e, "Not able to retrive the results . Got ", e);
				throw e;
			}
		}
		LOGGER.logBuilderInfo("Received result from the tasks  ", result.size());
		return result;
	}

	/**
	 * Submit the task to the LDAP search executor without waiting for it.
	 *
	 * @param task to execute
	 * @throws Exception
	 */
	public void executeWithoutBlocking(Callable<? extends Object> task) throws Exception {
		// The returned future is dropped, so an exception from the task never reaches the caller.
		LDAP_SEARCH_EXECUTOR.submit(task);
	}

	/**
	 * Submit the runnable to the RD executor.
	 *
	 * @param runnable to execute
	 */
	public void executeRunnable(Runnable runnable) {
		ThreadManager.RD_EXECUTOR.submit(runnable);
	}

	/**
	 * Submit the runnable to the LDAP search executor.
	 *
	 * @param runnable to execute
	 */
	public void executeQuickSearch(Runnable runnable) {
		LDAP_SEARCH_EXECUTOR.submit(runnable);
	}

	/**
	 * Execute the specified picture threads.
	 *
	 * @param runnable runnable instance to get the picture data
	 */
	public void executePictureThreads(Runnable runnable) {
		// A single thread runs picture tasks one at a time in submission order, so a slow task
		// delays every later one.
		PICTURE_SEARCH_EXECUTOR.submit(runnable);
	}

	/**
	 * Execute the specified Personal Information threads.
	 *
	 * @param runnable runnable instance of Get Personal Information Task
	 */
	public void executePersonalInformationMapperTask(final Runnable runnable) {
		PERSONAL_INFORMATION_MAPPER_EXECUTOR.submit(runnable);
	}

	/**
	 * Execute the specified schedule service thread.
	 *
	 * @param runnable runnable instance for Searching the fixed size thread pool for
	 *           Schedule Service
	 * @param time delay in seconds
	 */
	public Future<?> scheduleThreads(Runnable runnable, long time) {
		// The returned future can cancel the task before its delay elapses.
		return SCHEDULER_SERVICE.schedule(runnable,
		    time, TimeUnit.SECONDS);
	}

	/**
	 * Every element must be a Callable. A non-Callable throws ClassCastException after the earlier
	 * elements have already been submitted.
	 */
	public <T> void executeThreadsOnMap(final String searchId, final List<?> tasks,
	    final boolean isBlocking, final boolean searchTasks) {

		// A copy-on-write list, because a cached list can be appended to by one call while
		// cancelThreads iterates it.
		List<Future<? extends Object>> futureList = new CopyOnWriteArrayList<>();

		tasks.stream().forEach(task -> {
			Future<?> future = null;
			if (searchTasks)
				future = LDAP_SEARCH_EXECUTOR.submit((Callable<T>) task);
			else
				future = MAPPER_EXECUTOR.submit((Callable<T>) task);

			if (future != null) {
				futureList.add(future);
			}
		});

		// With a null or empty search id the futures are not registered, and cancelThreads cannot
		// reach them.
		if (CommonUtils.isStringNullOrEmpty(searchId) == false) {

			// Registration happens after all submissions, so a cancelThreads call in between
			// misses these tasks.
			if (searchIDAndThreads.getCacheMap().containsKey(searchId)) {
				final List<Future<? extends Object>> futureListMapforGivenSearchId = searchIDAndThreads
				    .get(searchId);
				LOGGER.logBuilderInfo("Adding the threads in cancel thread map , the threads count is ",
				    futureList.size(), " the search id is ", searchId);
				// Appends to the list already cached for this id, so one cancelThreads call stops
				// tasks from several calls.
				futureListMapforGivenSearchId.addAll(futureList);
			} else {
				LOGGER.logBuilderInfo("Adding the threads in cancel thread map , the threads count is ",
				    futureList.size(), " the search id is ", searchId);
				searchIDAndThreads.put(searchId, futureList);
			}
		}

		// When blocking, task failures are only logged and never rethrown.
		if (isBlocking) {
			try {
				// Get the future objects result
				for (Future<? extends Object> searchFuture : futureList) {
					try {
						searchFuture.get();
						LOGGER.logBuilderFinest("Future returned with results ");
					} catch (InterruptedException e) {
						LOGGER.logBuilderFinest("Thread is interrupted", e);
					} catch (ExecutionException e) {
						final Throwable cause = e.getCause();
						if (cause instanceof RuntimeException) {
							LOGGER.error("Tasks failed with runtime exception: ", cause);
						} else {
							LOGGER.logException(e, "Tasks failed: ", e);
						}
					}
				}
			} finally {
				for (Future<? extends Object> searchFuture : futureList) {
					// Registered futures stay in the cache after this until cancelThreads or the
					// cache removes them.
					searchFuture.cancel(true);
				}
			}
		}
		LOGGER.logBuilderFinest("map is ", searchIDAndThreads, "size of map is ",
		    searchIDAndThreads.size());
	}

	public void cancelThreads(final String searchId) throws DirectoryException {
		final List<Future<? extends Object>> futureList = searchIDAndThreads.get(searchId);

		// An unknown id or an empty list is a no-op and throws nothing.
		if (CommonUtils.isCollectionNullOrEmpty(futureList)) {
			LOGGER.logBuilderInfo("No thread to cancel ,", searchId);
			return;
		}
		LOGGER.logBuilderInfo("cancelling threads of map", searchIDAndThreads,
		    "size of thre thread for search id ", searchId, " is ", futureList.size());

		cancelFuture(futureList);
		// The entry is removed after cancelling, so a repeated call for the same id does nothing.
		searchIDAndThreads.remove(searchId);
		LOGGER.logBuilderInfo("cancelled threads. Remaining map is ", searchIDAndThreads,
		    " Size of map is ", searchIDAndThreads.size());
	}

	public void cancelFuture(final List<Future<? extends Object>> futureList) {
		if (!CommonUtils.isCollectionNullOrEmpty(futureList)) {
			// cancel(true) interrupts running tasks, but a task that ignores interruption keeps
			// running.
			futureList.stream().forEach(future -> future.cancel(true));
		}
	}
}
