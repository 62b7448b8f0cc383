package com.jaltatia.cas.usersync;

import com.jaltatia.cas.common.UserSyncResponseStatus;

/**
 * Holds the status of a user sync operation.
 */
public class UserSyncResponse {

  /**
   * Object to hold the status of the User sync operation.
   */
  private UserSyncResponseStatus status;

  /**
   * Returns the User Sync status object.
   * 
   * @return status object for User Sync
   */
  public UserSyncResponseStatus getStatus() {
    // Stays null until setStatus is called, because no default is assigned.
    return status;
  }

  /**
   * Sets the user sync status object.
   * 
   * @param status Instance of the user sync status
   */
  public void setStatus(UserSyncResponseStatus status) {
    this.status = status;
  }

}
