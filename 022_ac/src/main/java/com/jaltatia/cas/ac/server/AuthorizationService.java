/*
 * Role checks for servlet requests, all resting on HttpServletRequest.isUserInRole with the names
 * of the ROLES constants. authorizeOperation is the shared gate that the admin, auditor and
 * security-admin checks call with their allowed roles. The remaining methods test single roles or
 * report the user's roles as text. No per-request state is kept; the only shared values are the
 * logger and a flag read once when the class loads.
 */
package com.jaltatia.cas.ac.server;

import com.jaltatia.cas.ac.common.UnauthorizedOperationException;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import javax.servlet.http.HttpServletRequest;

/**
 * This class validates the logged-in users against the defined roles
 * <ol>
 * <li>Attempts to Do an Admin Role Operation AS an Auditor or other role
 * </ol>
 */
public class AuthorizationService {

  private static final Logger LOGGER = LoggerManager.getLogger(
      AuthorizationService.class.getName());
  /**
   * Boolean.getBoolean is true only when the system property exists and equals "true" ignoring
   * case, so this flag is true unless that property is set to true. It is read once at class load,
   * so later property changes have no effect.
   */
  private static final boolean IS_CERT_MGMT_ENABLED = !Boolean
      .getBoolean("com.jaltatia.cas.oamp.disable.cert.mgmt");

  /*
   * List of roles that are supported
   */
  public enum ROLES {
    /**
     * Constant names double as container role names: neither toString nor name is overridden, so
     * each check passes, for example, "ADMIN" to isUserInRole. Renaming a constant changes the
     * role it matches.
     */
    ADMIN,
    AUDITOR,
    SERVICEADMIN,
    SERVICEMAINTENANCE,
    BACKUPADMIN,
    SECURITYADMIN,
    SERVERTOSERVER
  }

  /**
   * Generic Method to authorize an Operation against specific roles
   * 
   * @param req Http Servlet Request Object
   * @param requiredRole allow role to authorize operation
   * @return boolean login state, true if user of the required role
   * @throws UnauthorizedOperationException if the user has none of the required roles
   */
  public boolean authorizeOperation(HttpServletRequest req, ROLES... requiredRole )
      throws UnauthorizedOperationException {

    // Returns on the first role the user holds. If none matches, including when no roles are
    // passed, the method throws, so it never returns false.
    for (ROLES role : requiredRole) {
      if (req.isUserInRole(role.toString())) {
        return true;
      }
    }

    throw new UnauthorizedOperationException(
        "User is not authorized to perform this action.");
  }

  /**
   * Authorize user for auditor role operation. A user with admin role can also do the auditor
   * operation
   * 
   * @param req Http Servlet Request Object
   * @throws UnauthorizedOperationException
   */
  public void authorizeAuditorOperation(HttpServletRequest req)
      throws UnauthorizedOperationException {
    // SERVICEMAINTENANCE, BACKUPADMIN and SERVERTOSERVER are absent from this list, so users with
    // those roles are refused auditor operations unless they also hold one of these four roles.
    if (!authorizeOperation(req, ROLES.AUDITOR, ROLES.ADMIN, ROLES.SERVICEADMIN,
        ROLES.SECURITYADMIN)) {
      throw new UnauthorizedOperationException(
          "User is not authorized to perform this action.");
    }
  }

  /**
   * Authorize user for admin role operation
   * 
   * @param req Http Servlet Request Object
   * @throws UnauthorizedOperationException
   */
  public void authorizeAdminOperation(HttpServletRequest req)
      throws UnauthorizedOperationException {

    if (!authorizeOperation(req, ROLES.ADMIN, ROLES.SERVICEADMIN, ROLES.SECURITYADMIN)) {
      throw new UnauthorizedOperationException(
          "User is not authorized to perform this action.");
    }
  }

  /**
   * Authorize user for Security Admin role operation
   * 
   * @param req Http Servlet Request Object
   * @throws UnauthorizedOperationException
   */
  public void authorizeSecurityAdminOperation(HttpServletRequest req)
      throws UnauthorizedOperationException {

    // authorizeOperation throws its own exception when neither SECURITYADMIN nor SERVERTOSERVER
    // matches, so the role check decides the outcome before the second condition is evaluated.
    if (!authorizeOperation(req, ROLES.SECURITYADMIN, ROLES.SERVERTOSERVER)
        && !IS_CERT_MGMT_ENABLED) {
      throw new UnauthorizedOperationException(
          "User is not authorized to perform the secure operation.");
    }
  }

  /**
   * Check if Logged in user is an Admin
   *
   * @param req Http Servlet Request Object
   * @return boolean login state, true if user does have admin role
   */
  public boolean isRequestUserAdmin(HttpServletRequest req) {
    return req.isUserInRole(ROLES.ADMIN.toString());
  }

  /**
   * Check if Logged in user is a Service Admin
   *
   * @param req Http Servlet Request Object
   * @return boolean login state, true if user does have service admin role
   */
  public boolean isRequestUserServiceAdmin(HttpServletRequest req) {
    return req.isUserInRole(ROLES.SERVICEADMIN.toString());
  }

  /**
   * Check if Logged in user is a Service Maintenance user
   *
   * @param req Http Servlet Request Object
   * @return boolean login state, true if user does have service maintenance role
   */
  public boolean isRequestUserServiceMaintenance(HttpServletRequest req) {
    return req.isUserInRole(ROLES.SERVICEMAINTENANCE.toString());
  }

  /**
   * Check if Logged in user is an Auditor
   *
   * @param req Http Servlet Request Object
   * @return boolean login state, true if user does have auditor role
   */
  public boolean isRequestUserAuditor(HttpServletRequest req) {
    return req.isUserInRole(ROLES.AUDITOR.toString());
  }

  /**
   * Checks the role of the current logged in user. It is an internal code method so doesn't check
   * if the current user is logged in. <br>
   *
   * @param req Http Servlet Request Object
   * @return the first matching role of ADMIN, SERVICEADMIN, SERVICEMAINTENANCE, AUDITOR,
   *         SECURITYADMIN (null if no such role)
   */
  public String getUsersRole(HttpServletRequest req) {

    String userRole;
    // Checks run in a fixed priority order, so a user holding several roles gets the first match:
    // a user with AUDITOR and SECURITYADMIN is reported as AUDITOR. BACKUPADMIN and SERVERTOSERVER
    // are never returned, so a user with only those roles gets null.
    if (req.isUserInRole(ROLES.ADMIN.toString())) {
      userRole = ROLES.ADMIN.toString();
    } else if (req.isUserInRole(ROLES.SERVICEADMIN.toString())) {
      userRole = ROLES.SERVICEADMIN.toString();
    } else if (req.isUserInRole(ROLES.SERVICEMAINTENANCE.toString())) {
      userRole = ROLES.SERVICEMAINTENANCE.toString();
    } else if (req.isUserInRole(ROLES.AUDITOR.toString())) {
      userRole = ROLES.AUDITOR.toString();
    } else if (req.isUserInRole(ROLES.SECURITYADMIN.toString())) {
      userRole = ROLES.SECURITYADMIN.toString();
    } else {
      userRole = null;
    }

    LOGGER.logBuilderInfo("Returning user role: ", userRole);

    return userRole;
  }

  /**
   * Returns roles assigned to Logged in user.<br>
   * @return as ADMIN,SERVICEADMIN,SERVICEMAINTENANCE,AUDITOR,SECURITYADMIN
   */
  public String getAllUserRoles(HttpServletRequest req) {
    // Every role takes a slot whether held or not, so the result always has four commas: a user
    // with only AUDITOR yields ",,,AUDITOR," and a user with none yields ",,,,". Callers that
    // split it must skip empty entries.
    return String.join(",",
        (req.isUserInRole(ROLES.ADMIN.name())) ? ROLES.ADMIN.name() : "",
        (req.isUserInRole(ROLES.SERVICEADMIN.name())) ? ROLES.SERVICEADMIN.name() : "",
        (req.isUserInRole(ROLES.SERVICEMAINTENANCE.name())) ? ROLES.SERVICEMAINTENANCE.name()
            : "",
        (req.isUserInRole(ROLES.AUDITOR.name())) ? ROLES.AUDITOR.name() : "",
        (req.isUserInRole(ROLES.SECURITYADMIN.name())) ? ROLES.SECURITYADMIN.name() : "");
  }
}
