/*
 * Runs searches against several directories at once. The constructor builds one DirectoryService
 * per configured ID. Each public search method checks its input, turns each directory's parameters
 * into a Callable keyed by directory ID, and passes the map to searchInParallel. That method
 * submits every task to one static thread pool, then waits on each future in turn. A task's
 * MultiSourceSearchException reaches the caller unwrapped, while other failures are wrapped in a
 * new one.
 */
package com.jaltatia.cas.directory.search.multisource;

import com.jaltatia.cas.common.CasThreadFactory;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.Pair;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.DirectoryFactory;
import com.jaltatia.cas.directory.DirectoryResults;
import com.jaltatia.cas.directory.DirectoryService;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.naming.NamingException;

public class MultiSourceSearchClient {
  private static final Logger LOGGER = LoggerManager.getLogger(MultiSourceSearchClient.class.getName());
  private static final ExecutorService SEARCH_THREAD_EXECUTOR;
  private final MultiSourceConfiguration multiConfig;
  /**
   * This is filled only in the constructor, so searches can reach only directories known to the
   * configuration at construction.
   */
  private final Map<String, DirectoryService> directoryServices = new HashMap<String, DirectoryService>();

  static {
    // Each setting can be overridden by a system property; a missing or non-integer property falls
    // back to the default shown.
    Integer corePoolSize = Integer.getInteger(
        "com.jaltatia.cas.directory.search.multisource.MultiSourceSearchClient.corePoolSize",
        25);
    Integer maxPoolSize = Integer.getInteger(
        "com.jaltatia.cas.directory.search.multisource.MultiSourceSearchClient.maxPoolSize",
        50);
    // The keep-alive is in seconds and applies only to threads above the core size.
    Long threadKeepAlive = Long.getLong(
        "com.jaltatia.cas.directory.search.multisource.MultiSourceSearchClient.threadKeepAlive",
        10);
    Integer maxQueueSize = Integer.getInteger(
        "com.jaltatia.cas.directory.search.multisource.MultiSourceSearchClient.maxQueueSize",
        100000);
    // With a bounded queue, the pool adds threads beyond the core size only when the queue is
    // full. With the defaults, 25 threads run and up to 100000 tasks wait before a 26th thread
    // starts. Once 50 threads are busy and the queue is full, submit throws
    // RejectedExecutionException, which the search methods do not catch.
    SEARCH_THREAD_EXECUTOR = new ThreadPoolExecutor(corePoolSize, maxPoolSize, threadKeepAlive, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(maxQueueSize), new CasThreadFactory("MultiSourceSearchClient-search-pool"));
  }

  public MultiSourceSearchClient(MultiSourceConfiguration multiConfig) {
    this.multiConfig = multiConfig;
    // These IDs include the auth directory's, so it gets a service too.
    Set<String> availableDirectoryIds = this.multiConfig.getAvailableDirectoryIds();
    for (String directoryId : availableDirectoryIds) {
      DirectoryConfig configForDirectory = multiConfig.getConfigForDirectory(directoryId);
      LOGGER.logBuilderFine("Creating directory service for configuration: ", configForDirectory);
      directoryServices.put(directoryId,
          DirectoryFactory.getDirectoryService(configForDirectory));
    }
  }

  /*
   * Search across the configured list of directories. The details of the search
   * are captured in the MultiSourceSearchRequest object.
   *
   * Returns results in the form of a MultiSourceResults object
   *
   * Throws MultiSourceSearchException in case of any error during the search.
   * An error in any individual search is reported through the
   * MultiSourceSearchException with a suitable message.
   */
  public MultiSourceResults search(MultiSourceSearchRequest request) throws MultiSourceSearchException {
    // Bad input fails with IllegalArgumentException, not MultiSourceSearchException.
    if (request == null || request.isEmpty()) {
      LOGGER.error("Cannot search with null or empty search request");
      throw new IllegalArgumentException("null or empty search request");
    }

    Map<String, Callable<DirectoryResults>> searchTaskMap = new HashMap<String, Callable<DirectoryResults>>(
        request.getAvailableDirectoryIds().size());
    LOGGER.logBuilderFinest("Building search task map using request: ", request);
    // Only directories named in the request are searched. One unknown ID aborts the whole search
    // before any task is submitted.
    for (String directoryId : request.getAvailableDirectoryIds()) {
      DirectoryService service = directoryServices.get(directoryId);
      if (service == null) {
        LOGGER.logBuilderError("Aborting search - No directory service found for Id: ", directoryId);
        throw new MultiSourceSearchException("Aborting search - No directory service for " + directoryId);
      }
      searchTaskMap.put(
          directoryId,
          new SearchTask(service,
              request.getSearchFilterForDirectory(directoryId),
              request.getFilterArgsForDirectory(directoryId),
              request.getReturnAttrsForDirectory(directoryId),
              request.getResultCountForDirectory(directoryId)));
    }

    try {
      return searchInParallel(searchTaskMap);
    } catch (InterruptedException | ExecutionException e) {
      // The ExecutionException from Future.get carries whatever the task threw. A
      // MultiSourceSearchException is rethrown as is, to keep its per-directory message. An
      // interruption or any other cause is wrapped with the request in the message.
      throw (e.getCause() instanceof MultiSourceSearchException) ?
          (MultiSourceSearchException) e.getCause() :
          new MultiSourceSearchException("Error processing search of request " + request, e);

    }
  }

  /**
   * Runs one filtered search in one directory and turns its naming or I/O failure into a
   * MultiSourceSearchException.
   */
  class SearchTask implements Callable<DirectoryResults> {
    private final DirectoryService service;
    private final String filterString;
    private final List<Object> filterArgs;
    private final Set<String> returnAttrs;
    private final long resultCount;

    public SearchTask(DirectoryService service, String filterString, List<Object> filterArgs, Set<String> returnAttrs,
        long resultCount) {
      this.service = service;
      this.filterString = filterString;
      this.filterArgs = filterArgs;
      this.returnAttrs = returnAttrs;
      this.resultCount = resultCount;
    }

    @Override
    public DirectoryResults call() throws MultiSourceSearchException {
      try {
        // A null or empty argument list is passed as null, not as an empty array. Null returnAttrs
        // asks for all attributes.
        return service.search(filterString,
            CommonUtils.isCollectionNullOrEmpty(filterArgs) ? null : filterArgs.toArray(new Object[filterArgs.size()]),
            returnAttrs == null ? null : returnAttrs.toArray(new String[returnAttrs.size()]), resultCount);
      } catch (NamingException | IOException e) {
        // The same text, naming the directory and every parameter, goes to both the log and the
        // exception.
        String logString = "Error searching directory "
            + service.getConfig().getDirectoryId()
            + " using ["
            + "filterString=" + filterString
            + ", filterArgs=" + filterArgs
            + ", returnAttrs=" + returnAttrs
            + ", resultCount=" + resultCount
            + "]";
        LOGGER.logException(e, logString, ": ", e);
        // This is thrown from call(), so it reaches the caller's thread inside an
        // ExecutionException and is unwrapped in search.
        throw new MultiSourceSearchException(logString, e);
      }
    }
  }

  /**
   * Search across directories for a given user ID
   * 
   * @param userId - required field search directory
   * @param returnAttrsMap - attributes to return, per directory ID
   * @param activeUserOnly - whether to search only for active users
   * @return name value pairs in each directory
   * @throws MultiSourceSearchException
   */
  public MultiSourceResults searchByUid(String userId, Map<String, Set<String>> returnAttrsMap, boolean activeUserOnly)
      throws MultiSourceSearchException {
    if (CommonUtils.isStringNullOrEmpty(userId)) {
      LOGGER.logBuilderError("Cannot search for userId with null or empty userId");
      throw new IllegalArgumentException("Null or empty userId for search by userId");
    }
    // The capacity comes from the configuration's ID count, which matches directoryServices
    // because the constructor built one service per ID.
    Map<String, Callable<DirectoryResults>> searchTaskMap = new HashMap<String, Callable<DirectoryResults>>(
        multiConfig.getAvailableDirectoryIds().size());
    Set<String> returnAttrForDirectory;
    // Unlike search, this loops over every configured directory, so returnAttrsMap needs an entry
    // for each one. A missing entry aborts, entries for unknown IDs are ignored, and a null map
    // throws NullPointerException at the get.
    for (Map.Entry<String, DirectoryService> currentEntry : directoryServices.entrySet()) {
      returnAttrForDirectory = returnAttrsMap.get(currentEntry.getKey());
      if (returnAttrForDirectory == null) {
        LOGGER.logBuilderError("Cannot find the directory service matching ", currentEntry.getKey(), " to search for ",
            userId);
        throw new MultiSourceSearchException("Unable to find the match directory service for "
            + currentEntry.getKey() + " to search for user " + userId);
      }

      DirectoryService service = currentEntry.getValue();
      // The key here is the service's own configured directory ID, not the loop's map key. Two
      // services reporting the same ID would leave only the later task.
      searchTaskMap.put(
          service.getConfig().getDirectoryId(),
          new SearchByUidTask(service,
              userId,
              returnAttrForDirectory,
              activeUserOnly));
    }
    try {
      return searchInParallel(searchTaskMap);
    } catch (InterruptedException | ExecutionException e) {
      throw (e.getCause() instanceof MultiSourceSearchException) ?
          (MultiSourceSearchException) e.getCause() :
          new MultiSourceSearchException("Error processing searchByUid of " + userId, e);
    }
  }

  /**
   * Wraps the single object from searchByUid in a new DirectoryResults, so every search path
   * returns the same result type.
   */
  class SearchByUidTask implements Callable<DirectoryResults> {
    private final DirectoryService service;
    private final String uid;
    private final Set<String> returnAttrs;
    private final boolean activeUsersOnly;

    public SearchByUidTask(DirectoryService service, String uid, Set<String> returnAttrs, boolean activeUsersOnly) {
      this.service = service;
      this.uid = uid;
      this.returnAttrs = returnAttrs;
      this.activeUsersOnly = activeUsersOnly;
    }

    @Override
    public DirectoryResults call() throws MultiSourceSearchException {
      try {
        DirectoryResults results = new DirectoryResults();
        results.addResultObject(service.searchByUid(uid, returnAttrs, activeUsersOnly));
        return results;
      } catch (NamingException | IOException e) {
        String logString = "Error processing UID search in directory "
            + service.getConfig().getDirectoryId()
            + " using ["
            + "uid=" + uid
            + ", returnAttrs=" + returnAttrs
            + ", activeUsersOnly=" + activeUsersOnly
            + "]";
        LOGGER.logException(e, logString, ": ", e);
        throw new MultiSourceSearchException(logString, e);
      }
    }
  }

  /*
   * Additional search requests using the DNs of a successful primary search. The
   * DNs are captured in the dns map, while the details of the search are captured
   * in the MultiSourceSearchRequest object
   *
   * Throws MultiSourceSearchException in case of any error during the search.
   * An error in any individual search is reported through the
   * MultiSourceSearchException with a suitable message.
   */
  public MultiSourceResults searchByDn(Map<String, String> dns, MultiSourceSearchRequest request)
      throws MultiSourceSearchException {
    // A null or empty DN map, a null request or an empty request all throw
    // IllegalArgumentException.
    if (CommonUtils.isMapNullOrEmpty(dns) || request == null || request.isEmpty()) {
      LOGGER.logBuilderError("Cannot search for DNs with DNs ", dns, " and search request ", request);
      throw new IllegalArgumentException("Invalid parameters for DN search - dns= " + dns + ", request=" + request);
    }

    Map<String, Callable<DirectoryResults>> searchTaskMap = new HashMap<String, Callable<DirectoryResults>>(dns.size());
    // Tasks come from the DN map's keys, not the request's. A directory in the request without a
    // DN is skipped. A DN whose directory has no request entry gets a null filter, null arguments,
    // null attributes and a count of 0 from the request's getters.
    for (Map.Entry<String, String> dn : dns.entrySet()) {
      String directoryId = dn.getKey();
      DirectoryService searchService = directoryServices.get(directoryId);
      if (searchService == null) {
        LOGGER.logBuilderError("No directory service found to execute the search: ", request);
        throw new MultiSourceSearchException("No directory service available for search in directory " + directoryId);
      }

      searchTaskMap.put(
          directoryId,
          new SearchByDnTask(searchService,
              dn.getValue(),
              request.getSearchFilterForDirectory(directoryId),
              request.getFilterArgsForDirectory(directoryId),
              request.getReturnAttrsForDirectory(directoryId),
              request.getResultCountForDirectory(directoryId)));
    }
    try {
      return searchInParallel(searchTaskMap);
    } catch (InterruptedException | ExecutionException e) {
      throw (e.getCause() instanceof MultiSourceSearchException) ?
          (MultiSourceSearchException) e.getCause() :
          new MultiSourceSearchException("Error processing searchByDn for the DNs " + dns.values(), e);
    }
  }

  /**
   * Same as SearchTask, but the search is run through searchByDn with a fixed DN.
   */
  class SearchByDnTask implements Callable<DirectoryResults> {
    private final DirectoryService service;
    private final String dn;
    private final String filterString;
    private final List<Object> filterArgs;
    private final Set<String> returnAttrs;
    private final long resultCount;

    public SearchByDnTask(DirectoryService service, String dn, String filterString, List<Object> filterArgs,
        Set<String> returnAttrs, long resultCount) {
      this.service = service;
      this.dn = dn;
      this.filterString = filterString;
      this.filterArgs = filterArgs;
      this.returnAttrs = returnAttrs;
      this.resultCount = resultCount;
    }

    @Override
    public DirectoryResults call() throws MultiSourceSearchException {
      try {
        // Unlike SearchTask, an empty argument list is passed as an empty array; null stays null.
        return service.searchByDn(dn,
            filterString,
            filterArgs == null ? null : filterArgs.toArray(new Object[filterArgs.size()]),
            returnAttrs == null ? null : returnAttrs.toArray(new String[returnAttrs.size()]),
            resultCount);
      } catch (NamingException | IOException e) {
        // The message names the DN, the directory and every parameter, for both the log and the
        // exception.
        String logString = "Error searching dn="
            + dn
            + " in directory "
            + service.getConfig().getDirectoryId()
            + " using ["
            + "filterString=" + filterString
            + ", filterArgs=" + filterArgs
            + ", returnAttrs=" + returnAttrs
            + ", resultCount=" + resultCount
            + "]";
        LOGGER.logException(e, logString, ": ", e);
        throw new MultiSourceSearchException(logString, e);
      }
    }
  }

  /**
   * Submits every task before waiting on any, so the searches overlap and the total wait is close
   * to that of the slowest one. The futures are then read in submission order. The first failing
   * get throws out of this method, and futures after it are neither read nor cancelled here.
   */
  private MultiSourceResults searchInParallel(Map<String, Callable<DirectoryResults>> taskMap) throws InterruptedException,
      ExecutionException {
    MultiSourceResults multiResults = new MultiSourceResults();
    // Each ID is paired with its future, so each result is filed under the directory it came from.
    List<Pair<String, Future<DirectoryResults>>> futureList = new ArrayList<Pair<String, Future<DirectoryResults>>>(
        taskMap.entrySet().size());

    LOGGER.logBuilderFinest("Starting ", taskMap.size(), " concurrent searches...");
    for (Map.Entry<String, Callable<DirectoryResults>> taskEntry : taskMap.entrySet()) {
      Future<DirectoryResults> future = SEARCH_THREAD_EXECUTOR.submit(taskEntry.getValue());
      futureList.add(new Pair<String, Future<DirectoryResults>>(taskEntry.getKey(), future));
    }

    LOGGER.finest("Collecting search results...");
    for (Pair<String, Future<DirectoryResults>> taskPair : futureList) {
      // get blocks until that task ends. A task failure arrives as ExecutionException, and an
      // interrupt of the waiting thread as InterruptedException.
      multiResults.addSearchResult(taskPair.getLeft(), taskPair.getRight().get());
    }

    LOGGER.logBuilderFinest("Found results: ", multiResults);
    return multiResults;
  }
}
