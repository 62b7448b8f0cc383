/*
 * Realm for guest logins: any user name that starts with Constants.GUEST_AUTH is accepted whatever
 * the password. The prefix is stripped to form the principal name, which gets only the GUEST role.
 * Names without the prefix, and null, give null.
 */
package com.jaltatia.cas.realm;

import com.jaltatia.cas.common.Constants;

import java.security.Principal;
import java.util.Arrays;

import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * This class implement local realm for Guest Users
 *
 */
public class GuestUserRealm extends RealmBase {

  /**
   * Logger instance
   */
  private static final Log LOGGER = LogFactory.getLog(GuestUserRealm.class);

  /**
   * The fixed realm name
   */
  private static final String REALM_NAME = "CASGuestUser";

  protected String getName() {
    return REALM_NAME;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getPassword(final String username) {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Principal getPrincipal(final String username) {
    return new GenericPrincipal(username, null, Arrays.asList("GUEST"));
  }

  /**
   *
   * @param username - provided username from Login Page
   * @param password - provided password from Login Page
   */
  @Override
  public Principal authenticate(final String username, final String password) {

    if (!isGuestUser(username)) {
      // The level check skips building the concatenated message when debug logging is off.
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(username + " is not a Guest User");
      }
      return null;
    }
    // Drops the first GUEST_AUTH.length() characters, leaving the rest as the guest name. A name
    // that is exactly the prefix yields an empty principal name.
    final String guestName = username.substring(Constants.GUEST_AUTH.length());
    return getPrincipal(guestName);
  }

  /**
   * Returns false for null, so authenticate never calls substring on a null name.
   */
  protected static boolean isGuestUser(final String username) {
    return (username != null) && username.startsWith(Constants.GUEST_AUTH);
  }
}
