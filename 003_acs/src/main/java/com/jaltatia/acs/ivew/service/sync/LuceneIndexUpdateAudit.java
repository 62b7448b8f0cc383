/*
 * Runs on a fixed period to bring a Lucene user index up to date from a history datastore. Each
 * run first asks whether an index reset was requested after the reset time kept in a local file;
 * if so, it empties the index and writes the new time, and if that check fails the run stops. It
 * then walks every member, applies deletes and updates newer than the member's stored timestamp,
 * stores the highest timestamp seen and commits.
 */
package com.jaltatia.acs.ivew.service.sync;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.radvision.icm.xmlapi.sd.bindings.UserType;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class LuceneIndexUpdateAudit extends AbstractAudit {
  
  private static final Logger LOGGER = LoggerManager.getLogger(LuceneIndexUpdateAudit.class.getName());
  
  /**
   * The period is read once from the system property com.jaltatia.acs.iview-lucene-audit-period;
   * Integer.getInteger falls back to 60 when the property is unset or not a number.
   */
  public static final Integer AUDIT_PERIOD =
      Integer.getInteger("com.jaltatia.acs.iview-lucene-audit-period", 60);
  
  /**
   * This file holds one long as decimal text; saveLastResyncTime writes it and
   * getLastLuceneActualReset reads it back.
   */
  public static final String LAST_RESET_TIMESTAMP_FILE = "/opt/Jaltatia/CallSignallingAgent/last-reset-timestamp";
  
  private final IViewLuceneDao luceneDao;
  private final IViewHistoryDatastore historyDatastore;
  
  public LuceneIndexUpdateAudit(
      String name,
      AuditManager auditManager,
      IViewLuceneDao luceneDao,
      IViewHistoryDatastore historyDatastore) {
    super(name, auditManager);
    this.luceneDao = luceneDao;
    this.historyDatastore = historyDatastore;
  }

  @Override
  protected long getNextAuditDelay(Date date) throws AuditDelayException {
    return AUDIT_PERIOD;
  }
  
  @Override
  protected void runAudit() {
    // Skipping the whole run when the reset check fails keeps updates off an index whose reset
    // state is unknown; the next run tries again.
    if (!checkIndexReset()) return;
    try {
      List<String> memberIds = historyDatastore.getAllMemberIds();
      for (String memberId : memberIds) {
        long lastTimestamp = luceneDao.getLastTimestamp(memberId);
        Iterator<IViewHistoryDatastore.IViewHistoryEntry> updates = historyDatastore.getUpdates(memberId, lastTimestamp);
        // -1 means no entries were seen or one could not be saved, and then no timestamp is stored. Taking the maximum keeps
        // the result correct whatever order the iterator returns entries in.
        long timestamp = -1;
        while (updates.hasNext()) {
          IViewHistoryDatastore.IViewHistoryEntry historyEntry = updates.next();
          timestamp = Math.max(timestamp, historyEntry.getTimestamp());
          // Entries that are neither DELETED nor UPDATED change nothing in the index but still
          // raise the stored timestamp.
          if (historyEntry.getOperationType() == IViewHistoryDatastore.IViewHistoryEntry.OperationType.DELETED) {
            luceneDao.deleteUser(historyEntry.getUserId());
          } else if (historyEntry.getOperationType() == IViewHistoryDatastore.IViewHistoryEntry.OperationType.UPDATED) {
            UserType user = historyEntry.getUser();
            try {
              luceneDao.handleUser(historyEntry.getTimestamp(), memberId, user);
            } catch (CommonDataStoreException e) {
              LOGGER.warn("Unable to save user: " + user.getEMailAddress(), e);
              timestamp = -1;
              break;
            }
          }
        }
        if (timestamp != -1) {
          LOGGER.logBuilderWarn("Storing last sync timestamp. MemberId: ", memberId, ", timestamp: ", timestamp);
          luceneDao.storeLastSyncTimestamp(memberId, timestamp);
        }
        // The commit runs even after a failed save, so changes applied before the failure are
        // kept; because no timestamp was stored, those entries are read again on the next run.
        luceneDao.commit();
      }
    } catch (CommonDataStoreException | RuntimeException e) {
      LOGGER.error("Unable to save new users from Cassandra", e);
    }
  }
  
  /*
   * Checks the last reset timestamp of the index.
   * If lucene synchronization is required, the index is deleted and its reset timestamp stored.
   * Returns false in case of error.
   */
  private boolean checkIndexReset() {
    long luceneTimestamp = getLastLuceneActualReset();
    try {
      Long requiredResyncTimestamp = historyDatastore.isLuceneResyncRequired(luceneTimestamp);
      if (requiredResyncTimestamp != -1) {
        LOGGER.logBuilderWarn("Lucene reset is required, request timestamp:", requiredResyncTimestamp,
            ", saved lucene timstamp: ", luceneTimestamp);
        // The index is cleared before the file is written. If writing fails, the method returns
        // false, the stored time stays old, and the next run clears the index again.
        luceneDao.deleteAll();
        saveLastResyncTime(requiredResyncTimestamp);
      }
      return true;
    } catch (CommonDataStoreException | IOException e) {
      LOGGER.error("Unable to clear index", e);
      return false;
    }
  }
  
  private void saveLastResyncTime(long globalResyncTimeStamp) throws IOException {
    File file = new File(LAST_RESET_TIMESTAMP_FILE);
    FileUtils.write(file, String.valueOf(globalResyncTimeStamp));
  }
  
  private long getLastLuceneActualReset() {
    File file = new File(LAST_RESET_TIMESTAMP_FILE);
    if (file.exists()) {
      try {
        String s = FileUtils.readFileToString(file);
        if (StringUtils.isNotEmpty(s)) {
          // parseLong rejects surrounding whitespace, so content such as "123\n" throws
          // NumberFormatException. Like a missing or empty file, that case yields -1.
          return Long.parseLong(s);
        } else {
          return -1;
        }
      } catch (IOException | NumberFormatException e) {
        LOGGER.error("Unable to get last reset timestamp", e);
      }
    }
    return -1;
  }
}
