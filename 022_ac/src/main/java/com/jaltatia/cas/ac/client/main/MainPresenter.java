package com.jaltatia.cas.ac.client.main;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.Cache;
import com.jaltatia.cas.ac.client.GeneralResources;
import com.jaltatia.cas.ac.client.components.view.DisabledWidgetPanel;
import com.jaltatia.cas.ac.client.components.view.notification.NotificationMessage;
import com.jaltatia.cas.ac.client.event.BusyEvent;
import com.jaltatia.cas.ac.client.event.BusyEventHandler;
import com.jaltatia.cas.ac.client.event.CriticalServerErrorEvent;
import com.jaltatia.cas.ac.client.event.CriticalServerErrorEventHandler;
import com.jaltatia.cas.ac.client.event.LogoffEvent;
import com.jaltatia.cas.ac.client.event.LogoffEventHandler;
import com.jaltatia.cas.ac.client.event.NavEvent;
import com.jaltatia.cas.ac.client.event.NavEventHandler;
import com.jaltatia.cas.ac.client.event.StatusEvent;
import com.jaltatia.cas.ac.client.event.StatusEventHandler;
import com.jaltatia.cas.ac.client.login.LoginService;
import com.jaltatia.cas.ac.client.login.LoginServiceAsync;
import com.jaltatia.cas.ac.client.nav.NavigationDataIF;
import com.jaltatia.cas.ac.client.nav.NavigationItem;
import com.jaltatia.cas.ac.client.nav.PresenterData;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.ReflectionService;
import com.jaltatia.cas.ac.client.server.fault.ServerFaultService;
import com.jaltatia.cas.ac.client.server.fault.ServerFaultServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * MainPresenter
 *
 * This is the Main Application Presenter, which provides much of the logic for the entire application.
 * Its primary responsibility is to handle the navigation and view loading interaction. The presenters and views
 * are created from the navigation data and kept in the MainAppController cache. This object acts as the parent
 * widget of the application.
 * The primary method for actual loading the presenter and its corresponding view is displayScreen.
 *
 * The MainPresenter is bound in various ways. It has a reference to the EventBus. It accepts
 * StatusEvents and BusyEvents and does the necessary actions tied to them.
 *
 * The Display (the actual widget to display and the interface describing it) is provided in the constructor. This is
 * the only way the display can be referenced and so the MainPresenter only knows as much as the interface provided.
 * This keeps this object properly decoupled in of itself to decoupling the display.
 *
 * Since this is the main application, it is also responsible for logging off the user.
 *
 */

public class MainPresenter {
  /**
   * The Logger for the MainPresenter class.
   */
  private static final Logger LOGGER = Logger.getLogger(MainAppController.class.getName());
  /**
   * The current navigation item.
   */
  private String currentItem = null;
  /**
   * The current presenter.
   */
  private Presenter currentPresenter = null;
  /**
   * A reference to the LoginService.
   */
  private final LoginServiceAsync loginService = GWT.create(LoginService.class);
  /**
   * A reference to the ServerFaultService.
   */
  private final ServerFaultServiceAsync serverFaultService = GWT.create(ServerFaultService.class);
  /**
   * The information for each screen.
   */
  private final Map<String, PresenterData> screens = new HashMap<String, PresenterData>();
  /**
   * A reference to the EventBus.
   */
  private HandlerManager eventBus;
  /**
   * False by default. Set on the case of logoff.
   */
  private boolean loggingOff = false;
  /**
   * Indicates whether the server is healthy.
   */
  private boolean serverHealthy = true;
  /**
   * The path for the Server Log file.
   */
  private String pathForServerLog = null;
  /**
   * The view to be displayed in the parent App UI.
   */
  private Display display;

  /**
   * The flag that tracks if the widget has been initialized.
   */
  private boolean initialized = false;

  /**
   * The Display behavior for the MainPresenter.
   */
  public interface Display {

    /**
     * Sets the event bus for this display object.
     *
     * @param eventBus Object
     */
    void setEventBus(HandlerManager eventBus);

    /**
     * Sets the selected Navigation item.
     *
     * @param selection String.
     */
    void setSelection(String selection);

    /**
     * Returns the currently selected Navigation item.
     *
     * @return String.
     */
    String getSelection();

    /**
     * Bind the Navigation Event inside the view.
     */
    void bindNavEvent();

    /**
     * Returns the main display.
     *
     * @return Panel.
     */
    Panel getMainDisplay();

    /**
     * Converts this display to a Widget.
     * @return Widget.
     */
    Widget asWidget();

    /**
     * Adds this widget to the center of the display.
     *
     * @param widget Widget.
     */
    void addCenter(Widget widget);

    /**
     * Clears the navigation panel.
     */
    void clearNav();

    /**
     * Adds a navigation item to the panel.
     *
     * @param item TreeItem
     */
    void addNavItem(TreeItem item);

    /**
     * Returns the button for logging off the application.
     *
     * @return HasClickHandlers.
     */
    HasClickHandlers getLogoffButton();

    /**
     * Returns the button for obtaining the about window.
     *
     * @return HasClickHandlers.
     */
    HasClickHandlers getAboutButton();

    /**
     * Launch the about window.
     */
    void launchAboutWindow();

    /**
     * Gets the status.
     * @return Label.
     */
    Label getStatus();

    /**
     * Displays the Please Wait message.
     *
     * @param state boolean
     */
    void showPleaseWait(boolean state);

    /**
     * Add a Notification to this display.
     *
     * @param msg NotificationMessage.
     */
    void addNotification(NotificationMessage msg);

    /**
     * Removes a NotificationMessage from the notification bar.
     *
     * @param msg String - the ID of the notification to be removed.
     */
    void clearNotification(String msg);

    /**
     * Sets the header options for this display.
     */
    void setHeaderOptions();
  }

  /**
   * Constructor initialized by the client.
   *
   * @param eb HandlerManager
   * @param view Display
   */
  public MainPresenter(HandlerManager eb, Display view) {
    this.eventBus = eb;
    this.display = view;

    // The view gets the bus before bind runs, so the NavEvents it fires reach the handlers that
    // bind registers.
    display.setEventBus(eventBus);
  }

  /**
   * Sets the display (view) for this Presenter.
   *
   * @param view Object
   */
  public void setView(Object view) {
    // Anything other than a Display throws ClassCastException. Handlers already registered by bind
    // stay on the view and bus that were current when bind ran.
    this.display = (Display) view;
  }

  /**
   * Sets the event bus for this Presenter.
   *
   * @param eb HandlerManager
   */
  public void setEventBus(HandlerManager eb) {
    this.eventBus = eb;
  }

  /**
   * Returns the logging off flag.
   *
   * @return boolean.
   */
  public boolean isLoggingOff() {
    return loggingOff;
  }

  /**
   * Binds the necessary handlers for accepting various events.
   */
  public void bind() {
    // initView calls bind on every go and refreshGo. Without this guard each handler would be
    // registered again, and one event would run it several times, for example several logoff
    // calls.
    if (initialized) {
      //Already initialized.  Nothing to do.
      return;
    }
    display.bindNavEvent();

    display.getLogoffButton().addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        // Logoff goes through the bus, so any code firing LogoffEvent gets the same okToleave
        // check.
        eventBus.fireEvent(new LogoffEvent());
      }
    });

    eventBus.addHandler(LogoffEvent.TYPE, new LogoffEventHandler() {

      @Override
      public void onLogoff(LogoffEvent event) {
        logoffUser();
      }

    });

    eventBus.addHandler(NavEvent.TYPE, new NavEventHandler() {

      @Override
      public void onNavClick(NavEvent event) {
        handleNavClick(event.getSelectedItem());
      }

    });

    eventBus.addHandler(StatusEvent.TYPE, new StatusEventHandler() {

      @Override
      public void onStatus(StatusEvent event) {
        handleStatus(event.getStatusMsg(), event.getStatusMsgStyle());
      }

    });

    eventBus.addHandler(BusyEvent.TYPE, new BusyEventHandler() {

      @Override
      public void onBusy(BusyEvent event) {
        handleBusy(event.getState());
      }

    });

    eventBus.addHandler(CriticalServerErrorEvent.TYPE, new CriticalServerErrorEventHandler() {

      @Override
      public void onCriticalServerErrorEvent(CriticalServerErrorEvent event) {
        handleCriticalServerError(event.getClusterActivity());

      }

    });

    display.getAboutButton().addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
         launchAboutWindow();
      }
    });

    // Fetched once per presenter and asynchronously. A failure leaves the path null with no
    // message.
    retrieveServerLogLocation();
    initialized = true;
  }

  /*
   *  Retrieve the full path to the Server Log File (including file name)
   */
  private void retrieveServerLogLocation() {
    serverFaultService.serverLogLocation(new AsyncCallback<String>() {
      public void onFailure(Throwable caught) {
      }
      public void onSuccess(String result) {
        pathForServerLog = result;
      }
    });
  }

  /**
   * Handles the notification that a critical server error has either occurred/or been cleared.
   *
   * @param healthy True  - If the server is healthy; otherwise False
   */
  private void handleCriticalServerError(boolean healthy) {

    /* Display a message to the user so that they know that the operation could not be executed. */
    if (!healthy) {
      // The text is set on every unhealthy report, even when the state has not changed.
      display.getStatus().setText("Critical Server Error");
    }

    /* Update the status.  If a state transition has occured then the
       current view of the UI must be updated. */
    if (serverHealthy != healthy){
      serverHealthy = healthy;
      LOGGER.info("Service health status: " + (healthy?"Healthy":"Critical Error"));
      // refresh screen to reflect disabled widget panes when server is unhealthy
      MainAppController.showScreen(History.getToken());
    }
  }

  /**
   * Handles a navigation click by creating a new history item for the itemId.
   *
   * @param itemId Object
   */
  protected void handleNavClick(Object itemId) {
    if (itemId != null) {
      // Only changes history. The screen itself changes through onValueChange, which does not fire
      // when the token equals the current one.
      History.newItem(itemId.toString());
    }
  }

  /**
   * Initializes the view for this object by binding the necessary events, and adding the view to the container.
   *
   * @param widgets HasWidgets
   */
  private void initView(HasWidgets widgets) {
    bind();

    // The container is emptied first, so a repeated go replaces the view instead of adding a
    // second copy.
    widgets.clear();
    widgets.add(display.asWidget());
  }

  /**
   * Load the view into the container and retrieve local views.
   *
   * @param widgets HasWidgets
   * @param appName String.
   */
  public void go(HasWidgets widgets, String appName) {
    initView(widgets);
    getTreeData(null, appName);
  }

  /**
   * Load the view into the container and retrieve the views to be added.
   *
   * @param widgets HasWidgets
   * @param refreshScreen String.
   * @param appName String.
   */
  public void refreshGo(HasWidgets widgets, String refreshScreen, String appName) {
    initView(widgets);
    getTreeData(refreshScreen, appName);
  }

  /**
   * Gets the Navigation Data from the Navigation assigned to the specific application.
   *
   * @param defaultScreen  String.
   * @param appName String.
   */
  private void getTreeData(final String defaultScreen, String appName) {

    // GWT.create selects the navigation implementation through deferred binding when the module is
    // compiled.
    NavigationDataIF navService = GWT.create(NavigationDataIF.class);

    if (navService != null) {
      //Load navigation
      loadNavigation(navService.getNavigationList());

      String defaultNav = navService.getDefaultItem();

      if (defaultScreen != null) {
          // This is to force firing of onValueChange since
          // URL using the same token will not fire it!
          History.newItem("", false);
          History.newItem(defaultScreen);
      } else {
        // The default item is used only when no screen was requested.
        if (defaultNav != null) {
          History.newItem(defaultNav);
        }
      }
    }
  }

  /**
   * This loads the Navigation Tree and sets the presenters referenced in the Navigation object.
   *
   * @param navList List(NavigationItem)
   */
  private void loadNavigation(List<NavigationItem> navList) {
    // Both the tree and the screen map are emptied, so loading again replaces the navigation
    // instead of merging into it.
    display.clearNav();
    screens.clear();

    for (NavigationItem navItem : navList) {
      String itemId = navItem.getItem();
      // Every item is mapped, including hidden ones, so a hidden screen can still be reached by
      // its token. A duplicate item id overwrites the earlier mapping.
      screens.put(itemId, navItem.getPresenterData());
      TreeItem ti = new TreeItem();
      ti.setText(navItem.getLabel());
      ti.setStyleName(GeneralResources.INSTANCE.mainCss().parentNavItem());
      ti.setUserObject(itemId);

      //add any visible children.
      loadChildren(ti, navItem.getChildren());

      // A hidden top-level item is built with its children but never attached, so its children are
      // not shown either.
      if (navItem.isVisible()) {
        display.addNavItem(ti);
      }
      ti.ensureDebugId(navItem.getLabel());
    }
  }

  /**
   * Load the children of the parent given in the TreeItem from the <code>children</code>.
   *
   * @param parent TreeItem
   * @param children List(NavigationItem)
   */
  private TreeItem loadChildren(TreeItem parent, List<NavigationItem> children) {
    // Recurses through all depths. Child items do not get the parentNavItem style. Children of a
    // hidden child are built but attached to a tree item that is never displayed.
    for (NavigationItem childItem : children) {

      String itemId = childItem.getItem();
      screens.put(itemId, childItem.getPresenterData());
      TreeItem childTreeItem = new TreeItem();
      childTreeItem.setText(childItem.getLabel());
      childTreeItem.setUserObject(itemId);

      if (childItem.isVisible()) {
        parent.addItem(childTreeItem);
      }
      loadChildren(childTreeItem, childItem.getChildren());
      childTreeItem.ensureDebugId(childItem.getLabel());
    }
    return parent;
  }


  /**
   * Clean up the cached presenters when the browser is leaving
   */
  public void browserLeaving() {

    // The cache also holds views and models. Only Presenter entries are cleaned up.
    for (Object obj : MainAppController.getCache().getValues()) {
      if (obj instanceof Presenter) {
          Presenter p = (Presenter)obj;
          p.cleanup();
      }
    }
  }

  /**
   * Display the presenter and view for the string name.
   *
   * @param newItem String.
   */
  public void displayScreen(String newItem) {
    // A presenter can refuse to leave. The tree selection is then put back and currentItem stays
    // as it was.
    if (currentPresenter != null && !currentPresenter.okToleave()) {
      // Reset the selection in tree
      display.setSelection(currentItem);
      return;
    }

    // Selection and currentItem move before the lookup, so an unknown token also becomes current
    // and shows an empty center.
    display.setSelection(newItem);
    currentItem = newItem;

    PresenterData presenterData = screens.get(newItem);

    if (presenterData == null) {
      display.addCenter(null);
      return;
    }

    Cache uiCache = MainAppController.getCache();
    // Keys join the presenter, view or model name with the item id. Each item therefore gets its
    // own instances even when two items share a presenter class. For example, presenter "P" on
    // item "users" is keyed "Pusers".
    Presenter presenter = (Presenter) uiCache.getObject(presenterData.getPresenter() + newItem);
    Object view = uiCache.getObject(presenterData.getView() + newItem);

    // The presenter for this tree item does not exist in the cache
    // so need to create it using reflection.
    if (presenter == null) {
      Object model;
      ReflectionService reflectionService = GWT.create(ReflectionService.class);

      // Returns null when no presenter can be created for this name. The center is then emptied
      // further down.
      presenter = reflectionService.newInstance(presenterData.getPresenter());

      if (presenter != null) {
        // The bus is set before the view and model, so the presenter has it when they arrive.
        presenter.setEventBus(eventBus);

        view = reflectionService.newInstance(presenterData.getView());

        model = reflectionService.newInstance(presenterData.getModel());

        if (view != null) {
          presenter.setView(view);
        }

        if (model != null) {
          presenter.setModel(model);
        }

        // The entries are stored even when the view or model is null. A null view is then reused
        // on every later visit.
        uiCache.putObject(presenterData.getPresenter() + newItem, presenter);
        uiCache.putObject(presenterData.getView() + newItem, view);
        uiCache.putObject(presenterData.getModel() + newItem, model);

      }

    }
    if (presenter != null) {
      // A cached presenter is reused, but go() runs again on every display.
      showPresenter(presenter, view);

    } else {
      display.addCenter(null);
      GWT.log("No Presenter Found for:" + presenterData.getPresenter());
    }
  }

  /**
   * Displays the widget view for the given presenter, and calls the <code>go</code> method
   *
   * @param p Presenter
   *
   */
  private void showPresenter(Presenter p, Object view) {
    // The presenter becomes current even when it is shown disabled, so its okToleave still
    // controls navigation and logoff.
    currentPresenter = p;

    /*
     * If the server is not healthy, presenters that are disabled when the server is down
     * are shown inside a disabled panel instead of being started.
     */
    if (!serverHealthy && p.disableWhenServerDown()) {
      // A disabled presenter is wrapped and go() is not called on it.
      display.addCenter(new DisabledWidgetPanel(AdminCoreMessages.INSTANCE.criticalServerError(), (Widget) view));
    } else {
      display.addCenter((Widget) view);
      p.go();
    }
  }

  /**
   * Logs off the current user, only if there is a current presenter and it finds it to be acceptable to leave this
   * navigation Node. The call is asynchronous and reloads the window after logoff.
   */
  protected void logoffUser() {
    // Make sure it is okay to go to a different item
    if (currentPresenter != null && currentPresenter.okToleave()) {
      // Logoff needs a current presenter that agrees to leave. Before any screen is shown, the
      // logoff button does nothing.
      doLogOff();
    }
  }

  /**
   * Cleans up and logs off the user, then reloads the host page.
   */
  private void doLogOff() {

    // The flag is set before cleanup, so the window closing handler fired by the reload skips
    // cleaning up again.
    loggingOff = true;
    browserLeaving();

    loginService.logoff(new AsyncCallback<Void>() {
      public void onFailure(Throwable error) {
        // Failure and success both return to the host page and reload, so the client restarts
        // fresh even if the server logoff failed.
        Window.Location.replace(GWT.getHostPageBaseURL());
        Window.Location.reload();
      }

      public void onSuccess(Void ignore) {
        Window.Location.replace(GWT.getHostPageBaseURL());
        Window.Location.reload();
      }
    });

  }

  /**
   * Shows the status message with the given style.
   *
   * @param statusMsg String.
   * @param statusMsgStyle String.
   */
  public void handleStatus(String statusMsg, String statusMsgStyle) {
    // Only the previous text and the error style are removed. Other styles added earlier through
    // statusMsgStyle remain.
    display.getStatus().setText("");
    display.getStatus().removeStyleName(GeneralResources.INSTANCE.commonCss().errorLabelTextStyle());
    if (statusMsg != null) {
      display.getStatus().setText(statusMsg);
    }
    if (statusMsgStyle != null) {
      display.getStatus().addStyleName(statusMsgStyle);
    }
  }

  /**
   *  Handles whether to show the busy popup or not, depending on the value of a boolean.
   *
   *  <p> This is <b>true</b> if the busy popup should be shown, and <b>false</b> otherwise.
   */
  public void handleBusy(boolean state) {
    display.showPleaseWait(state);
  }

  /**
   * Add a Notification to this main Presenter.
   *
   * @param msg NotificationMessage.
   */
  public void setNotification(NotificationMessage msg) {
    display.addNotification(msg);
  }

  /**
   * Removes a NotificationMessage from the notification bar.
   *
   * @param id String - the ID of the NotificationMessage to remove.
   */
  public void clearNotification(String id) {
    display.clearNotification(id);
  }

  /**
   * Show the About popup.
   */
  protected void launchAboutWindow() {
    display.launchAboutWindow();
  }

  public String getServerLogLocation () {
    // Null until the asynchronous server log location call succeeds.
    return pathForServerLog;
  }
}
