/*
 * Extends Tomcat's single sign-on valve so that it counts live sessions per username across all
 * SSO entries, and refuses a new session once that count passes a configured limit, unless the
 * request URL is on an exempt list. register places CasSingleSignOnEntry objects in the inherited
 * cache. Each entry's addSession raises the count in the valve-wide sessionMap, and removeSession
 * and deregister lower it. Every change refreshes usersCount and, when
 * Constants.IS_LOG_MAINTAIN_FOR_ACS is set, the audit user count. A daemon thread logs the cache
 * size every minute until destroyInternal interrupts it.
 */
package com.jaltatia.cas.auth;

import com.jaltatia.cas.audit.context.AuthenticatorAuditContext;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.TooManySessionsPerUserException;
import com.jaltatia.cas.session.CasSessionManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.security.Principal;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.Manager;
import org.apache.catalina.Session;
import org.apache.catalina.authenticator.SingleSignOn;
import org.apache.catalina.authenticator.SingleSignOnEntry;
import org.apache.catalina.authenticator.SingleSignOnSessionKey;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.commons.lang.StringUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class CasSingleSignOn extends SingleSignOn {
    private static final Log LOGGER = LogFactory.getLog(CasSingleSignOn.class);
    
    /**
     * URL fragments for which the per-user limit is not enforced; ignoreUrl matches them by
     * substring against the URL stored for the current thread.
     */
    private static final Set<String> ignoreUrlSet = new HashSet<>();
    private static final String RESOURCE_URL_1 ="/acs/resources/";
    private static final String RESOURCE_URL_2 ="/acs/resources";
    
    static {
        ignoreUrlSet.add("/acs/resources/configurations");
        ignoreUrlSet.add("/notification/notifier/notify");
        ignoreUrlSet.add("/acs/notificationClient/acs/searchContacts/validate/");
        ignoreUrlSet.add("/acs/notificationClient/acs/getContacts/");
        ignoreUrlSet.add("/acs/session");
        ignoreUrlSet.add("/acs/resources/webdeployment");
        ignoreUrlSet.add("/acs/admin/resources/configurations");
        ignoreUrlSet.add("/acs/resources/webdeployment");
        ignoreUrlSet.add("/notification/session");
        ignoreUrlSet.add("/acs/bsid/current/resources/tenants/999/userdetails/");
        
    }


    /**
     * Username to number of counted sessions, shared by every entry of this valve; a user is
     * removed instead of being stored with zero, so size() is the number of distinct counted
     * users.
     */
    private final Map<String, Integer> sessionMap = new ConcurrentHashMap<>();
    /**
     * Rewritten on every successful configuration read in addSession, so the latest read decides
     * enforcement for all entries; if a read fails, the previous value stays.
     */
    private boolean isCECEnabled = false;

    // Number of users currently tracked in sessionMap.
    private int usersCount =0;

    private final Thread cacheChecker;


    /**
     * Each instance starts its own daemon checker thread. The thread loops until interrupted,
     * logging every 60000 ms (60 s). It is interrupted when the valve is destroyed.
     */
    public CasSingleSignOn() {
        // Periodically logs the SSO cache size at debug level.
        cacheChecker = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(60000);
                    if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Cache size " + super.cache.size()); 
                    }
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag and ends the loop, which is how destroyInternal
                    // stops the thread.
                    Thread.currentThread().interrupt();
                    return;
                } catch (RuntimeException ex) {
                    LOGGER.error("Problem checking cache size", ex);
                }
            }
        }, "CasSingleSignOn-Cache-Checker");
        cacheChecker.setDaemon(true);
        cacheChecker.start();
    }

    @Override
    protected void destroyInternal() throws LifecycleException {
        // Interrupting before the parent teardown stops the checker thread, which would otherwise
        // keep sleeping and logging for the life of the JVM.
        cacheChecker.interrupt();
        super.destroyInternal();
    }

    protected void register(String ssoId, Principal principal, String authType, String username, String password) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Registering ssoId (" + ssoId + ") principal " + (principal == null ? "null" : principal.getName()));
        }
        // Storing the subclass entry is what lets deregister cast cache values to
        // CasSingleSignOnEntry and use its counting logic.
        super.cache.put(ssoId, new CasSingleSignOnEntry(principal, authType, username, password));

    }

    @Override
    protected void deregister(String ssoId) {
        CasSingleSignOnEntry sso = (CasSingleSignOnEntry)super.cache.get(ssoId);

        if (sso == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Fail to deregister - no entry for session " + ssoId);
            }
            return;
        }

        // Decrements once for each session key the entry still holds. For example, a user counted
        // at 5 whose entry holds 3 sessions drops to 2; a count of 1 maps to null, which removes
        // the user from the map.
        for(SingleSignOnSessionKey ssoKey : sso.findSessions()) {
            if (sso.isCECApplicable()) {
                sessionMap.compute(sso.getUsername(), (k, v) -> v != null && v > 1 ? --v : null);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Decrement session count before deregistering session :" + ssoKey.getSessionId());
                    LOGGER.debug("Session count for username   " + sso.getUsername() + " is  " + sessionMap.get(sso.getUsername()));
                } 
            }
        }
        if (Constants.IS_LOG_MAINTAIN_FOR_ACS) {
            setUserCount(sessionMap);
        }
        // usersCount tracks distinct usernames, not sessions, and is recomputed from the map after
        // the decrements and before the parent drops the entry.
        setUsersCount(sessionMap.size());
        super.deregister(ssoId);
    }

    private void setUserCount(Map<String, Integer> sessionMap) {
        AuthenticatorAuditContext.getDefaultContext().getAuthenticationPegs().setUserCount(sessionMap.size());
    }

    public int getUsersCount() {
        return usersCount;
    }

    public void setUsersCount(int usersCount) {
        this.usersCount = usersCount;
    }

    /**
     * Per-login SSO entry that keeps the shared session count in step with the sessions it adds
     * and removes. It also remembers each added session's key by object identity, so that the key
     * can still be found at removal time.
     */
    private class CasSingleSignOnEntry extends SingleSignOnEntry {
        private static final long serialVersionUID = 1L;

        /**
         * Keyed by System.identityHashCode of the Session object and holding the key built when it
         * was added; putIfAbsent keeps the first key for a given identity.
         */
        private final ConcurrentHashMap<Integer, SingleSignOnSessionKey> identitySessionKeyMap = new ConcurrentHashMap<>();
        private boolean isServerRole= false;


        public CasSingleSignOnEntry(Principal principal, String authType, String username, String password) {
            super(principal, authType, username, password);
            if(principal instanceof GenericPrincipal) {
                // Fixed at construction; an entry whose principal holds role "SERVER" is never
                // counted or limited.
                isServerRole = ((GenericPrincipal)principal).hasRole("SERVER");
            }
        }


        /**
         * Counting needs all three: enforcement enabled by configuration, a principal without the
         * SERVER role, and a non-null username usable as a map key.
         */
        private boolean isCECApplicable() {
            return isCECEnabled && !isServerRole && super.getUsername() != null;
        }

        @Override
        public void removeSession(Session session) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Removing session " + session + " from " + this);
            }

            // The bsid mapping in CasSessionManager is cleared first, whether or not the session
            // is later found among this entry's keys.
            String bsid = (String) session.getSession().getAttribute("sessionBsid");
            Manager manager = session.getManager();
            if (manager instanceof CasSessionManager && !StringUtils.isEmpty(bsid)) {
                CasSessionManager casManager = (CasSessionManager) manager;
                LOGGER.debug("BrowserSession removing bsid session from map " + casManager.getBsidSessionId(bsid));
                LOGGER.debug("BrowserSession removing session from bsid session map " + session.getId() + " Idle time " + session.getIdleTime());
                casManager.removeBsidSessionId(bsid);
            }

            SingleSignOnSessionKey key = new SingleSignOnSessionKey(session);
            Set<SingleSignOnSessionKey> existingSession = findSessions();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("existingSession session size in removeconnection " + existingSession.size());
            }

            // The key is rebuilt from the session's current state, so it can miss if that state
            // differs from when the session was added; the identity map is then used as a
            // fallback.
            if (!existingSession.contains(key)) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("No session for " + key + ";  trying session id mapping");
                }
                Integer id = System.identityHashCode(session);
                SingleSignOnSessionKey idSessionKey = identitySessionKeyMap.get(id);
                if (idSessionKey == null) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("No identity session key for " + id);
                    }
                } else {
                    existingSession = findSessions();
                    boolean sessionExist = false;
                    if (existingSession.contains(idSessionKey)) {
                        // Removes the key stored at add time without changing the session id.
                        // The count is decremented only if that key was present.
                        existingSession.remove(idSessionKey);
                        sessionExist = true;
                    }
                    if (sessionExist) {
                        if (isCECApplicable()) {
                            sessionMap.compute(super.getUsername(), (k, v) -> v != null && v > 1 ? --v : null);
                        }
                    }
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Id mapping " + (sessionExist ? "successfully" : "not") + " removed for " + id);
                    }
                }
            } else {
                // Normal path: the parent removes the key, then the count is lowered by one (3
                // becomes 2, 1 removes the user).
                super.removeSession(session);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Removed sesssion " + key);
                }
                if (isCECApplicable()) {
                    sessionMap.compute(super.getUsername(), (k, v) -> v != null && v > 1 ? --v : null);
                }
            }
            if (Constants.IS_LOG_MAINTAIN_FOR_ACS) {
                setUserCount(sessionMap);
            }
            setUsersCount(sessionMap.size());
        }
        @Override
        public void addSession(SingleSignOn sso, String ssoId, Session session) {
            // 50 applies only if the datastore read throws; otherwise the configured value
            // replaces it.
            int concurrentSessionsPerUser= 50;
            try {
                concurrentSessionsPerUser = StoresHolder.getConfigurationCache().getConcurrentSessionsPerUser();
                // A limit of zero or less turns counting off for the whole valve, because
                // isCECEnabled belongs to the outer instance.
                isCECEnabled = concurrentSessionsPerUser > 0;
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Maximum concurrent sessions allowed per user is " + concurrentSessionsPerUser);
                }
            } catch (CommonDataStoreException e) {
                LOGGER.error("Unable to get value for maximum concurrent sessions allowed per user from datastore",e);
            }


            Set<SingleSignOnSessionKey> existingSession =findSessions();
            boolean sessionExist= true;
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Existing sessions "+ existingSession.toString() + "and set size :"+ existingSession.size());
                LOGGER.debug("new sessions id to check "+session.getId());
            }
            SingleSignOnSessionKey key = new SingleSignOnSessionKey(session);
            // Adding a session that is already present skips the parent call, the listener and the
            // count increment, so repeated adds do not inflate the count.
            if (!existingSession.contains(key)) {
                super.addSession(sso, ssoId, session);
                sessionExist = false;
            }
            // Key for a servlet-context attribute holding the request URL for this thread; for
            // thread id 42 it is "THREAD_ID_42". If the attribute is missing, url stays null, and
            // ignoreUrl treats null as exempt.
            String threadId ="THREAD_ID_".concat(String.valueOf(Thread.currentThread().getId()));
            if (!sessionExist) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Added session " + key + " ssoId (" + ssoId + ")"); }
                session.addSessionListener(new CASSingleSignOnListener(ssoId, sso));

                String url = null;
                if (session.getSession() != null && session.getSession().getServletContext() != null && session.getSession().getServletContext().getAttribute(threadId) != null) {
                    url = (String)session.getSession().getServletContext().getAttribute(threadId);
                     if (LOGGER.isInfoEnabled()) {
                       LOGGER.info("The url in session is " + url);
                     } 
                }
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Thread id at receiving end " + threadId);
                    LOGGER.info("username is  " + this.getUsername()); 
                    // Logging only; it reads the count before the increment below.
                    if (super.getUsername() != null && sessionMap.containsKey(super.getUsername())) {
                        int count = sessionMap.get(super.getUsername());
                        LOGGER.info("Session count for username   " + super.getUsername() + " is  " + count); 
                    } else {
                         LOGGER.info("User is null or not present in the session map    " + super.getUsername()); 
                    }
                }

                if (isCECApplicable()) {
                    // Increments atomically and returns the new value: absent becomes 1, and 3
                    // becomes 4.
                    int count =sessionMap.compute(super.getUsername(), (k,v) -> v==null? 1: ++v);
                    // With a limit of 50, the 51st session gives count 51 > 50 and is rejected,
                    // unless its URL is exempt; an exempt session keeps its increment.
                    if(count > concurrentSessionsPerUser) {
                        if (!ignoreUrl(url)) {
                            // Rollback order: drop the key from this entry, undo the increment,
                            // expire the session, then throw so the caller sees the rejection.
                            super.removeSession(session);
                            sessionMap.compute(super.getUsername(), (k, v) -> v != null && v > 1 ? --v : null);                                                           
                            session.expire();
                            LOGGER.warn(super.getUsername() + " already has " + concurrentSessionsPerUser + " active sessions.Hence new session is expired.");
                            throw new TooManySessionsPerUserException("createSession: Too many active sessions for " + super.getUsername(), concurrentSessionsPerUser);
                        }                         
                    }
                }
            } else {
                    if(LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Didn't add session " + new SingleSignOnSessionKey(session) + " ssoId (" + ssoId + ")");
                    }
            }

            // Runs for new and duplicate adds alike, but a rejected session never gets here
            // because of the throw above.
            Integer id = System.identityHashCode(session);
            Object o = identitySessionKeyMap.putIfAbsent(id,key);
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("Identity mapping " + (o == null? "added": "already present") + " for " +ssoId);
            }
            if (Constants.IS_LOG_MAINTAIN_FOR_ACS) {
                setUserCount(sessionMap);
            }
            setUsersCount(sessionMap.size());
        }

       /**
        * Returns true when the limit should not be enforced for this URL, including when no URL is
        * known.
        */
       private boolean ignoreUrl(String url) {
            if (url == null) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("url is null so ignore "); 
                }
                return true;
            }
           // Any set entry found as a substring exempts the URL, so "/acs/session/123" is exempt;
           // the exact resource roots "/acs/resources/" and "/acs/resources" (case-insensitive)
           // are never exempt.
           boolean urlFlag = ignoreUrlSet.stream().anyMatch(s -> url.contains(s) && !url.equalsIgnoreCase(RESOURCE_URL_1) && !url.equalsIgnoreCase(RESOURCE_URL_2));   
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("url "+url+" needs to be ignored  " + urlFlag); 
            }
            return urlFlag;
        }
        

           @Override
        public String toString() {
            return "CasSingleSignOnEntry@" + System.identityHashCode(this) + "[Principal: " + super.getPrincipal() + ", Authtype: " + super.getAuthType() + ", UserName: "
                    + super.getUsername()+", sessionKeys : "+ super.findSessions().toString()+"]";
        }
    }

}
