/*
 * Tomcat session manager for the admin context. On the first session creation it reads the admin
 * session timeout from the configuration cache and sets it on its context, then hands creation to
 * StandardManager. If the read fails, the loaded flag stays unset, so each later createSession
 * call retries until one read succeeds.
 */
package com.jaltatia.cas.session;

import com.jaltatia.cas.audit.context.AuthenticatorAuditContext;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import org.apache.catalina.Context;
import org.apache.catalina.Session;
import org.apache.catalina.session.StandardManager;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class AdminSessionManager extends StandardManager
{
    private static final Log LOGGER = LogFactory.getLog(AdminSessionManager.class);

    /**
     * Stays false until a read succeeds, and is only touched inside the synchronized loader.
     */
    private boolean configurationLoaded;

    private final ConfigurationCache configurationCache;

    // Set after the first database error so that its stack trace is logged only once.
    private boolean dbErrorFlag;

    public AdminSessionManager()
    {
        // The default constructor takes the cache shared through StoresHolder; the protected one
        // lets a cache be passed in directly.
        this(StoresHolder.getConfigurationCache());
    }

    protected AdminSessionManager(ConfigurationCache configurationCache)
    {
        this.configurationCache = configurationCache;
    }

    @Override
    public Session createSession(String sessionId)
    {
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("Standard Manager for created session is "+AdminSessionManager.class);
        }
        // Configuration is applied before the parent creates the session, so even the first
        // session gets the configured timeout.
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
            // Only the manager whose context base name is "admin" is registered with the audit
            // pegs.
            if(this.getContext().getBaseName().equals("admin")){
                AuthenticatorAuditContext.getDefaultContext(). getAuthenticationPegs().setStandMgrForAdmin(this);
            }
        }
        try
        {
            Context ctx = this.getContext();
            if (ctx != null)
            {
                // With no context attached, nothing is applied, but the configuration still counts
                // as loaded.
                ctx.setSessionTimeout(this.configurationCache.getAdminSessionTimeout());
                LOGGER.debug("Context is - " + ctx.getPath());
                LOGGER.debug("Admin session timeout in minutes - " + ctx.getSessionTimeout());
            }
            configurationLoaded = true;
            dbErrorFlag = false;
        }
        catch (CommonDataStoreException e)
        {
            LOGGER.error("Cannot read admin session timeout configuration - " + e.getMessage());
            if(!dbErrorFlag)
            {
                LOGGER.error("Error accessing the database", e);
                dbErrorFlag = true;
            }
        }
    }
}
