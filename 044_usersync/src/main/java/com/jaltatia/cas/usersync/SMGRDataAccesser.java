/*
 * Pulls changed user rows for the AURA directory out of the aads_staging_data SQL table and feeds
 * them, page by page, onto a shared blocking deque for consumer threads. call first reads the last
 * sync time from the directory's DirectoryStatusMaintainer. It then finds the newest update time
 * and counts the distinct changed rows in that window. Only if the DRS status is COMPLETED does it
 * page through those rows, turn each into a ResultObject and enqueue each non-empty page.
 * Afterwards it stores the window's upper bound as the next start time and flags its search as
 * done; once every directory is done it enqueues one empty object per consumer thread.
 */
package com.jaltatia.cas.usersync;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.DateTimeUtils;
import com.jaltatia.cas.common.LdapSyncForceStopStatus;
import com.jaltatia.cas.common.exception.LDAPSyncStopException;
import com.jaltatia.cas.common.json.PojoMapper;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.DirectoryResults;
import com.jaltatia.cas.directory.ResultObject;
import com.jaltatia.cas.drs.common.SMGRHandleData;
import com.jaltatia.cas.drs.dao.DrsDAO;
import com.jaltatia.cas.drs.dao.connection.ConnectionPoolImpl;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.impl.PhoneNumberStoreImpl;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.common.DirectoryResultsWithDirID;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingDeque;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

public class SMGRDataAccesser implements Callable<Boolean> {
  
  /**
   * Shared with the consumer threads; it gets one DirectoryResultsWithDirID per fetched page and,
   * at the end, the empty end-of-data objects.
   */
  private final LinkedBlockingDeque<DirectoryResultsWithDirID> ldapDataQueue;
  private final PhoneNumberStoreImpl phoneNumberStoreImpl;
  
  private static final Logger LOGGER =
      LoggerManager.getLogger(SMGRDataAccesser.class.getName());
  /**
   * Prefix only: call appends the window start, QOUERY_TO_COUNT_PART_B, the window end,
   * QOUERY_TO_COUNT_PART_C, the ORDER BY and LIMIT/OFFSET, so a page holds rows whose update time
   * lies between the two bounds, both inclusive.
   */
  private static final String QUERY_TO_GET_LASTEST_DATA =
      "Select distinct(loginname) as smgrloginname,givenname,surname, phonejson, handlejson, "
          + "isdeleted, displayname, surnameascii, givennameascii, department, localityjson "
          + "from aads_staging_data  where userupdatedatetime >= '";
  /**
   * Newest update time in the whole staging table; it becomes the upper bound of the window and,
   * after a completed run, the start of the next one.
   */
  private static final String MAX_LATEST_TIME_USER_CHANGED =
      "select max(userupdatedatetime) as maxtime from aads_staging_data";

  /**
   * Counts the same distinct column set that the page query selects, so totalCount matches the
   * rows that paging will walk; call closes the subquery with ") as changedrows".
   */
  private static final String QOUERY_TO_COUNT_PART_A =
      "select count(*) as total from (select distinct loginname, givenname, surname, phonejson, "
          + "handlejson, isdeleted, displayname, surnameascii, givennameascii, department, localityjson "
          + "from aads_staging_data  where userupdatedatetime >= '";
  private static final String QOUERY_TO_COUNT_PART_B = "' and  userupdatedatetime <= '";
  private static final String QOUERY_TO_COUNT_PART_C = "'";

  private static final String QOUERY_TO_COUNT_PART_D =
      " order by loginname, givenname, surname, phonejson, handlejson, isdeleted, displayname, "
          + "surnameascii, givennameascii, department, localityjson";
  private static final String LIMIT = " limit ";
  private static final String OFFSET = " offset ";

  /**
   * Wrapped around a "yyyy-MM-dd HH:mm:ss" string, this makes the database return epoch
   * milliseconds; "1970-01-01 00:00:01" gives 1000.
   */
  private static final String GET_TIME_IN_LONG_PART_A =
      "SELECT EXTRACT(EPOCH FROM TIMESTAMP '";
  private static final String GET_TIME_IN_LONG_PART_B = "') * 1000 as longvaluedtimestamp";


  public static final String DIRID_AURA = "AURA";
  public static final String DIRID_AURA_GIVEN_NAME = "givenname";
  public static final String DIRID_AURA_SUR_NAME = "surname";
  public static final String DIRID_AURA_GIVEN_NAME_ASCII = "givennameascii";
  public static final String DIRID_AURA_SUR_NAME_ASCII = "surnameascii";
  public static final String DIRID_AURA_DISPLAY_NAME = "displayname";
  public static final String DIRID_AURA_DEPARTMENT = "department";
  public static final String DIRID_AURA_CITY_JSON = "cityjson";
  public static final String DIRID_AURA_EMAIL_IM_HANDLE_JSON = "EmailIMHandleJSON";
  /**
   * Fallback for both window bounds, used when the stored sync time can't be parsed or the table
   * has no max time, so the window then starts at the epoch and covers every row.
   */
  public static final String OLDEST_TIME = "1970-01-01 00:00:00";
  /**
   * Status entry for AURA taken from the shared map; it carries the sync time in and out, plus the
   * producer-complete flag. If the map has no AURA entry this stays null and call fails on its
   * first use.
   */
  private DirectoryStatusMaintainer directoryStatusMaintainer;

  public SMGRDataAccesser(LinkedBlockingDeque<DirectoryResultsWithDirID> ldapDataQueue,
      Map<String, DirectoryStatusMaintainer> eachDirectoryCompleteStatus,
      PhoneNumberStoreImpl phoneNumberStoreImpl) throws CommonDataStoreException, SQLException {
    this.ldapDataQueue = ldapDataQueue;
    this.phoneNumberStoreImpl = phoneNumberStoreImpl;
    this.directoryStatusMaintainer =
        eachDirectoryCompleteStatus.get(DIRID_AURA);
  }
  
  /**
   * Turns a timestamp string into epoch milliseconds by asking the database, using a pooled
   * connection that is released in finally. The double result is cast to long, so any fraction of
   * a millisecond is dropped.
   */
  public long getLatestTimeUserUpdated(String maxTime) throws SQLException, CommonDataStoreException {
    Connection connection = null;
    Statement stmt = null;
    ResultSet rs = null;
    long maxlatestTimeUserUpdate;
    try {
      connection =
          com.jaltatia.cas.drs.dao.connection.ConnectionPoolImpl.getInstance()
              .getConnection();
      stmt = connection.createStatement();
      String queryToGetLongTime = GET_TIME_IN_LONG_PART_A + maxTime + GET_TIME_IN_LONG_PART_B;
      rs = stmt.executeQuery(queryToGetLongTime);
      rs.next();
      maxlatestTimeUserUpdate =(long) rs.getDouble("longvaluedtimestamp");
    } finally {
      closeAllResources(rs, stmt, connection);
    }
    return maxlatestTimeUserUpdate;
  }
  
  

  /**
   * Runs as the AURA producer and returns true when it finishes; any failure is logged and
   * rethrown.
   */
  @Override
  public Boolean call() throws Exception {

    String timeStampOfLastSync = OLDEST_TIME;
    String maxTime= OLDEST_TIME;
    int totalCount=0;
    Connection connection = null;
    Statement stmt = null;
    ResultSet rs = null;
    try {
      connection =
          com.jaltatia.cas.drs.dao.connection.ConnectionPoolImpl.getInstance()
              .getConnection();
      try {
        // The sync time stored by a previous run, which is epoch milliseconds from
        // getLatestTimeUserUpdated, is formatted as a UTC string so it can be compared with the
        // staging timestamps; a ParseException restarts the window from OLDEST_TIME.
        timeStampOfLastSync =DateTimeUtils.getUtcDate(directoryStatusMaintainer.getCurrentTimeToBeSet(), "yyyy-MM-dd HH:mm:ss");
        LOGGER.logBuilderFinest("Time stamp of last sync for SMGR is", timeStampOfLastSync);
      } catch (ParseException e) {
        LOGGER.logBuilderError("Last sync time of smgr parsing exception therefore parsing from start.");
        timeStampOfLastSync =  OLDEST_TIME;
      }         
      stmt = connection.createStatement();
      
      //get max value from staging data
      rs = stmt.executeQuery(MAX_LATEST_TIME_USER_CHANGED);
      // The aggregate yields one row; a null max, as from an empty table, is replaced by
      // OLDEST_TIME in the check below.
      while(rs.next()){
        maxTime  = rs.getString("maxtime");
      }
      LOGGER.logBuilderFinest("max time in smgr ", maxTime);
      if(CommonUtils.isStringNullOrEmpty(maxTime)){
        maxTime =  OLDEST_TIME;
      }
      // Closes only the result set and keeps the statement for the count query.
      closeAllResources(rs, null, null);
      //get count of user to fetch from smgr data
      String countQuery =  QOUERY_TO_COUNT_PART_A + timeStampOfLastSync + QOUERY_TO_COUNT_PART_B + maxTime
          + QOUERY_TO_COUNT_PART_C + ") as changedrows";
      LOGGER.logBuilderFinest("count query in smgr ", countQuery);
       rs= stmt.executeQuery(countQuery);
       rs.next();
       totalCount = rs.getInt("total");
       LOGGER.logBuilderFinest("count query ", countQuery, "total count in smgr ", totalCount);
      
    } catch (Exception ex) {
      LOGGER.logException(ex, "Exception occured during SMGR query");
      throw ex;
    } finally {
      closeAllResources(rs, stmt, connection);
    }
    LOGGER.logBuilderFine("SMGR last time ", timeStampOfLastSync, "max time " ,maxTime , " count of user changed  " , totalCount);
    // Paging runs only when the staging data's DRS status is COMPLETED. Otherwise nothing is
    // queued, the stored sync time is left unchanged, and the next run starts its window from the
    // same point.
    try {
      DrsDAO drsdao = DirectoryInfraProvider.getInstance().getDrsDAOInstance();
      String status = drsdao.findCurrentDRSStatus();
      if (!CommonUtils.isStringNullOrEmpty(status)) {
        status = status.trim();
      }
      LOGGER.logBuilderInfo("Status of AADS staging data is ", status, " !");
      if ("COMPLETED".equalsIgnoreCase(status)) {
        connection =
            com.jaltatia.cas.drs.dao.connection.ConnectionPoolImpl.getInstance()
                .getConnection();
        stmt = connection.createStatement();
        rs = null;
        
        // Offsets run from 0 up to and including totalCount, in BATCH_SIZE steps. With totalCount
        // 250 and a batch size of 100, pages start at 0, 100 and 200. With totalCount 0 one page
        // is still queried. A page past the last row comes back empty and is not enqueued.
        for (int offset = 0; offset <= totalCount; offset=offset + LDAPDataChunks.BATCH_SIZE) {
          DirectoryResults directoryResults = new DirectoryResults();
          // Ordering by every selected column keeps LIMIT/OFFSET pages stable, so no row is skipped or
          // repeated between chunks.
          String statementToGetChunkOfData = QUERY_TO_GET_LASTEST_DATA + timeStampOfLastSync + QOUERY_TO_COUNT_PART_B + maxTime
              + QOUERY_TO_COUNT_PART_C + QOUERY_TO_COUNT_PART_D + LIMIT + LDAPDataChunks.BATCH_SIZE + OFFSET + offset;
          LOGGER.logBuilderFinest("Statement to get chunks of data ", statementToGetChunkOfData);
          rs= stmt.executeQuery(statementToGetChunkOfData);          
          while (rs.next()) {
            // Checked on each row. The LDAPSyncStopException passes through the outer catch and
            // finally, so the search-done flag and end objects are still set, but the sync time
            // and the producer-complete flag are not.
            if(LdapSyncForceStopStatus.isLdapSyncForceStopTriggred()){
              LOGGER.logBuilderWarn("LDAP sync stop is triggered");
              throw new LDAPSyncStopException();
          }
            ResultObject resultObject;
            String loginname = rs.getString("smgrloginname");   
            // Rows without a login name are skipped, though they still take up a slot in the
            // page's LIMIT.
            if(CommonUtils.isStringNullOrEmpty(loginname)){
              LOGGER.logBuilderFine("AADS staging data may be empty therefore smgr login name coming ", loginname);
              continue;
            }
            
            
            boolean isdeleted = rs.getBoolean("isdeleted");
            
            // A deleted user becomes a ResultObject with null attributes, which passes only the
            // login name on to the consumer.
            if(isdeleted){
              resultObject = new ResultObject(loginname,null);
              LOGGER.logBuilderFinest("User is deleting for smgr loginname ", loginname);
            }else {
              String firstname = rs.getString("givenname");
              String surname = rs.getString("surname");
              
              
              // Phone Number
              String phonejson = rs.getString("phonejson");
              
              String displayname =  rs.getString("displayname");
              String surnameascii = rs.getString("surnameascii");
              String givennameascii = rs.getString("givennameascii");
              String department = rs.getString("department");
              String localityJson = rs.getString("localityjson");
              
              
              //email and IM address from handle json
              String handleJSON = rs.getString("handlejson");
              // Handle JSON that fails to parse yields null, which addressesTaker treats as no
              // handles, so both address sets stay empty.
              List<SMGRHandleData> listOfHandles = populateHandleDataObject(handleJSON);
              Map<String,Set<String>> mapOfAddresses = addressesTaker(listOfHandles);
              BasicAttributes basicAttributes = new BasicAttributes(true /* ignore attribute name case */);
              
              
              basicAttributes.put(new BasicAttribute(DIRID_AURA_GIVEN_NAME, firstname));
              basicAttributes.put(new BasicAttribute(DIRID_AURA_SUR_NAME, surname));
              basicAttributes.put(new BasicAttribute("phonejson", phonejson));
              
              
              basicAttributes.put(new BasicAttribute(DIRID_AURA_DISPLAY_NAME, displayname));
              basicAttributes.put(new BasicAttribute(DIRID_AURA_SUR_NAME_ASCII, surnameascii));
              basicAttributes.put(new BasicAttribute(DIRID_AURA_GIVEN_NAME_ASCII, givennameascii));
              basicAttributes.put(new BasicAttribute(DIRID_AURA_DEPARTMENT, department));
              // The localityjson column is published under the key cityjson.
              basicAttributes.put(new BasicAttribute(DIRID_AURA_CITY_JSON, localityJson));
              
  
              // Email And IM field
              basicAttributes.put(new BasicAttribute("EmailAddress", mapOfAddresses.get("EmailAddress")));
              // Each address attribute holds the whole Set of addresses of that kind as a single
              // value, and that Set may be empty.
              basicAttributes.put(new BasicAttribute("IMHandle", mapOfAddresses.get("IMHandle")));
              
              basicAttributes.put(new BasicAttribute(DIRID_AURA_EMAIL_IM_HANDLE_JSON, handleJSON));
              resultObject = new ResultObject(loginname, basicAttributes);
            }
            directoryResults.addResultObject(resultObject);
          }
          
          //Put into the queue to be synced into database
          DirectoryResultsWithDirID directoryResultsWithDirID =
              new DirectoryResultsWithDirID(DIRID_AURA, directoryResults);
          
          // Pages that isEmpty reports as empty are skipped; put waits if the deque has a capacity
          // limit and is full.
          if(!directoryResultsWithDirID.isEmpty()){
            LOGGER.logBuilderFinest("Putting results in directory as ", directoryResultsWithDirID);
            ldapDataQueue.put(directoryResultsWithDirID);
          }
          
        }
        
      //now get the latest value from staging data and store it
      long lastTimeToStore = getLatestTimeUserUpdated(maxTime);
      // maxTime, converted to epoch milliseconds, becomes the next run's start. This is reached
      // only after every page is enqueued, so a run that fails partway repeats its whole window.
      directoryStatusMaintainer.setCurrentTimeToBeSet(lastTimeToStore);
      LOGGER.logBuilderFinest("AURA last updated time in cassandra ", lastTimeToStore);
      } else {
        LOGGER.logBuilderError("SMGR thread is didnot took data because AADS Staging Data is in progress ! Do force LDAP once AADS staging data progress completed !");
      }
      // Set both when the data was paged and when paging was skipped for status, but not when an
      // exception escapes.
      directoryStatusMaintainer.setDataProducerThreadComplete(true);
    } catch (Exception ex) {
      LOGGER.logException(ex, "Exception occured while accessing the SMGR data");
      throw ex;
    } finally {
      closeAllResources(rs, stmt, connection);
      // Runs even on failure or a forced stop, so AURA always counts as finished for
      // isAllDirectoryFinishedSearching.
      LDAPDataChunks.eachDirectorySearchStatus.put(DIRID_AURA, true);
      LOGGER.logBuilderFinest("directory search status made true for dirID ", DIRID_AURA);
      if (LDAPDataChunks.isAllDirectoryFinishedSearching()) {
        LOGGER.logBuilderFinest("All accsser are finished.");
        //puts empty data for all Data Proccessor thread get completed.
        for (int countEmptyDataObject = 0; countEmptyDataObject < UserSyncService.MAX_POOL_SIZE; countEmptyDataObject++) {
          ldapDataQueue.put(new DirectoryResultsWithDirID());
        }
      }
    }
    LOGGER.logBuilderFinest("Data accesser stopped for dir Id ", DIRID_AURA);
    return true;
  }
  
  /**
   * Parses the handle JSON into SMGRHandleData objects; an IOException is logged and null is
   * returned, which addressesTaker accepts.
   */
  private List<SMGRHandleData> populateHandleDataObject(String handlesJSON){
    List<SMGRHandleData> listOfSMGRHandleData = null;
    try {
      listOfSMGRHandleData = PojoMapper.fromJson(handlesJSON, new TypeReference<List<SMGRHandleData>>() {});
      LOGGER.logBuilderFinest("list of smgr handle data : ", listOfSMGRHandleData);
    } catch (IOException e) {
      LOGGER.logException(e, "IO Exception while converting json objects");
    }
    return listOfSMGRHandleData;
  }
  
  /**
   * Splits handles by type: only handleType "smtp" goes to EmailAddress, and every other type,
   * null included, goes to IMHandle. Both keys are always present, and the sets drop duplicates,
   * so two identical smtp handles give one address.
   */
  private Map<String,Set<String>> addressesTaker(List<SMGRHandleData> listOfSMGRHandleData){
    Map<String,Set<String>> mapOfAddresses = new HashMap<>();
    mapOfAddresses.put("EmailAddress", new HashSet<>());
    mapOfAddresses.put("IMHandle", new HashSet<>());
    
    if(!CommonUtils.isCollectionNullOrEmpty(listOfSMGRHandleData)){
      for(SMGRHandleData smgrHandleData : listOfSMGRHandleData){
        String handleType = smgrHandleData.getHandleType();
        if("smtp".equals(handleType)){
          mapOfAddresses.get("EmailAddress").add(smgrHandleData.getValue());
        } else {
          mapOfAddresses.get("IMHandle").add(smgrHandleData.getValue());
        }
      }
    }
    return mapOfAddresses;
  }
  
  /**
   * Closes whichever of result set, statement and connection are non-null, in that order. A close
   * failure is only logged, so the next resource is still handled, and the connection goes to the
   * pool's releaseConnection rather than being closed here.
   */
  public void closeAllResources(ResultSet rs, Statement stmt, Connection con) {
    if (rs != null) {
      try {
        rs.close();
      } catch (SQLException e) {
        LOGGER.logException(e);
      }
    }
    if (stmt != null) {
      try {
        stmt.close();
      } catch (SQLException e) {
        LOGGER.logException(e);
      }
    }
    if (con != null) {
      ConnectionPoolImpl.getInstance().releaseConnection(con);
    }

  }

}
