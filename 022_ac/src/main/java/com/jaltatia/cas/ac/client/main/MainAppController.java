package com.jaltatia.cas.ac.client.main;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.Cache;
import com.jaltatia.cas.ac.client.CacheImpl;
import com.jaltatia.cas.ac.client.components.view.notification.ErrorNotificationMessage;
import com.jaltatia.cas.ac.client.components.view.notification.InfoNotificationMessage;
import com.jaltatia.cas.ac.client.components.view.notification.NotificationMessage;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HasWidgets;

import java.util.logging.Logger;

/**
 * The Main Application Controller.
 *
 * It is responsible for such things as managing the navigation, containing the singleton EventBus, navigation, and the
 * global cache
 *
 * The History token determines the screen that is displayed by the application.
 *
 *
 */
public final class MainAppController implements ValueChangeHandler<String> {
  /**
   * The logger for logging messages from the MainAppController class.
   */
  private static final Logger LOGGER = Logger.getLogger(MainAppController.class.getName());
  /**
   * Constant for the login screen token.
   */
  public static final String LOGIN_SCREEN = "login";
  /**
   * Constant for the main screen token.
   */
  public static final String MAIN_SCREEN = "main";

  /**
   * The handler manager, which acts as the event bus.
   */
  private final HandlerManager eventBus = new HandlerManager(null);

  /**
   * The container for the main application.
   */
  private HasWidgets container;

  /**
   * The main application presenter.
   */
  private MainPresenter mainPresenter;

  /**
   * The name of the application. Version Info.
   */
  private static String appName = AdminCoreMessages.INSTANCE.applicationName();
  /**
   * The version of the application.  Version Info.
   */
  private static String appVersion = AdminCoreMessages.INSTANCE.applicationVersion();

  /**
   * The year of the application.
   */
  private static String appYear;

  /**
   * The user's role.
   */
  private static String role;

  /**
   * All of the roles authorized to the current user.
   */
  private static String roles;
  /**
   * The ui cache.
   */
  private static Cache uiCache;

  /**
   * The instance of the this MainAppController object.
   */
  private static MainAppController myInstance = new MainAppController();

  /**
   * True if Cert Mgmt is enabled.
   */
  private static boolean certMgmrEnabled;

  /**
   * True if openLdap conflict checks are needed.
   */
  private static boolean checkOpenLdap;

  /**
   * True if OAuth is enabled.
   */
  private static boolean oAuthEnabled;

  /**
   * True if the UI is decoupled from Aura.
   */

  private static boolean auraDecoupled;

  /**
   * Flag to hide all the Spaces Calling settings and configuration
   */
  private static boolean hideSpacesCalling;

  /**
   * Private constructor to bind various events for the main application.
   */
  private MainAppController() {
    // myInstance is built when the class loads, so this registers the history and window closing
    // handlers once per page.
    bind();
  }

  /**
   * Get the cache singleton.
   *
   * @return Cache.
   */
  public static Cache getCache() {
    // Created on first use and then kept. handleBrowserRefresh empties this cache but does not
    // replace it.
    if (uiCache == null) {
      uiCache = new CacheImpl();
    }
    return uiCache;
  }

  /**
   * Method to specify the token for the screen to display.
   *
   * @param token String.
   */
  public static void showScreen(String token) {
    // The container comes from go(), so go must run before this. Otherwise the presenter is handed
    // a null container on first display.
    myInstance.displayScreen(token);
  }

  /**
   * Sets the application name.
   *
   * @param name String.
   */
  public static void setApplicationName(String name) {
    // Overrides the localized default read when the class loads. displayScreen passes this name to
    // the presenter, so set it before the first screen is shown.
    appName = name;
  }

  /**
   * Gets the application name.
   *
   * @return String.
   */
  public static String getApplicationName() {
    return appName;
  }

  /**
   * Sets the flag for checking if there are openLdap conflicts.
   *
   * @param enabled boolean
   */
  public static void checkIfOpenLdap(boolean enabled) {
    // Only stores the flag. hasOpenLdap reads it back.
    checkOpenLdap = enabled;
  }

  /**
   * Gets the flag for checking if we need to do openLdap conflict checks for
   * renaming the user or updating the user.
   *
   * @return boolean.
   */
  public static boolean hasOpenLdap() {
    return checkOpenLdap;
  }

  /**
   * Sets the application version.
   *
   * @param version String.
   */
  public static void setApplicationVersion(String version) {
    appVersion = version;
  }

  /**
   * Gets the application version.
   *
   * @return String.
   */
  public static String getApplicationVersion() {
    return appVersion;
  }

  /**
   * Sets the application year.
   *
   * @param year String.
   */
  public static void setApplicationYear(String year) {
    appYear = year;
  }

  /**
   * Gets the application year.
   *
   * @return String.
   */
  public static String getApplicationYear() {
    return appYear;
  }

  /**
   * Sets the user's role.
   *
   * @param userRole String.
   */
  public static void setUserRole(String userRole) {
    role = userRole;
  }

  /**
   * Gets the user's role.
   *
   * @return String.
   */
  public static String getUserRole() {
    return role;
  }

  /**
   * True if cert mgmt in enabled.
   *
   * @param enabled boolean
   */
  public static void setCertMgmtEnabled(boolean enabled) {
    certMgmrEnabled = enabled;
  }

  /**
   * True if cert mgmt in enabled.
   *
   * @return boolean
   */
  public static boolean isCertMgmtEnabled() {
    return certMgmrEnabled;
  }

  /**
   * @param enabled boolean
   */
  public static void setOAuthEnabled(boolean enabled) {
    oAuthEnabled = enabled;
  }

  /**
   * @return boolean
   */
  public static boolean isOAuthEnabled() {
    return oAuthEnabled;
  }

  /**
   * @return boolean - true if Spaces Calling is to be hidden
   */
  public static boolean isHideSpacesCalling() {
    return hideSpacesCalling;
  }

  /**
   * @param enabled boolean
   */
  public static void setHideSpacesCalling(boolean enabled) {
    hideSpacesCalling = enabled;
  }

  /**
   * @return boolean
   */
  public static boolean isAuraDecoupled() {
    return auraDecoupled;
  }

  /**
   * @param decoupled boolean
   */
  public static void setAuraDecoupled(boolean decoupled) {
    auraDecoupled = decoupled;
  }

  /**
   * Handle a normal browser refresh.  Resets the cache, and creates a new history item for the current token.
   */
  public void handleBrowserRefresh() {
    // Drops cached presenters, views and models, so each later displayScreen builds them again.
    getCache().clear();
    History.newItem(History.getToken());
  }

  /**
   * Bind various necessary event handlers to the MainAppController.
   */
  private void bind() {
    // Every history token change reaches onValueChange and then displayScreen.
    History.addValueChangeHandler(this);
    Window.addWindowClosingHandler(new Window.ClosingHandler() {

      public void onWindowClosing(Window.ClosingEvent event) {

        // doLogOff sets loggingOff and runs browserLeaving itself before reloading. This check
        // keeps the presenters from being cleaned up a second time while the page unloads.
        if (mainPresenter != null && !mainPresenter.isLoggingOff()) {
          mainPresenter.browserLeaving();
        }
      }
    });
  }

  /**
   * Display the widget associated with this token (screen).
   *
   * @param token String.
   */
  private void displayScreen(String token) {

    LOGGER.info("DISPLAY SCREEN : " + token);

    // A null token is ignored and the current screen stays.
    if (token != null) {
      if (token.equals(MAIN_SCREEN)) {
        // The presenter is created once. go loads the navigation and moves to its default item.
        if (mainPresenter == null) {
          mainPresenter = new MainPresenter(eventBus, new MainView());
        }
        mainPresenter.go(container, getApplicationName());
      } else {
        // First token other than MAIN_SCREEN, as when the page is reloaded on a screen token.
        // refreshGo loads the navigation and then moves to that token.
        if (mainPresenter == null) {
          mainPresenter = new MainPresenter(eventBus, new MainView());
          mainPresenter.refreshGo(container, token, getApplicationName());
        } else {
          // After the first display, tokens only swap the screen inside the existing presenter.
          mainPresenter.displayScreen(token);
        }
      }
    }
  }

  /**
   * Displays the screen for the new history token.
   *
   * @param event ValueChangeEvent
   */
  public void onValueChange(ValueChangeEvent<String> event) {
    displayScreen(event.getValue());
  }

  /**
   * Go method which handles History when the main application selects a screen.
   *
   * If there is no history token, it sets it to MAIN_SCREEN
   *
   * @param widgets HasWidgets
   */
  public void go(HasWidgets widgets) {
    container = widgets;
    // An empty token becomes MAIN_SCREEN. Any other token is replayed, so the screen named in the
    // URL is shown.
    if ("".equals(History.getToken())) {
      History.newItem(MAIN_SCREEN);
    } else {
      History.fireCurrentHistoryState();
    }
  }

  /**
   * Add an error Notification to the main presenter.
   *
   * @param id String id of the error Notification.
   * @param errorMsg String.
   * @param persist boolean - whether the alert should persist or not.
   */
  public void addErrorNotification(String id, String errorMsg, boolean persist) {
    // Needs mainPresenter, which exists only after the first displayScreen. Calling this earlier
    // throws NullPointerException. The same holds for the other notification methods and
    // getServerLogLocation.
    mainPresenter.setNotification(new ErrorNotificationMessage(id, errorMsg, persist));
  }

  /**
   * Add an Info Notification to the main presenter.
   *
   * @param id  String id of the Information Notification.
   * @param msg String.
   * @param persist boolean - whether the alert should persist or not.
   * @param clickable boolean - whether the alert message is a click-able hyperlink or not.
   */
  public void addInfoNotification(String id, String msg, boolean persist, boolean clickable) {
    mainPresenter.setNotification(new InfoNotificationMessage(id, msg, persist, clickable));
  }

  /**
   * Add a customized {@link NotificationMessage} to the main presenter.
   *
   * @param msg Customized Notification.
   */
  public void addNotificationMessage(NotificationMessage msg) {
    mainPresenter.setNotification(msg);
  }

  /**
   * Removes an Alert or Notification with the given ID from the notification bar.
   *
   * @param id String id of the alert or notification to remove.
   */
  public void clearNotification(String id) {
    mainPresenter.clearNotification(id);
  }

  /**
   * Returns the local EventBus.
   *
   * @return HandlerManager
   */
  public HandlerManager getEventBus() {
    return eventBus;
  }

  /**
   * @return a singleton instance of the MainAppController.
   */
  public static MainAppController getInstance() {
    return myInstance;
  }

  /*
   *  Returns the full path to the Server Log File (including file name).
   */
  public String getServerLogLocation() {
    // Null until the server log location call succeeds, and it stays null if that call fails.
    return mainPresenter.getServerLogLocation();
  }


  /**
   * The user's role.
   *
   * @return boolean of authority to do admin stuff.
   */
  public static boolean isAdmin() {
    // Case-insensitive match against the localized admin and service admin role names. A null role
    // gives false, since equalsIgnoreCase(null) returns false.
    return AdminCoreMessages.INSTANCE.userRoleAdmin().equalsIgnoreCase(getUserRole()) ||
        AdminCoreMessages.INSTANCE.userRoleServiceAdmin().equalsIgnoreCase(getUserRole());
  }

  /**
   * Indicates whether the current user is an auditor (rather than an admin).
   *
   * @return boolean
   */
  public static boolean isAuditor() {
    return AdminCoreMessages.INSTANCE.userRoleAuditor().equalsIgnoreCase(getUserRole());
  }

  /**
   * Indicates whether the current user has Security Administrator rights.
   *
   * @return boolean
   */
  public static boolean isSecurityAdmin() {
    // loop through all roles returned in the roles list and check for our role of interest
    String userRoles = getAllUserRoles();
    if (userRoles != null) {
      // Roles are split on commas without trimming, and the match is case-sensitive.
      // "ADMIN,SECURITYADMIN" gives true, but "ADMIN, SECURITYADMIN" gives false because of the
      // leading space.
      String[] rolelist = userRoles.split(",");
      for (String role : rolelist) {
        if ("SECURITYADMIN".equals(role)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Sets all of the roles authorized to the current user.
   *
   * @param userRoles String
   */
  public synchronized static void setAllUserRoles(String userRoles) {
    MainAppController.roles = userRoles;
  }

  /**
   * Returns all of the roles authorized to the current user.
   *
   * @return String.
   */
  public static String getAllUserRoles() {
    return roles;
  }
}
