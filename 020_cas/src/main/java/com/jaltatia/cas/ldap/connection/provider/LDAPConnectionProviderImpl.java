/*
 * Hands out directory contexts built from one fixed environment table, while a counting semaphore
 * caps how many are out at once across all threads that share an instance. getConnection takes a
 * permit, waiting up to a timeout, before building an InitialDirContext, and gives the permit back
 * if the build fails. releaseConnection and retryConnection close a context and return a permit,
 * and resetConnection chains release then get. Each successful getConnection must be paired with
 * one release, reset or retry, or its permit stays taken.
 */
package com.jaltatia.cas.ldap.connection.provider;

import com.jaltatia.cas.audit.context.AuthenticatorAuditContext;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.ldap.connection.LDAPConnectionProvider;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Hashtable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * The ldap connection provider implementation provides jndi ldap connections.
 */
public class LDAPConnectionProviderImpl implements LDAPConnectionProvider {

  private static final Logger LOGGER = LoggerManager.getLogger(LDAPConnectionProviderImpl.class
      .getName());
  /**
   * Wait for a permit, in seconds, read from a system property with a default of 10.
   */
  private static final int TIME_OUT = Integer.getInteger(
      "com.jaltatia.cas.ldap.connection.provider.timeout", 10);
  /**
   * Permit count, read from a system property with a default of 150; it also sets the warning and
   * release thresholds below.
   */
  private static final int LDAP_POOL_MAXSIZE = Integer.getInteger(
      "com.sun.jndi.ldap.connect.pool.maxsize", 150);

  private final Semaphore semaphore = new Semaphore(LDAP_POOL_MAXSIZE);

  private final Hashtable env;

  /**
   * Constructor for the LDAP Connection Provider Implementation sets the
   * environment.
   * 
   * @param env
   *          Hashtable for connecting to the LDAP server
   */
  public LDAPConnectionProviderImpl(Hashtable env) {
    this.env = env;
  }

  /**
   * Gets an LDAP connection {@link javax.naming.directory.DirContext}.
   * 
   * @return the LDAP connection to the LDP server
   */
  @Override
  public DirContext getConnection() {
    LOGGER.fine("Acquiring ldap connection...");
    boolean success = false;
    try {
      // Warns once fewer than half the permits are left: with 150, availablePermits below 75, so
      // 74 or fewer.
      if (semaphore.availablePermits() < LDAP_POOL_MAXSIZE/2) {
        LOGGER.warn("Limited number of connections remaining are " + semaphore.availablePermits());
      } else {
        LOGGER.fine("The number of connections remaining are " + semaphore.availablePermits());
      }
      // success records whether a permit is held, so the catch below releases only a permit this
      // call actually took.
      success = semaphore.tryAcquire(TIME_OUT, TimeUnit.SECONDS);
      if (!success) {
        RuntimeException e = new RuntimeException(
            "Unable to get the ldap connection from provider and connections remaining are "
                + semaphore.availablePermits());
        LOGGER.logException(e, new Object[]{"error in getting connectons", e});
        // This exception is caught by the catch below and rewrapped as IllegalStateException;
        // success is false there, so nothing is released.
        throw e;
      }
      if (Constants.IS_LOG_MAINTAIN_FOR_ACS) {
        // Pegs the number of permits still free, not the number in use.
        AuthenticatorAuditContext.getDefaultContext().getAuthenticationPegs()
                  .pegLdapActiveConnections(semaphore.availablePermits());
      }

      return new InitialDirContext(env);
    } catch (Exception e) {
      if (success) {
        semaphore.release();
      }
      LOGGER.logException(e, new Object[]{"error in getting LDAP connections ", e});
      throw new IllegalStateException("Unable to get the ldap connection from provider", e);
    }

  }

  /**
   * Release the LDAP connection.
   * 
   * @param context
   *          which will be released .
   **/
  @Override
  public void releaseConnection(DirContext context) {
    try {
      LOGGER.fine("Releasing ldap connection...");
      if (context != null) {
        context.close();
      }
    } catch (NamingException e) {
      throw new IllegalStateException("Unable to close the ldap connection from provider", e);
    } finally {
      // Runs even when close fails, and the check keeps the permit count from rising above
      // LDAP_POOL_MAXSIZE.
      if (semaphore.availablePermits() < LDAP_POOL_MAXSIZE) {
        semaphore.release();
        LOGGER.fine("Number of connections remaining after release are "
            + semaphore.availablePermits());
      }
    }
  }

  /**
   * Gets a new LDAP connection {@link javax.naming.directory.DirContext}.
   * after releasing the existing connection
   * 
   * @return the LDAP connection to the LDP server
   */
  @Override
  public DirContext resetConnection(DirContext context) {
    // Releasing first frees a permit, so the new acquire does not wait on the permit the old
    // context held.
    releaseConnection(context);
    return (getConnection());
  }

  /**
   * Gets a new LDAP connection {@link javax.naming.directory.DirContext}.
   * after closing the existing connection
   * 
   * @return the LDAP connection to the LDP server
   */
  @Override
  public DirContext retryConnection(DirContext context) {
    // Same close and permit return as releaseConnection, but logged at info and without the
    // remaining-count message.
    try {
      LOGGER.info("Retrying LDAP connection");
      if (context != null) {
        context.close();
      }
    } catch (NamingException e) {
      throw new IllegalStateException("Unable to close the ldap connection from provider", e);
    } finally {
      if (semaphore.availablePermits() < LDAP_POOL_MAXSIZE) {
        semaphore.release();
      }
    }
    return (getConnection());
  }

}
