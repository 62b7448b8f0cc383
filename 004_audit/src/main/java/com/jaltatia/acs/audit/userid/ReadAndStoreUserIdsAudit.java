/*
 * Builds a cache of existing IDs. When the scripts file is absent, it fetches person, user and
 * person photo IDs through the DAOs, merges them into one set, writes one ID per line, and adds
 * the set to the shared ExistingUserIDs instance. When the file exists, it refills that instance
 * from the file, but only if it holds no IDs yet. getNextAuditDelay returns a fixed delay for the
 * audit framework.
 */
package com.jaltatia.acs.audit.userid;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.common.ExistingUserIDs;
import com.jaltatia.acs.datalayer.dao.PersonDAO;
import com.jaltatia.acs.datalayer.dao.PersonPhotoDAO;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ReadAndStoreUserIdsAudit extends AbstractAudit {
    
    /**
     * Read once at class load from a system property, default 500, and passed as the batch size to
     * each DAO fetch.
     */
    private static final int BATCH_SIZE = Integer
            .getInteger("com.jaltatia.acs.person.batch.size", 500);
    
    private static final Logger LOGGER = LoggerManager
            .getLogger(ReadAndStoreUserIdsAudit.class.getName());
    
    /**
     * Read once at class load, default 120, and returned unchanged by getNextAuditDelay.
     */
    private static final long DELAY = Long
            .getLong("com.jaltatia.acs.getExistingIds.audit.delay", 120);
    
    private ExistingUserIDs existingIds = ExistingUserIDs.getInstance();
    
    private final PersonDAO personDAO = (PersonDAO) AcsContext
            .getBean("personDAO");
    
    private final UserDAO userDAO = (UserDAO) AcsContext.getBean("userDAO");
    
    private final PersonPhotoDAO personPhotoDAO = (PersonPhotoDAO) AcsContext
            .getBean("personPhotoDAO");
    
    /**
     * If scripts.dir is unset, string concatenation turns the null into the text "null" in the
     * file path.
     */
    private static final String SCRIPTS_DIR = System.getProperty("scripts.dir");
    
    public ReadAndStoreUserIdsAudit(String name, AuditManager auditManager) {
        super(name, auditManager);
    }
    
    @Override
    protected void runAudit() {
        PrintWriter writer = null;
        
        File file = new File(
                SCRIPTS_DIR + File.separator + "existingUserIds.txt");
        
        if (!file.exists()) {
            // Set only after the file is written and the cache is filled, so the finally block
            // deletes a partly written file and the next run fetches again.
            boolean stored = false;
            // Fetching the userIds
            try (FileWriter fileWriter = new FileWriter(file)) {
                LOGGER.logBuilderInfo(
                        "Creating file to store the existing user and contact ids ");
                writer = new PrintWriter(fileWriter);
                
                // Fetching the person, user and person photo ids from the db in
                // batches and storing them in the file
                Set<Long> ids = new HashSet<>();
                // Each call gets a fresh empty set and Long.MIN_VALUE as its start token, so no ID
                // falls below the starting point.
                Set<Long> personIds = personDAO.findAllPersonIdsUsingToken(
                        new HashSet<>(), Long.MIN_VALUE, BATCH_SIZE);
                Set<Long> userIds = userDAO.getAllUserIds(new HashSet<>(),
                        Long.MIN_VALUE, BATCH_SIZE);
                Set<Long> personPhotoIds = personPhotoDAO
                        .getAllPersonIdsUsingToken(new HashSet<>(),
                                Long.MIN_VALUE, BATCH_SIZE);
                // The HashSet drops duplicates: personIds {5,7} and userIds {7,9} give ids
                // {5,7,9}, which is written as three lines.
                if (CommonUtils.isCollectionNotNullOrEmpty(personIds)) {
                    ids.addAll(personIds);
                }
                if (CommonUtils.isCollectionNotNullOrEmpty(userIds)) {
                    ids.addAll(userIds);
                }
                if (CommonUtils.isCollectionNotNullOrEmpty(personPhotoIds)) {
                    ids.addAll(personPhotoIds);
                }
                // One ID per line, the format the reading branch expects.
                for (long id : ids)
                    writer.println(id);
                existingIds.addUserIdsToSet(ids);
                stored = true;
            } catch (IOException | CEException e) {
                LOGGER.logException(e,
                        " error getting the user,person ids and storing them in the file ",
                        e);
            } finally {
                if (writer != null) {
                    writer.close();
                }
                if (!stored) {
                    file.delete();
                }
            }
        } else {
            // fetching the userIds from the file and storing them in the cache
            try (BufferedReader br = new BufferedReader(new FileReader(file));) {
                // Skipping the read when the cache already has IDs keeps repeated runs from
                // rereading the file.
                if (!existingIds.hasUserIds()) {
                    LOGGER.logBuilderWarn(
                            "Cache set is empty. Reading the ids from the file and adding to cache");
                    Set<Long> userIds = new HashSet<>();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // A blank or non-numeric line throws NumberFormatException, which is
                        // caught below, and every ID read so far is dropped because the cache is
                        // filled only after the loop.
                        userIds.add(Long.parseLong(line));
                    }
                    existingIds.addUserIdsToSet(userIds);
                } else {
                    LOGGER.fine("Cache set already has the existing ids.");
                }
            } catch (IOException | NumberFormatException e) {
                LOGGER.logException(e,
                        " error reading the file to get ids and store them in the cache ",
                        e);
            }
        }
        
    }
    
    @Override
    protected long getNextAuditDelay(Date dateTime)
            throws AuditDelayException {
        
        // The date is ignored, so every run is spaced by the same delay.
        return DELAY;
    }
    
}
