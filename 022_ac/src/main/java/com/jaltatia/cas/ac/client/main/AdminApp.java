package com.jaltatia.cas.ac.client.main;

/**
 * Class to allow checking the authority of the current user.
 */
public final class AdminApp {

  /**
   * Private constructor; this class only has static methods.
   */
  private AdminApp() {
    // Empty
  }

  /**
   * The user's role.
   *
   * @return boolean of authority to do admin stuff.
   */
  public static boolean isAdmin() {
    // The answer depends on the role last stored through MainAppController.setUserRole.
    return MainAppController.isAdmin();
  }

}
