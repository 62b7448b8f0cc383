package com.jaltatia.cas.ac.client.login;

import com.jaltatia.cas.ac.common.CommonServerException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * GWT binds this service to the servlet path "Login" under the module base URL. Every method here
 * needs a matching method in LoginServiceAsync with an AsyncCallback added last, or the client
 * proxy cannot be generated.
 */
@RemoteServiceRelativePath("Login")
public interface LoginService extends RemoteService {

  /**
   * Returns the name of the current logged in user.
   *
   */
  String loggedInUser();

  /**
   * Log out the current user.
   *
   */
  void logoff();

  /**
   * Called by the client to inform that the session has expired.
   *
   */
  void sessionExpired();


  /**
   * Saves the last Successful Login Attempt of the user.
   *
   * @param lastSuccessfulLoginDate String.
   * @throws CommonServerException
   */
  void saveLastSuccessfulLoginAttempt(String lastSuccessfulLoginDate) throws CommonServerException;

    /**
     * Returns the last Successful Login Attempt of the user.
     * @return String.
     * @throws CommonServerException
     */
  String getLastSuccessfulLoginAttempt() throws CommonServerException;

    /**
     * Returns the number of Failed Login Attempts of the user.
     * @return int.
     * @throws CommonServerException
     */
  int getFailedLoginAttempts() throws CommonServerException;

  /**
   * Returns the status of the conflicted users from contacts service.
     * @return String.
     * @throws CommonServerException
   * */
  String getContactsConflictedUsersStatus() throws CommonServerException;
}
