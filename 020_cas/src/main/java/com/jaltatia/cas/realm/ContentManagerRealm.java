package com.jaltatia.cas.realm;

import java.security.Principal;
import java.util.Arrays;

import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;

/**
 * This Realm is associated with CASContainer Notification app generated unique user for
 * Content Manager connections
 *
 */
public class ContentManagerRealm extends RealmBase
{
  private static final String REALM_NAME = "ContentManagerNotification";
  private static final String CM_NOTIFICATION_SUBSCRIBER = "CMNotificationSubscriber";

  private String password;

  /**
   * @param password - the CMNotificationSubscriber password (realm attribute), in the form of the realm's
   *          CredentialHandler
   */
  public void setPassword(final String password) {
    this.password = password;
  }

  protected String getName() {
    return REALM_NAME;
  }

  @Override
  protected String getPassword(final String username) {
    return CM_NOTIFICATION_SUBSCRIBER.equals(username) ? password : null;
  }

  @Override
  protected Principal getPrincipal(final String username) {
    return new GenericPrincipal(username, null, Arrays.asList("SERVER", "SERVERTOSERVER"));
  }

  /**
   * Authenticate the user and return user Principal
   *
   * @param username - selective for CMNotificationSubscriber from Users realm
   * @param credentials - checked against the configured password
   *
   * @return Principal Corresponding to CMNotificationSubscriber with defined roles
   */
  @Override
  public Principal authenticate(final String username, final String credentials) {
    return (CM_NOTIFICATION_SUBSCRIBER.equals(username)) ? super.authenticate(username, credentials) : null;
  }
}
