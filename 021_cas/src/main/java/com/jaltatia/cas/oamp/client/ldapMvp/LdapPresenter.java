/*
 * Loads every saved LDAP directory from the server and shows one configuration tab per directory,
 * followed by an add tab, or a single new-directory tab when none are saved. go, saveNewDirectory
 * and deleteDirectory all reload through initValues, which refreshes the shared provenance,
 * directory and domain sets and rebuilds tabs only while initialized is false. Building the lone
 * new-directory tab first waits for two more server replies, the OAuth and LDAP-auth flags,
 * counted down in pendingAuthReplies. Each tab presenter gets this presenter as its parent, and
 * the public methods below add, delete, save and switch tabs.
 */
package com.jaltatia.cas.oamp.client.ldapMvp;

import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.GeneralResources;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.event.RestartEvent;
import com.jaltatia.cas.ac.client.main.AdminApp;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.oamp.client.ldapMvp.activedirectory.LdapConfigDisplay;
import com.jaltatia.cas.oamp.client.ldapMvp.activedirectory.LdapConfigPresenter;
import com.jaltatia.cas.oamp.client.ldapMvp.activedirectory.LdapConfigView;
import com.jaltatia.cas.oamp.client.messages.LdapMessages;
import com.jaltatia.cas.oamp.client.requests.LdapService;
import com.jaltatia.cas.oamp.client.requests.LdapServiceAsync;
import com.jaltatia.cas.oamp.common.dto.AdditionalBaseContextsDto;
import com.jaltatia.cas.oamp.common.dto.LdapSettingsDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.BeforeSelectionEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class LdapPresenter extends Presenter implements Reflection {
    
    private static final Logger LOGGER = Logger.getLogger(LdapPresenter.class.getName());
    
    private LdapServiceAsync ldapService;
    private LdapDisplay display;
    private HandlerManager eventBus;
    /**
     * Guards initValues' success callback: tabs are built only while this is false, and
     * deleteDirectory and saveNewDirectory reset it before reloading.
     */
    private boolean initialized = false;
    /**
     * The same set objects are handed to the display and to each tab presenter built in
     * addTabForSettings; this class only adds to them and never clears them, so entries accumulate
     * across reloads.
     */
    private Set<String> existingProvenance = new HashSet<String>();
    private Set<String> existingDirectory = new HashSet<String>();
    private Set<String> existingDomain = new HashSet<String>();
    private static final String DELIMIT_UNDERSCORE = "_";
    /**
     * Number of directory tabs left just after a delete; buildTabs compares it with the reloaded
     * count to re-add blank new-directory tabs, then resets it to zero.
     */
    private int preOpDirTabCount = 0;

    /* LDAP Auth Support */
    private int authDirCount = 0;
    /**
     * Holds the dir id of each auth directory with IWA support, always mapped to true; others are
     * left out, and each tab build clears and refills it.
     */
    private Map<String, Boolean> authDirectoriesToIwaMap = new HashMap<String, Boolean>();
    /* Store the DirIds of the Authentication Directories */
    private Set<String> authDirectorySet = new HashSet<String>();
    /**
     * Stays false unless the server reports OAuth on; a failed reply keeps the previous value.
     */
    private boolean isOauthEnabled = false;
    /**
     * Stays true unless the server says otherwise; together with isOauthEnabled it decides whether
     * the new-directory tab is an auth directory.
     */
    private boolean useLdapForAuth = true;
    /* Settings and tab index of a tab build waiting for the OAuth and LDAP auth replies */
    private List<LdapSettingsDto> pendingSettings;
    private int pendingTabIndex;
    /**
     * Outstanding OAuth and LDAP-auth replies; initValues sets it to 2 and completeNewDirectory
     * builds the tabs when it reaches zero, whether each reply succeeded or failed.
     */
    private int pendingAuthReplies = 0;
    
    public LdapPresenter() {
        // GWT.create supplies the async RPC proxy for LdapService used by every server call here.
        ldapService = GWT.create(LdapService.class);
    }

    @Override
    public void go() {
        // Reloads for tab 0; tabs are rebuilt only if initialized is false, otherwise only the
        // shared sets are refreshed.
        initValues(0);
        LOGGER.fine("Go");
    }

    @Override
    public void setView(Object view) {
        // Must run before go, since initValues uses the display at once.
        display = (LdapDisplay)view;
        display.setPresenter(this);
        display.initView();
    }

    @Override
    public void setEventBus(HandlerManager eb) {
        // Each tab presenter receives the bus held when it is built, so this must be set before
        // go.
        this.eventBus = eb;
    }

    @Override
    public void setModel(Object model) {
    }

    @Override
    public boolean okToleave() {
        // Only a TabbedLdapWidget has a child presenter to ask; any other current widget lets the
        // user leave.
        if (display.getCurrentDisplayed() instanceof TabbedLdapWidget) {
            // Ask child presenter if its ok to leave
            return ((TabbedLdapWidget) display.getCurrentDisplayed())
                    .getPresenter().okToleave();
        }
        return true;
    }
    
    private void initValues(final int tabIndex) {
        // The indicator is turned off in both callbacks, so it clears whether the load fails or
        // succeeds.
        display.showLoading(true);
        ldapService.getAllServerConfiguration(new AdminAsyncCallback<List<LdapSettingsDto>>(
                new AsyncCallback<List<LdapSettingsDto>>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        display.showLoading(false);
                        // On failure no tabs are built and initialized stays as it was.
                        new ErrorDialog("Failed to retrieve ldap data from the server: " + caught.getMessage()).show();
                    }
                    @Override
                    public void onSuccess(List<LdapSettingsDto> ldapProp) {
                        display.showLoading(false);
                        // The sets are refreshed on every successful load, even when the tabs are
                        // not rebuilt.
                        assignedProvenanceList(ldapProp);
                        assignedDirectory(ldapProp);
                        assignDomain(ldapProp);
                        if (!isInitialized()) {
                            // With no saved directories, the new-directory tab needs the OAuth and
                            // LDAP auth flags, so the tabs are built once both replies are in.
                            if (ldapProp.isEmpty()) {
                                // The empty list is kept, so the later buildTabs produces only the
                                // new-directory tab.
                                pendingSettings = ldapProp;
                                pendingTabIndex = tabIndex;
                                pendingAuthReplies = 2;
                                checkIfOauthEnabled();
                                getUseLdapForAuth();
                            } else {
                                buildTabs(ldapProp, tabIndex);
                            }
                            // Set at once, before the auth replies arrive, so another success
                            // callback in the meantime does not start a second build.
                            setInitialized(true);
                        }
                    }
                }));
        
    }

    /**
     * Adds the tabs for the loaded settings, then tops up with blank new-directory tabs until the
     * directory tab count matches preOpDirTabCount.
     */
    private void buildTabs(List<LdapSettingsDto> ldapProp, int tabIndex) {
        addTabForSettings(ldapProp, tabIndex);
        if(preOpDirTabCount!=0){
          //Add tabs for the difference between preOp and counted from settings
          int delta = preOpDirTabCount- display.getDirTabCount();
          for(int i = 0; i<delta; i++){
              // Passing getDirTabCount()+1 makes newTabAddition replace the add tab at index
              // getDirTabCount() and append a fresh add tab after the new one.
              newTabAddition(display.getDirTabCount()+1);
          }
          //reset 
          preOpDirTabCount = 0;
        }
    }

    private void assignedDirectory(List<LdapSettingsDto> ldapProp) {
        for(LdapSettingsDto settings: ldapProp){
            String key = getDirectoryKey(settings);
            existingDirectory.add(key);
        }
        display.setExistingDirectory(existingDirectory);
    }

    /**
     * Builds name_address, plus _baseDN when a base DN is set; for example name corp, address
     * ldap1:389 and base dc=x give corp_ldap1:389_dc=x.
     */
    private String getDirectoryKey(LdapSettingsDto settings) {
        String key = settings.getSelectedDirName() + DELIMIT_UNDERSCORE + settings.getAddress();
        if(!ClientUtils.isStringNullOrEmpty(settings.getBaseCtxDN()))
            key = key + DELIMIT_UNDERSCORE + settings.getBaseCtxDN();
        return key;
    }

    /**
     * Collects the domains of auth directories only, plus the domain of each of their additional
     * base contexts flagged as auth; a non-auth directory adds nothing, even through its base
     * contexts.
     */
    private void assignDomain(List<LdapSettingsDto> ldapProp) {
        for(LdapSettingsDto settings: ldapProp){
            String key = settings.getDomain();
            if(settings.isAuthDirectory()) {
                existingDomain.add(key);

                if(settings.getAdditionalBaseContexts()!=null
                        && !settings.getAdditionalBaseContexts().isEmpty()) {
                    for(AdditionalBaseContextsDto additionalBaseContextsDto : settings.getAdditionalBaseContexts()) {
                        if(additionalBaseContextsDto.isAuth()) {
                            existingDomain.add(additionalBaseContextsDto.getDomain());
                        }
                    }
                } 
            }
        }
        display.setExistingDomain(existingDomain);
    }
    /**
     * One provenance per directory; repeated values collapse into one set entry.
     */
    private void assignedProvenanceList(List<LdapSettingsDto> ldapProp) {
        for(LdapSettingsDto settings: ldapProp){
            existingProvenance.add(settings.getSelectedDirProvenance());
        }
        display.setExistingProvenance(existingProvenance);
    }

    /** 
     * Retrieve from the server whether OAuth is enabled.
     */
    private void checkIfOauthEnabled() {
        ldapService.isOauthEnabled(new AdminAsyncCallback<Boolean>(new AsyncCallback<Boolean>() {
            @Override
            public void onFailure(Throwable caught) {
                new ErrorDialog("Error retrieving oauth property from server: " + caught.getMessage()).show();
                // A failure still counts as one of the two replies, so the tabs are built with the
                // previous OAuth flag.
                completeNewDirectory();
            }

            @Override
            public void onSuccess(Boolean isEnabled) {
               isOauthEnabled = isEnabled;
               completeNewDirectory();
            }
        }));
    }

    /**
     *  Check whether LDAP is being used for authentication
     */
    private void getUseLdapForAuth() {
        ldapService.useLdapForAuth(new AdminAsyncCallback<Boolean>(new AsyncCallback<Boolean>(){
            @Override
            public void onFailure(Throwable caught) {
                new ErrorDialog("Error retrieving ldap auth property from server: " + caught.getMessage()).show();
                // As with the OAuth check, an error still counts toward the pending replies and
                // keeps the previous LDAP-auth flag.
                completeNewDirectory();
            }

            @Override
            public void onSuccess(Boolean useLdap) {
                   useLdapForAuth = useLdap;
                   completeNewDirectory();
            }
        }));
    }

    private void completeNewDirectory() {
        // The replies may arrive in either order; only the call that brings the count from 1 to 0
        // builds the tabs.
        if (--pendingAuthReplies == 0) {
            buildTabs(pendingSettings, pendingTabIndex);
        }
    }

    /**
     * Builds one LdapConfigPresenter and view per named directory, wired with the shared sets, the
     * event bus and this parent, and records auth directories; it then appends the add tab, or for
     * an empty list only the new-directory tab.
     */
    private void addTabForSettings(List<LdapSettingsDto> ldapProps, int tabIndex) {
        // Add tab for directory settings
        int size = ldapProps.size();
        // Auth bookkeeping restarts on each build, but authDirectorySet is not cleared here, so
        // ids from earlier loads remain in it.
        authDirectoriesToIwaMap.clear();
        authDirCount = 0;
        for (int i = 0; i < size; i++) {
            LdapSettingsDto ldapProp = ldapProps.get(i);
            if (ldapProp.getSelectedDirName() != null) {
                LdapConfigPresenter pres = new LdapConfigPresenter(false, false);
                LdapConfigDisplay ldapView = new LdapConfigView();
                // The tab index is the directory's position in the list.
                pres.setTabIndex(i);
                pres.setDirId(ldapProp.getDirId());
                pres.setLdapAddress(ldapProp.getAddress());
                pres.setEventBus(eventBus);
                pres.setAuthDir(ldapProp.isAuthDirectory());
                pres.setContactSearchDir(ldapProp.isContactSearchDirectory());
                pres.setExistingProvenance(existingProvenance);
                pres.setExistingDirectory(existingDirectory);
                pres.setExistingDomain(existingDomain);
                pres.setParent(this);
                pres.setView(ldapView);
                pres.go();
                // With more than three directories, names longer than eight characters are cut to
                // their first eight, so Engineering shows as Engineer; the address becomes the
                // tab's hover title.
                HTML html = new HTML();
                // Shorten tab titles when there are many directories
                html.setText(size > 3 && ldapProp.getSelectedDirName().length() > 8 ? ldapProp.getSelectedDirName()
                        .substring(0, 8) : ldapProp.getSelectedDirName());
                html.setTitle(ldapProp.getAddress());
                display.addTab(ldapView.asWidget(), html.asWidget());

                /* Check if the currently configured directory is an Authentication Directory */
                if (ldapProp.isAuthDirectory()) {
                    authDirCount++;
                    authDirectorySet.add(ldapProp.getDirId());
                    // Only IWA-enabled auth directories go into the map.
                    if (ldapProp.isIWASupport()) {
                        authDirectoriesToIwaMap.put(ldapProp.getDirId(), ldapProp.isIWASupport());
                    }
                }
            } else
                LOGGER.severe("Unable to add tab: Directory Name is null");
        }
        // An empty list gets only the new-directory tab and no add tab; otherwise an add tab with
        // the add icon follows the directory tabs.
        if (size == 0) {
            LdapConfigPresenter pres = new LdapConfigPresenter(true, true);
            LdapConfigDisplay ldapView = new LdapConfigView();
            pres.setTabIndex(0);
            pres.setEventBus(eventBus);

            /* If Oauth is enabled and LDAP is not used for auth, the new directory is not an Auth directory */
            if (isOauthEnabled && !useLdapForAuth) {
                pres.setAuthDir(false);
            }
            else {
                pres.setAuthDir(true);
            }

            pres.setExistingProvenance(existingProvenance);
            pres.setExistingDirectory(existingDirectory);
            pres.setExistingDomain(existingDomain);
            pres.setParent(this);
            pres.setView(ldapView);
            pres.go();
            // This tab's title comes from the localized newDirectory message, not from a directory
            // name.
            display.addTab(ldapView.asWidget(), LdapMessages.INSTANCE.newDirectory());
        } else
            display.addTab(new VerticalPanel(), new Image(GeneralResources.INSTANCE.add()));

        // tabIndex is shown before the admin check, which may still remove a tab.
        display.showTab(tabIndex);
        // Hide add button if user is not admin (does not have permission)
        if (!AdminApp.isAdmin()) {
            // Removes the tab at the directory-count index, where the add tab sits after the
            // directory tabs.
            display.removeTab(display.getDirTabCount());
        }
    }
    
    /**
     * Called before a tab switch; only a TabbedLdapWidget tab is asked, after the destination
     * index is cached under destinationIndex, and a refusal cancels the selection so the current
     * tab stays.
     */
    public void okToChangeTabs(BeforeSelectionEvent<Integer> event,
            int currentIndex, int destinationIndex) {
        Widget currentWidget = display.getTabWidget(currentIndex);
        if (currentWidget instanceof TabbedLdapWidget) {
            // Set cache destination index
            MainAppController.getCache().putObject("destinationIndex",
                    destinationIndex);
            // Ask child presenter if its ok to leave
            if (((TabbedLdapWidget) currentWidget).getPresenter()
                    .okToChangeTabs()) {
                LOGGER.info("Ok to go to destination: " + destinationIndex);
            } else {
                event.cancel();
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * count is one past the index of the tab to create. Example: with two directory tabs and the
     * add tab at index 2, count 3 removes that add tab, puts a new-directory tab at index 2,
     * appends a new add tab at 3 and shows index 2.
     */
    public void newTabAddition(int count) {
        LdapConfigPresenter pres = new LdapConfigPresenter(true, false);
        LdapConfigDisplay view = new LdapConfigView();
        //Need to remove the last tab for each new tab addition
        display.removeTab(count-1);
        pres.setTabIndex(count-1);
        pres.setTabCount(count); 
        pres.setEventBus(eventBus);
        // Unlike addTabForSettings, the shared sets are read from the display rather than from
        // this class's fields.
        pres.setExistingProvenance(display.getExistingProvenance());
        pres.setExistingDirectory(display.getExistingDirectory());
        pres.setExistingDomain(display.getExistingDomain());
        pres.setParent(this);
        pres.setView(view);
        LOGGER.info("Adding new tab");
        display.addTab(view.asWidget(), LdapMessages.INSTANCE.newDirectory());
        display.addTab(new VerticalPanel(), new Image(GeneralResources.INSTANCE.add()));
        display.showTab(count-1);
        // go runs after the tab is added and shown, whereas addTabForSettings calls go before
        // adding its tabs.
        pres.go();
    }
    /** Delete the tab and reload the configuration
     * 
     * @param tabIndex index of the tab to remove
     */
    public void deleteDirectory(int tabIndex) {
        display.removeTab(tabIndex);
        // Counted after the removal, so buildTabs re-adds only the remaining unsaved tabs.
        preOpDirTabCount = display.getDirTabCount();
        // Clearing the tabs and resetting initialized lets go rebuild everything from the server
        // and show tab 0.
        display.clearTabs();
        setInitialized(false);
        go();
    }
    /**
     * Issue reload of configuration to update listings
     */
    public void saveNewDirectory() {
        
        int numOfDir = display.getDirTabCount();
        display.clearTabs();
        setInitialized(false);
        if(numOfDir>0)
            numOfDir = numOfDir-1; //Must be zero indexed when going back to last added dir
        initValues(numOfDir);
        // Fired right away, before the reload reply arrives.
        eventBus.fireEvent(new RestartEvent(true, true, LdapMessages.INSTANCE.valuesSavedRestartedNeeded()));
    }
    
    public void showTab(Object object) {
        // The object's string form must parse as an int or parseInt throws NumberFormatException;
        // the following go refreshes the sets but keeps the tabs while initialized stays true.
        display.showTab(Integer.parseInt(object.toString()));
        go();
    }

    public Map<String, Boolean> getAuthDirectoryIwaMap() {
        // Returns the map itself, which the next tab build clears and refills.
        return authDirectoriesToIwaMap;
    }

    public Set<String> getAuthDirectoryIdSet() {
        // Returns the set itself; ids accumulate across builds because it is never cleared.
        return authDirectorySet;
    }

    /**
     * Count from the last tab build; a build with an empty list leaves it at zero.
     */
    public int getAuthDirectoryCount() { return authDirCount; }
}
