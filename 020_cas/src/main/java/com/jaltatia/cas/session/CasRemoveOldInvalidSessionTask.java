/*
 * Periodic sweep over a CasSessionManager's sessions, scheduled by that manager, that removes each
 * session which is both invalid and last accessed before a cutoff. For each removed session it
 * also drops the matching entry from the manager's bsid map. It finds that entry by reading the
 * bsid attribute or, if the session no longer allows that, by matching map values against the
 * session id. The number removed in a run is then stored on the manager and, when ACS log
 * maintenance is on, written to the audit pegs of the acs or notification context.
 */
package com.jaltatia.cas.session;

import com.jaltatia.cas.audit.context.AuthenticatorAuditContext;
import com.jaltatia.cas.common.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.catalina.Session;
import org.apache.commons.lang.StringUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class CasRemoveOldInvalidSessionTask implements Runnable{
   
    private static final Log LOGGER = LogFactory.getLog(CasRemoveOldInvalidSessionTask.class);
    
    /**
     * Idle threshold in milliseconds, read once from a system property; the default of 1,300,000
     * ms is about 21.7 minutes.
     */
    private static final long LAST_ACCESS_TIME_THRESHOLD_TIME_LIMIT = Long.getLong("com.jaltatia.cas.removeoldinvalidsession.threshold_time_limit",1300000L);;
 
   private CasSessionManager standardMgr;
   
  public CasRemoveOldInvalidSessionTask(CasSessionManager manager){
      this.standardMgr = manager;
  }
        public void run(){
            try{
            // Works on a snapshot array, so removing sessions inside the loop does not disturb the
            // iteration.
            Session sessions[] = standardMgr.findSessions();
            
            if(LOGGER.isInfoEnabled()){
                LOGGER.info("getContext():" + standardMgr.getContext() + ",getActiveSessions(): " + standardMgr.getActiveSessions() +
                ",getExpiredSessions(): "
                        + standardMgr.getExpiredSessions() + ",getSessionCounter(): " + standardMgr.getSessionCounter() +
                        ",getState(): " + standardMgr.getState() + ",getSessionsLength(): "
                                + sessions.length);              
            }

            // Only sessions that are invalid and idle longer than the threshold are removed
            long cutoffTime = 0;
            
            // With no sessions the cutoff stays 0 and the loop does nothing. Example: at now =
            // 10,000,000 the cutoff is 8,700,000, so a session last accessed at 8,000,000
            // qualifies and one at 9,000,000 does not.
            if (sessions.length >0){
                cutoffTime = System.currentTimeMillis() - LAST_ACCESS_TIME_THRESHOLD_TIME_LIMIT;
                if(LOGGER.isDebugEnabled()){
                    LOGGER.debug("cutoffTime: " + cutoffTime);
                }
            }
            
            List<String> inValidSessionIds = new ArrayList<String>();
            
                for (Session session : sessions)
                {
                       // Validity is read once, and the same value feeds both the debug log and
                       // the removal test.
                       boolean isSessionValid = session.isValid();
                    if(LOGGER.isDebugEnabled()){
                       LOGGER.debug("session.getId(): " +session.getId() + ",session.isValid(): " +isSessionValid );
                    }                   
                    // A session must fail both tests to be removed: invalid but recently used
                    // sessions are kept, and so are idle sessions that are still valid.
                    if ( (session.getLastAccessedTimeInternal() < cutoffTime) &&  !isSessionValid ){                        
                                inValidSessionIds.add(session.getId());                                                                          
                               standardMgr.remove(session);
                               //remove dragon fly session in map as well in case of BSID mode
                               try {
                               // Read through the servlet session facade, which throws
                               // IllegalStateException once the session is invalidated; the catch
                               // below handles that case.
                               String bsid = (String)session.getSession().getAttribute("sessionBsid");
                               if (!StringUtils.isEmpty(bsid)){
                                //remove the session id from the bsidSession map
                                LOGGER.debug("BrowserSession removing bsid session from map " +standardMgr.getBsidSessionId(bsid));
                                LOGGER.debug("BrowserSession removing session from bsid session map " +session.getId() + " Idle time " +session.getIdleTime());
                                standardMgr.removeBsidSessionId(bsid);
                               }
                               } catch (IllegalStateException ise) {
                                   // The attributes of an invalidated session cannot be read: drop its mapping by session id
                                   standardMgr.bsidSessionIdMap.values().removeIf(ids -> ids.startsWith(session.getId() + ";"));
                               }
                             
                    }
                }
                
                // Nothing is reported when no session was removed, so the previous count stays on
                // the manager.
                if (inValidSessionIds.size() > 0)
                {
                    LOGGER.warn("sessions :" + inValidSessionIds + " are not valid and last accessed time is less than cutofftime");                                 
                    if(Constants.IS_LOG_MAINTAIN_FOR_ACS){ 
                        if (standardMgr.getContext().getBaseName().equals("acs")){
                            AuthenticatorAuditContext.getDefaultContext().getAuthenticationPegs().setAcsInvalidSessionsToBeRemoved(inValidSessionIds.size());
                      } else if (standardMgr.getContext().getBaseName().equals("notification")){
                            AuthenticatorAuditContext.getDefaultContext().getAuthenticationPegs().setNotificationInvalidSessionsToBeRemoved(inValidSessionIds.size());
                        }
                     }
                    setInValidSessionTobeRemoved(inValidSessionIds.size());
                }
           }catch(Exception ex){
               // Catching everything keeps the fixed-rate schedule alive, since the executor does
               // not run a task again after it throws; failures are logged only at debug level.
               LOGGER.debug("CasRemoveOldInvalidSessionTask couldn't process" +ex);
           }
        }
    
    
    /**
     * When ACS log maintenance is on, sets the acs or notification peg first; it then stores the
     * count on the manager, where its getter can read it.
     */
    public void setInValidSessionTobeRemoved(int inValidSessionTobeRemoved) {        
        
        if(Constants.IS_LOG_MAINTAIN_FOR_ACS){
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug("inValidSessionTobeRemoved: "  + inValidSessionTobeRemoved);
            }
            if (standardMgr.getContext().getBaseName().equals("acs")){
                AuthenticatorAuditContext.getDefaultContext().getAuthenticationPegs().setAcsInvalidSessionsToBeRemoved(inValidSessionTobeRemoved);
            } else if (standardMgr.getContext().getBaseName().equals("notification")){
                AuthenticatorAuditContext.getDefaultContext().getAuthenticationPegs().setNotificationInvalidSessionsToBeRemoved(inValidSessionTobeRemoved);
            }
        }
        standardMgr.setInValidSessionTobeRemoved(inValidSessionTobeRemoved);
      
    }

}
