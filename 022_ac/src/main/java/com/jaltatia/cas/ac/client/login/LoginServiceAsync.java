/*
 * Asynchronous client view of LoginService: each method takes the same arguments plus a callback
 * that receives the result, or Void where nothing is returned.
 */
package com.jaltatia.cas.ac.client.login;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface LoginServiceAsync {
  void loggedInUser(AsyncCallback<String> callback);
  void logoff(AsyncCallback<Void> callback);
  void sessionExpired(AsyncCallback<Void> callback);
  void saveLastSuccessfulLoginAttempt(String lastSuccessfulLoginDate,AsyncCallback<Void> callback);
  void getLastSuccessfulLoginAttempt(AsyncCallback<String> callback);
  /**
   * The int count arrives boxed as an Integer.
   */
  void getFailedLoginAttempts(AsyncCallback<Integer> callback);
  void getContactsConflictedUsersStatus(AsyncCallback<String> callback);
}
