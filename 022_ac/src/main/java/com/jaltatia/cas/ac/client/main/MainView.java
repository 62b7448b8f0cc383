package com.jaltatia.cas.ac.client.main;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.CellTableResources;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.GeneralResources;
import com.jaltatia.cas.ac.client.components.button.ButtonImgAndText;
import com.jaltatia.cas.ac.client.components.entry.InfoBarEntry;
import com.jaltatia.cas.ac.client.components.view.AboutWindow;
import com.jaltatia.cas.ac.client.components.view.NotificationPanel;
import com.jaltatia.cas.ac.client.components.view.PleaseWait;
import com.jaltatia.cas.ac.client.components.view.notification.NotificationMessage;
import com.jaltatia.cas.ac.client.event.NavEvent;
import com.jaltatia.cas.ac.client.event.StatusEvent;
import com.jaltatia.cas.ac.client.login.LoginService;
import com.jaltatia.cas.ac.client.login.LoginServiceAsync;
import com.jaltatia.cas.ac.common.Applications;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.SplitLayoutPanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * Main view for entire GUI. Provides the general user interaction mechanisms
 * such as the tree navigation portal, the about window, logoff button, log
 * information and other popup windows.
 */
public class MainView extends Composite implements MainPresenter.Display
{
    /**
     * Logger for this class.
     */
    private static final Logger LOGGER = Logger.getLogger(MainView.class.getName());
    /**
     * The event bus.
     */
    private HandlerManager eventBus;
    /**
     * The login service.
     */
    private final LoginServiceAsync loginService = GWT.create(LoginService.class);
    /**
     * Drop down arrow image.
     */
    private static final Image DOWN_ARROW = new Image(GeneralResources.INSTANCE.downArrowWhite());
    /**
     * The ui binder for this view.
     */
    private static MainViewUIBinder uiBinder = GWT.create(MainViewUIBinder.class);

    /**
     * CONFLICTING_CONTACTS_FOUND.
     */
    private static final String CONFLICTING_CONTACTS_FOUND = "CONFLICTING_CONTACTS_FOUND";
    /**
     * Conflicting Contacts Users Warning message.
     */
    private static final String CONTACTS_CONFLICTED_USERS_WARNING = "Conflictings Contacts have been found by Contact Integrity Audit";

    /**
     * The header information login welcome label.
     */
    @UiField
    protected Label headerLoginWelcomeLabel;

    /**
     * The header information login role label.
     */
    @UiField
    protected Label headerLoginRole;

    /**
     * Panel where notifications will be displayed.
     */
    @UiField
    NotificationPanel notificationPanel;

    /**
     * The header information login info label.
     */
    @UiField
    protected Label headerLoginInfoLabel;

    /**
     * The header bar application name.
     */
    @UiField
    protected Label headerBarApplicationName;

    /**
     * The header bar options panel.
     */
    @UiField
    protected HorizontalPanel headerBarOptionsPanel;

    /**
     * The main layout.
     */
    @UiField
    protected SplitLayoutPanel mainLayout;

    /**
     * The default center label.
     */
    @UiField
    protected Label defaultCenter;

    /**
     * The navigation tree.
     */
    @UiField
    protected Tree tree;

    /**
     * The status label.
     */
    @UiField
    protected Label status;

    /**
     * The last login information label.
     */
    @UiField
    protected Label headerLastLoginInfoLabel;

    /**
     * The failed login attempts information label.
     */
    @UiField
    protected Label headerFailedLoginAttemptsInfoLabel;

    /**
     * The conflicting contacts warning link.
     */
    @UiField
    protected Hyperlink conflictingContactsWarningLink;

    /**
     * The dock panel.
     */
    @UiField
    protected DockLayoutPanel dockPanel;

    /**
     * Refresh time in seconds for fastest refresh.
     */
    private static final String REFRESH_FASTEST = "5";
    /**
     * Refresh time in seconds for fast refresh.
     */
    private static final String REFRESH_FAST = "15";
    /**
     * Refresh time in seconds for slow refresh.
     */
    private static final String REFRESH_SLOW = "30";
    /**
     * Refresh time in seconds for slowest refresh.
     */
    private static final String REFRESH_SLOWEST = "60";

    /**
     * The number of milliseconds in a second.
     */
    private static final int MS_IN_SEC = 1000;

    /**
     * The about button.
     */
    private ButtonImgAndText aboutButton;

    /**
     * The logout button.
     */
    private ButtonImgAndText logoffButton;

    /**
     * The current center.
     */
    private Widget currentCenter;

    /**
     * The about window.
     */
    private AboutWindow aboutWindow;

    /**
     * The Z index of the about window.
     */
    private static final int ABOUT_Z_INDEX = 4010;

    /**
     * Maintains the association with the xml file containing the
     * layout of elements in this view.
     */
    interface MainViewUIBinder extends UiBinder<Widget, MainView>
    {
    }

    /**
     * Constructor.
     */
    public MainView()
    {
        // The stylesheets are injected before the template is bound, so the styles are in the
        // document before the bound widgets are attached.
        GeneralResources.INSTANCE.casCss().ensureInjected();
        GeneralResources.INSTANCE.commonCss().ensureInjected();
        GeneralResources.INSTANCE.mainCss().ensureInjected();
        // Needed to use a default cell table style, for troubleshooting and
        // fall back
        CellTableResources.INSTANCE.cellTableStyle().ensureInjected();
        // Every @UiField is null until createAndBindUi returns, so nothing above this line may
        // touch them.
        initWidget(uiBinder.createAndBindUi(this));

        // The center starts as the template's default label, so the first addCenter has a widget
        // in mainLayout to remove.
        currentCenter = defaultCenter;

        // setHeaderOptions is final, so this constructor call cannot reach an overriding version
        // on a partly built subclass. It starts the user lookup calls and builds the option
        // buttons.
        setHeaderOptions();

        // Fixed DOM id. Anything that finds the dock panel by id depends on this exact string.
        dockPanel.getElement().setId("dockPanelId");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEventBus(HandlerManager eb)
    {
        // This must be set before any tree selection happens, because the selection handler uses
        // eventBus without a null check.
        this.eventBus = eb;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearNav()
    {
        tree.removeItems();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addNavItem(TreeItem item)
    {
        tree.addItem(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindNavEvent()
    {
        // Each call adds another handler and none is ever removed, so calling this twice fires
        // every NavEvent and StatusEvent twice.
        tree.addSelectionHandler(new SelectionHandler<TreeItem>()
        {
            public void onSelection(SelectionEvent<TreeItem> event)
            {
                TreeItem sel = event.getSelectedItem();

                // If this isn't a leaf, toggle it open or closed
                if (sel.getChildCount() != 0)
                {
                    // A branch only toggles open or closed. The selection moves to its parent, or
                    // is cleared when the parent is null for a top-level item. The false flag
                    // stops that move from firing another selection event back into this handler.
                    TreeItem parent = sel.getParentItem();

                    // Unselect the parent if necessary
                    sel.getTree().setSelectedItem(parent, false);
                    if (parent != null)
                    {
                        parent.setSelected(false);
                    }
                    // Just open/collapse the tree node that was selected
                    sel.setState(!sel.getState(), false);
                }

                // Send the navigation event to open the correct screen in the center panel
                eventBus.fireEvent(new NavEvent(sel.getUserObject()));

                // Clear the status line if the user selects an area
                eventBus.fireEvent(new StatusEvent(""));
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSelection(String itemId)
    {
        // If there is an item to select...
        if (itemId != null)
        {
            // If it's already selected, just make it visible
            if (itemId.equals(getSelection()))
            {
                // The early return skips the search when the item is already selected.
                tree.ensureSelectedItemVisible();
                return;
            }

            // Iterate through the tree recursively to find the corresponding object
            // Then call "ensureSelectedItemVisible()"
            int treeItems = tree.getItemCount();
            // Only top-level items are walked here and the private overload recurses into
            // children. A null id, or an id that matches no user object, falls through and clears
            // the selection.
            for (int i = 0; i < treeItems; i++)
            {
                TreeItem treeObj = tree.getItem(i);

                // If this is the right node, we're done so return
                if (setSelection(treeObj, itemId))
                {
                    tree.ensureSelectedItemVisible();
                    return;
                }
            }
        }
        // If we weren't able to set it, then clear it
        tree.setSelectedItem(null);
    }

    /**
     * Recurse through the tree selecting the corresponding item.
     * 
     * @param t
     *            The tree item.
     * @param itemId
     *            The item id.
     * 
     * @return If there was an item that matched itemId to set.
     */
    private boolean setSelection(TreeItem t, String itemId)
    {
        // Items match on the user object's toString(), the same form getSelection returns. The
        // selection is set without firing events, so selecting from code never sends a NavEvent.
        if ((t.getUserObject() != null) && (itemId.equals(t.getUserObject().toString())))
        {
            // Found the item, select it and return
            tree.setSelectedItem(t, false);
            return true;
        }

        // Never found the item, keep searching
        int cCount = t.getChildCount();
        // The search is depth-first, parent before children. If two items share an id, the first
        // one in tree order wins.
        for (int i = 0; i < cCount; i++)
        {
            TreeItem treeObj = t.getChild(i);

            // If this is the right node, we're done so return
            if (setSelection(treeObj, itemId))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addCenter(Widget w)
    {
        // Remove old center
        mainLayout.remove(currentCenter);

        // Add new center
        if (w != null)
        {
            // A null widget brings back the default label, so the center is never left empty.
            currentCenter = w;
        }
        else
        {
            currentCenter = defaultCenter;
        }
        // The old center is removed before the new one is added, because a DockLayoutPanel holds
        // only one center widget and rejects a second. This order keeps currentCenter equal to the
        // widget actually in mainLayout.
        mainLayout.add(currentCenter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DockLayoutPanel getMainDisplay()
    {
        // The SplitLayoutPanel is returned through its superclass type DockLayoutPanel.
        return mainLayout;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSelection()
    {
        // Returns null when nothing is selected or the selected item has no user object.
        TreeItem curSel = tree.getSelectedItem();

        if (curSel != null)
        {
            Object userObj = curSel.getUserObject();
            if (userObj != null)
            {
                return userObj.toString();
            }
        }
        return null;
    }

    /**
     * Sets the header options.
     */
    @Override
    public final void setHeaderOptions()
    {
        // The application name is set at once. The user details arrive later through the callback,
        // and until then those labels keep the template text.
        headerBarApplicationName.setText(MainAppController.getApplicationName());
        // A failure leads to exactly one retry, and retryLoggedInUser never retries again.
        loginService.loggedInUser(new AsyncCallback<String>()
        {
            @Override
            public void onFailure(Throwable error)
            {
                // Ask for the logged in user once more
                retryLoggedInUser();
            }

            @Override
            public void onSuccess(String result)
            {
            	// The cache key is the text of the username message, so a reader must use the same
            	// message to find the value.
            	MainAppController.getCache().putObject(AdminCoreMessages.INSTANCE.username(), result);
                setUsername(result);

                // The time is captured once and passed to both follow-up calls. The login label,
                // the saved last-login value and the first-login label then all show the same
                // moment.
                String currentTime = ClientUtils.getLongFormatDateTime(new Date());

                headerLoginInfoLabel.setText(AdminCoreMessages.INSTANCE.mainGuiLoginInfoLabel(currentTime));
                setLastLoginInfoLabel(currentTime);
                setFailedLoginAttemptsLabel(currentTime);

                // Applications.AADS.equals(app) also gives false when app is null. Any other or
                // unknown application hides the link.
                Applications app = Applications.getByLongName(MainAppController.getApplicationName());

                if (Applications.AADS.equals(app))
                {
                    // set the conflicting contacts warning link label
                    setConflictingUsersWarningLabel();
                }
                else
                {
                    conflictingContactsWarningLink.setText("");
                    conflictingContactsWarningLink.setVisible(false);
                }
            }
        });

        // These lines run right away, before any callback above has answered.
        headerBarOptionsPanel.setStyleName("mainGuiTopbarOptions");
        headerBarOptionsPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);

        // Set options
        setInfoBarOptions();
    }

    /**
     * Sets the label for conflicting users warning.
     */
    protected void setConflictingUsersWarningLabel()
    {
        // The link is shown only for the exact CONFLICTING_CONTACTS_FOUND status. Null, any other
        // status, or a failure hides it.
        loginService.getContactsConflictedUsersStatus(new AsyncCallback<String>()
        {
            @Override
            public void onFailure(Throwable caught)
            {
                conflictingContactsWarningLink.setText("");
                conflictingContactsWarningLink.setVisible(false);
            }

            @Override
            public void onSuccess(String status)
            {
                if (status != null && status.equals(CONFLICTING_CONTACTS_FOUND))
                {
                    conflictingContactsWarningLink.setText(CONTACTS_CONFLICTED_USERS_WARNING);
                    conflictingContactsWarningLink.setVisible(true);
                    // The red colour is set only when the link is shown, and it stays on the
                    // element if the link is hidden later.
                    conflictingContactsWarningLink.getElement().getStyle().setColor("red");
                }
                else
                {
                    conflictingContactsWarningLink.setText("");
                    conflictingContactsWarningLink.setVisible(false);
                }
            }
        });
    }

    /**
     * Sets the failed login attempts label.
     * 
     * @param currentTime
     *            currentTime
     */
    protected void setFailedLoginAttemptsLabel(final String currentTime)
    {
        // currentTime is not used by this method.
        loginService.getFailedLoginAttempts(new AsyncCallback<Integer>()
        {
            @Override
            public void onFailure(Throwable caught)
            {
                headerFailedLoginAttemptsInfoLabel.setText("     ");
            }

            @Override
            public void onSuccess(Integer result)
            {
                // Failure, null and zero all show the same run of spaces, so no attempt count
                // appears.
                if (result == null || result == 0)
                {
                    headerFailedLoginAttemptsInfoLabel.setText("     ");
                }
                else
                {
                    // Exactly one attempt uses the singular message. For example, 3 goes to the
                    // plural message with 3.
                    headerFailedLoginAttemptsInfoLabel.setText((result == 1 ? AdminCoreMessages.INSTANCE
                            .mainGuiSingleFailedLoginAttemptInfoLabel()
                            : AdminCoreMessages.INSTANCE.mainGuiMultipleFailedLoginAttemptsInfoLabel(result)));
                }
            }
        });
    }

    /**
     * Sets the last login information label.
     * 
     * @param currentTime
     *            currentTime
     */
    private void setLastLoginInfoLabel(final String currentTime)
    {
        // The stored value is read and shown first, and only then overwritten with currentTime.
        // Saving first would make the label show this login instead of the previous one.
        loginService.getLastSuccessfulLoginAttempt(new AsyncCallback<String>()
        {
            @Override
            public void onFailure(Throwable caught)
            {
                headerLastLoginInfoLabel.setText("     ");
            }

            @Override
            public void onSuccess(String result)
            {
                // An empty string counts as no stored login, the same as null.
                if (result != null && !result.isEmpty())
                {
                    // set the last login time label and update the DB with the current date\time
                    headerLastLoginInfoLabel.setText(AdminCoreMessages.INSTANCE.mainGuiLastLoginInfoLabel(result));

                    // firstLogin false means the label already shows the previous login, so a successful
                    // save leaves it as it is.
                    persistLastLoginDateInDatabase(false, currentTime);
                }
                else
                {
                    // no last login is stored yet: persist the current time
                    // and show it as the last login
                    persistLastLoginDateInDatabase(true, currentTime);
                }
            }
        });
    }

    /**
     * Persists the last login date in Database.
     * 
     * @param firstLogin
     *            firstLogin
     * @param currentTime
     *            currentTime
     */
    protected void persistLastLoginDateInDatabase(final boolean firstLogin, final String currentTime)
    {
        // Whatever the flag, a failed save blanks the label. That includes a previous login
        // already shown when firstLogin is false.
        loginService.saveLastSuccessfulLoginAttempt(currentTime, new AsyncCallback<Void>()
        {
            @Override
            public void onFailure(Throwable caught)
            {
                headerLastLoginInfoLabel.setText("     ");
            }

            @Override
            public void onSuccess(Void result)
            {
                // For a first login the label shows currentTime only after the save has succeeded.
                if (firstLogin)
                {
                    // the user logged-in for the first time, so no last time login exists
                    headerLastLoginInfoLabel.setText(AdminCoreMessages.INSTANCE.mainGuiLastLoginInfoLabel(currentTime));
                }
            }
        });

    }

    /**
     * Retry logged in user.
     */
    private void retryLoggedInUser()
    {
        // This is the second and last attempt at the user lookup.
        LOGGER.info("Get logged in user failed, retrying");
        loginService.loggedInUser(new AsyncCallback<String>()
        {
            @Override
            public void onFailure(Throwable error)
            {
                // On a second failure the welcome label falls back to "Guest", and the other
                // labels are cleared to empty strings. Last-login and failed-attempt data are
                // never requested.
                setUsername(null);
                headerLoginInfoLabel.setText(AdminCoreMessages.INSTANCE.mainGuiLoginInfoLabel(""));
                headerLastLoginInfoLabel.setText("");
                headerFailedLoginAttemptsInfoLabel.setText("");
            }

            @Override
            public void onSuccess(String result)
            {
            	// Unlike the first attempt, a successful retry does not run the
            	// conflicting-contacts check, so the link keeps its template state.
            	MainAppController.getCache().putObject(AdminCoreMessages.INSTANCE.username(), result);
                setUsername(result);

                String currentTime = ClientUtils.getLongFormatDateTime(new Date());

                headerLoginInfoLabel.setText(AdminCoreMessages.INSTANCE.mainGuiLoginInfoLabel(currentTime));
                setLastLoginInfoLabel(currentTime);
                setFailedLoginAttemptsLabel(currentTime);
            }
        });

    }

    /**
     * Sets the username in the welcome label and the user role in the role label.
     * 
     * @param userName
     *            userName
     */
    public final void setUsername(String userName)
    {
        // A null name shows "Guest". The role is read from MainAppController, not taken from the
        // argument.
        headerLoginWelcomeLabel.setText(AdminCoreMessages.INSTANCE.mainGuiWelcomeLabel(userName != null ? userName
                : "Guest"));
        // The role label is rewritten on every call, even when only the name changed.
        headerLoginRole.setText("Logged in as " + MainAppController.getUserRole());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearNotification(String id)
    {
        notificationPanel.removeNotificationMessage(id);
    }

    /**
     * Setup header options menu.
     */
    public final void setInfoBarOptions()
    {
        // Creating InfoBarEntry.
        List<Widget> infoBarEntries = new ArrayList<Widget>();

        // Only the name and image of these entries are used. The null and false arguments have no
        // effect here.
        InfoBarEntry about = new InfoBarEntry(AdminCoreMessages.INSTANCE.about(), new Image(GeneralResources.INSTANCE
                .iconHelp()), null, false);
        InfoBarEntry logoff = new InfoBarEntry(AdminCoreMessages.INSTANCE.logoff(), new Image(
                GeneralResources.INSTANCE.iconLogoff()), null, false);

        // Settings.
        infoBarEntries.add(settingsMenu());
        // The add order sets the left-to-right order in the panel: settings, about, logoff.
        aboutButton = new ButtonImgAndText(about.getImage(), about.getName());
        aboutButton.ensureDebugId("aboutButton");
        infoBarEntries.add(aboutButton);
        logoffButton = new ButtonImgAndText(logoff.getImage(), logoff.getName());
        logoffButton.ensureDebugId("logoffButton");
        infoBarEntries.add(logoffButton);

        // Clearing first makes repeated calls replace the entries instead of adding more. New
        // buttons are made on each call, so handlers added through earlier getAboutButton or
        // getLogoffButton results stay on the discarded buttons.
        headerBarOptionsPanel.clear();
        for (Widget w : infoBarEntries)
        {
            headerBarOptionsPanel.add(w);
            w.addStyleName(GeneralResources.INSTANCE.mainCss().headerBarOptionsEntry());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HasClickHandlers getLogoffButton()
    {
        // This is null until setInfoBarOptions has run. The constructor runs it through
        // setHeaderOptions.
        return logoffButton;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HasClickHandlers getAboutButton()
    {
        return aboutButton;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void launchAboutWindow()
    {
        // Create the about window if it isn't already created
        if (aboutWindow == null)
        {
            // The window is created once and reused. Name, version and year are read only at the
            // first launch.
            aboutWindow = new AboutWindow(MainAppController.getApplicationName(), MainAppController
                    .getApplicationVersion(), MainAppController.getApplicationYear());
        }
        // Reset and show the about window
        aboutWindow.center();
        // The window is shown again on every call, even after the user closes it.
        aboutWindow.setFocus();
        aboutWindow.setModal(false);
        // The z-index is applied again on every launch, after center() has shown the window.
        aboutWindow.getElement().getStyle().setZIndex(ABOUT_Z_INDEX);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Label getStatus()
    {
        return status;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showPleaseWait(boolean state)
    {
        if (state)
        {
            PleaseWait.show();
        }
        else
        {
            PleaseWait.hide();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addNotification(NotificationMessage msg)
    {
        notificationPanel.addNotificationMessage(msg);

    }

    /**
     * Command to change refresh interval.
     */
    private static class ChangeRefreshValueCmd implements Command
    {
        /**
         * Interval in seconds.
         */
        private int intervalSec;
        /**
         * The title menu.
         */
        private MenuItem titleMenu;

        /**
         * Constructor.
         * 
         * @param refreshIntervalSeconds
         *            Interval in seconds
         * @param titleMenu
         *            titleMenu
         */
        public ChangeRefreshValueCmd(String refreshIntervalSeconds, MenuItem titleMenu)
        {
            // The menu passes fixed numeric strings. Non-numeric text would throw
            // NumberFormatException when the menu is built.
            intervalSec = Integer.valueOf(refreshIntervalSeconds);
            this.titleMenu = titleMenu;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void execute()
        {
            // Seconds are stored as milliseconds, for example "15" becomes 15000.
            LOGGER.info("CHANGE REFRESH: " + intervalSec * MS_IN_SEC);
            // This writes the cookie and fires RefreshChangeEvent to listeners.
            SessionProperties.setDataRefreshInterval(intervalSec * MS_IN_SEC);
            // The shared DOWN_ARROW image is used only as its HTML text and is never attached.
            // That is why setHTML is needed.
            titleMenu.setHTML(DOWN_ARROW + AdminCoreMessages.INSTANCE.refreshMenu(intervalSec));
        }
    }

    /**
     * Menu option in Header that contains the common MainGUI related settings.
     * 
     * @return widget
     */
    private Widget settingsMenu()
    {
        // Settings menu.
        MenuBar settingsDropDown = new MenuBar();

        // The Refresh menu.
        MenuBar refreshMenu = new MenuBar(true);
        // The true flag makes the text HTML. The title shows the stored interval in whole seconds,
        // so 30000 ms shows 30 and 1500 ms shows 1.
        MenuItem top = new MenuItem(DOWN_ARROW + AdminCoreMessages.INSTANCE
                .refreshMenu(SessionProperties.getDataRefreshInterval() / MS_IN_SEC), true, refreshMenu);

        // There are four fixed choices: 5, 15, 30 and 60 seconds. Each one relabels the same top
        // item with the chosen value.
        refreshMenu.addItem(AdminCoreMessages.INSTANCE.refreshRate(REFRESH_FASTEST), new ChangeRefreshValueCmd(
                REFRESH_FASTEST, top));
        refreshMenu.addItem(AdminCoreMessages.INSTANCE.refreshRate(REFRESH_FAST), new ChangeRefreshValueCmd(
                REFRESH_FAST, top));
        refreshMenu.addItem(AdminCoreMessages.INSTANCE.refreshRate(REFRESH_SLOW), new ChangeRefreshValueCmd(
                REFRESH_SLOW, top));
        refreshMenu.addItem(AdminCoreMessages.INSTANCE.refreshRate(REFRESH_SLOWEST), new ChangeRefreshValueCmd(
                REFRESH_SLOWEST, top));
        refreshMenu.setAutoOpen(false);
        refreshMenu.setAnimationEnabled(true);
        refreshMenu.addStyleName(GeneralResources.INSTANCE.mainCss().headerBarOptionsEntry());

        // The settings menu.
        settingsDropDown.setTitle("Change how frequently page data will be refreshed.");
        // This inline colour overrides any background coming from the stylesheets.
        settingsDropDown.getElement().getStyle().setBackgroundColor("rgb(204,0,0)");
        settingsDropDown.setAutoOpen(false);
        settingsDropDown.setAnimationEnabled(true);
        settingsDropDown.addItem(top);

        return settingsDropDown;
    }
}
