/*
 * GWT RPC servlet for the login screen that reports the current user, ends sessions, and reads and
 * writes per-user login history in the configuration store obtained from StoresHolder. Instance
 * methods take the user from the current RPC call's request via getThreadLocalRequest and return
 * null or zero when there is none. The static methods take the user name explicitly, so code
 * outside an RPC call can update failed-attempt counts. Store failures are rethrown as
 * CommonServerException, some after being logged.
 */
package com.jaltatia.cas.ac.server;

import com.jaltatia.cas.ac.client.login.LoginService;
import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

public class LoginServiceImpl extends RemoteServiceServlet implements LoginService
{
    private static final Logger LOGGER = LoggerManager.getLogger(LoginServiceImpl.class.getName());
    
    @Override
    public String loggedInUser()
    {
        // getThreadLocalRequest is null outside an RPC call, and getRemoteUser is also null for an
        // unauthenticated request, so callers must handle null either way.
        if (null != getThreadLocalRequest())
        {
            return getThreadLocalRequest().getRemoteUser();
        }
        return null;
    }

    @Override
    public void logoff()
    {
        // getSession() creates a session if none exists, so invalidate always has one to act on.
        // Unlike the getters, this method does not guard against a missing request.
        getThreadLocalRequest().getSession().invalidate();
    }

    @Override
    public void sessionExpired()
    {
        getThreadLocalRequest().getSession().invalidate();
    }

    @Override
    public String getLastSuccessfulLoginAttempt() throws CommonServerException 
    {
        if (null != getThreadLocalRequest())
        {
            return getLastSuccessfulLoginAttemptFromDatabase(getThreadLocalRequest().getRemoteUser());
        }
        return null;
    }
    
    private String getLastSuccessfulLoginAttemptFromDatabase(String remoteUser) throws CommonServerException
    {
        try
        {
            LOGGER.logBuilderFinest("Going to retrieve last successful login date for user ", getThreadLocalRequest().getRemoteUser());
            return StoresHolder.getConfigurationStore().getLastSuccessfulLoginDate(remoteUser);
        }
        catch (CommonDataStoreException e)
        {
            LOGGER.logException(e, "Unable to get last successful login attempt for user ",  remoteUser);
            throw new CommonServerException(e);
        }
    }

    @Override
    public void saveLastSuccessfulLoginAttempt(String lastSuccessfulLoginDate) throws CommonServerException 
    {
        if (null != getThreadLocalRequest())
        {
            try
            {
                LOGGER.logBuilderFinest("Going to save last successful login date ", lastSuccessfulLoginDate,
                        " for user ", getThreadLocalRequest().getRemoteUser());
                StoresHolder.getConfigurationStore().saveLastSuccessfulLoginDate(getThreadLocalRequest().getRemoteUser(), lastSuccessfulLoginDate);
            }
            catch (CommonDataStoreException e)
            {
                LOGGER.logException(e, "Unable to save last successful login attempt for user ", getThreadLocalRequest().getRemoteUser());
                throw new CommonServerException(e);
            }
        }
    }
    
    @Override
    public int getFailedLoginAttempts() throws CommonServerException 
    {
        if (null != getThreadLocalRequest())
        {
            try
            {
                return getFailedLoginAttemptsFromDatabase(getThreadLocalRequest().getRemoteUser());
            }
            catch (CommonDataStoreException e)
            {
                throw new CommonServerException(e);
            }
        }
        // With no current request the count is reported as zero rather than failing.
        return 0;
    }

    public static synchronized void saveFailedLoginAttemptsInDatabase(String actor) throws CommonDataStoreException
    {
        LOGGER.logBuilderFinest("Going to save the failed login attempt of user: ", actor);
        // Read, increment and write: a stored count of 2 is saved as 3. The class-level lock
        // serializes only callers of this method in this class loader.
        // saveSetFailedLoginAttemptsToZero does not take the lock, so a reset can interleave with
        // an increment and be overwritten.
        int initial = getFailedLoginAttemptsFromDatabase(actor);
        LOGGER.logBuilderFinest("Existing failed attempts count: ", initial);

        StoresHolder.getConfigurationStore().saveNumberOfFailedLoginAttempts(actor, initial + 1);
    }	

    public static void saveSetFailedLoginAttemptsToZero(String actor) throws CommonDataStoreException
    {
        LOGGER.logBuilderFinest("Going to Rest Failloginattempt to 0 of user: ", actor);
        StoresHolder.getConfigurationStore().saveSetFailedLoginAttemptsToZero(actor, 0);
    }

    public static int getFailedLoginAttemptsFromDatabase(String actor) throws CommonDataStoreException
    {
        return StoresHolder.getConfigurationStore().getFailedLoginAttempts(actor);
    }
	
    @Override
    public String getContactsConflictedUsersStatus() throws CommonServerException
    {
        try
        {
            // Needs no current request; the result comes straight from the DAO, and store errors
            // are wrapped for the client.
            return StoresHolder.getContactsConflictedUsersStatusDAO().getContactsConflictedUsersStatus();
        }
        catch (CommonDataStoreException e)
        {
            throw new CommonServerException(e);
        }
    }
}
