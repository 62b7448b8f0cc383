/*
 * Tomcat session manager for the acs and notification contexts. On the first session creation it
 * reads the maximum number of concurrent sessions and the application session timeout from the
 * configuration cache and applies them. It also keeps a concurrent map from bsid to session id,
 * filled by callers and pruned by CasRemoveOldInvalidSessionTask. The public constructor schedules
 * that task on a private single-thread executor when a system property enables it, and the
 * executor is shut down when the manager is destroyed.
 */
package com.jaltatia.cas.session;

import com.jaltatia.cas.audit.context.AuthenticatorAuditContext;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Session;
import org.apache.catalina.session.StandardManager;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Session manager which loads CAS specific configuration
 * from the database.
 *
 */
public class CasSessionManager extends StandardManager
{

    private static final Log LOGGER = LogFactory.getLog(CasSessionManager.class);

    private boolean configurationLoaded;

    private final ConfigurationCache configurationCache;

    // Set after the first database error so that its stack trace is logged only once.
    private boolean dbErrorFlag;
    
    /**
     * Count of sessions removed by the latest sweep that removed any; set by the sweep task.
     */
    private int inValidSessionTobeRemoved = 0;
      
    /**
     * Sweep interval in seconds; the default of 7200 is two hours.
     */
    private static final int REMOVE_OLD_INVALID_SESSION_PERIOD = Integer.getInteger("com.jaltatia.cas.removeoldinvalidsession.period",7200);
    
    /**
     * Delay before the first sweep, in seconds; the default of 240 is four minutes.
     */
    private static final int REMOVE_OLD_INVALID_SESSION_INITIAL_DELAY = Integer.getInteger("com.jaltatia.cas.removeoldinvalidsession.initialdelay",240);
    
    /**
     * Any value other than "true", compared ignoring case, leaves the sweep unscheduled.
     */
    private static final String IS_REMOVE_OLD_INVALID_SESSION_MANAGEMENT = System.getProperty("com.jaltatia.cas.removeoldinvalidsession.management","false");

    /**
     * Created for every instance, even when no sweep is scheduled; destroyInternal shuts it down.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    
    
    //holds bsid - session id mapping
    protected  Map<String, String > bsidSessionIdMap = new ConcurrentHashMap<String, String > ();

    /**
     * Only this constructor schedules the sweep; the protected one just stores the cache.
     */
    public CasSessionManager()
    {
        this(StoresHolder.getConfigurationCache());     
        if(IS_REMOVE_OLD_INVALID_SESSION_MANAGEMENT.equalsIgnoreCase("true")){
            LOGGER.warn("Remove old Invalid session Management enabled...");
            Runnable removeOldInValidSessionTask = new CasRemoveOldInvalidSessionTask(this);
            scheduler.scheduleAtFixedRate(removeOldInValidSessionTask, REMOVE_OLD_INVALID_SESSION_INITIAL_DELAY, REMOVE_OLD_INVALID_SESSION_PERIOD, TimeUnit.SECONDS);
        }
    }

    protected CasSessionManager(ConfigurationCache configurationCache)
    {
        this.configurationCache = configurationCache;
    }

    @Override
    public Session createSession(String sessionId)
    {
    	if(LOGGER.isDebugEnabled()){
    		LOGGER.debug("Standard Manager for created session is "+CasSessionManager.class);
    	}
        // Loading first puts the session limit and timeout in place before the parent creates the
        // session.
        loadConfigurationIfNeeded();
        
        return super.createSession(sessionId);
    }

    protected synchronized void loadConfigurationIfNeeded()
    {
        if(configurationLoaded)
        {
            return;
        }
        if(Constants.IS_LOG_MAINTAIN_FOR_ACS){
        	LOGGER.debug("Adding the values in the log files");
        	// The context base name picks which audit peg holds this manager; any other name
        	// registers nothing.
        	if(this.getContext().getBaseName().equals("acs")){
        		AuthenticatorAuditContext.getDefaultContext(). getAuthenticationPegs().setStandMgrForACS(this);
        	}else if(this.getContext().getBaseName().equals("notification")){
        		AuthenticatorAuditContext.getDefaultContext(). getAuthenticationPegs().setStandMgrForNotification(this);
        	}
        }
        try
        {
            // The parent's createSession refuses new sessions once this many are active.
            this.setMaxActiveSessions(this.configurationCache.getMaxConcurrentSessions());
            LOGGER.debug("Maximum Active sessions - " + this.getMaxActiveSessions());
            Context ctx = this.getContext();
            if (ctx != null)
            {
                ctx.setSessionTimeout(this.configurationCache.getApplicationSessionTimeout());
                LOGGER.debug("Context is - " + ctx.getPath());
                LOGGER.debug("Application session timeout in minutes - " + ctx.getSessionTimeout());
            }
            // Reached only when both cache reads succeed; after that the loader returns at once.
            configurationLoaded = true;
            dbErrorFlag = false;
        }
        catch (CommonDataStoreException e)
        {
            LOGGER.error("Cannot read maximum concurrent session,application session timeout configuration - " + e.getMessage());
            if(!dbErrorFlag)
            {
                LOGGER.error("Error accessing the database", e);
                dbErrorFlag = true;
            }
        }
    }
    
    public int getInValidSessionTobeRemoved() {
        return inValidSessionTobeRemoved;
    }

    public void setInValidSessionTobeRemoved(int inValidSessionTobeRemoved) {
        this.inValidSessionTobeRemoved = inValidSessionTobeRemoved;
    }
    
     /**
      * A later call with the same bsid replaces the earlier session id.
      */
     public void addBsidSessionId(String bsid, String sessionId){
         bsidSessionIdMap.put(bsid, sessionId);
     }
     
     public String getBsidSessionId(String bsid){
         return bsidSessionIdMap.get(bsid);
     }
     
    /**
     * A null bsid is ignored, since ConcurrentHashMap does not accept null keys.
     */
    public void removeBsidSessionId(String bsid){
        if(bsid != null){
            LOGGER.info(" BrowserSession CasSession manager remove session bsid " + bsid + " session id " + bsidSessionIdMap.get(bsid)) ;
            bsidSessionIdMap.remove(bsid);
            // sessions is the parent's own session map, logged beside this map for comparison.
            LOGGER.debug(" BrowserSession CasSession sessions size  " + sessions.size() + " bsidSessionIdMap size " + bsidSessionIdMap.size()) ;
        }
    }

    @Override
    protected void destroyInternal() throws LifecycleException
    {
        // Stops the sweep thread before the parent tears down its sessions.
        scheduler.shutdownNow();
        super.destroyInternal();
    }
}
