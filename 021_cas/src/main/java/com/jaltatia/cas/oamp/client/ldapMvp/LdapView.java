/*
 * Shows the LDAP configuration as tabs in a TabLayoutPanel built from the Ldap.ui.xml UiBinder
 * template, and passes tab events to the LdapPresenter. initView must run before the other
 * methods, because it binds ldapTabs, contentPanel and loadingPanel. Before a tab switch, the
 * presenter gets the current and target indices. After the switch, the selected tab's own
 * presenter is started, and selecting the last tab can ask the presenter to add a new one. Three
 * sets of existing names are stored as callers give them and returned as read-only views.
 */
package com.jaltatia.cas.oamp.client.ldapMvp;

import com.jaltatia.cas.ac.client.components.view.LoadingPanel;
import com.jaltatia.cas.ac.client.main.AdminApp;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.BeforeSelectionEvent;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Collections;
import java.util.Set;
import java.util.logging.Logger;

public class LdapView extends Composite implements LdapDisplay, Reflection {

    private static final Logger LOGGER = Logger.getLogger(LdapView.class.getName());
    
	@UiField protected FlowPanel contentPanel;
	@UiField protected TabLayoutPanel ldapTabs;
	@UiField protected LoadingPanel loadingPanel;

	private LdapPresenter presenter;
 
	/**
	 * Each getter wraps the stored set in an unmodifiable view, so callers cannot change it
	 * through the getter. The setters keep the caller's reference, so later changes the caller
	 * makes still show through.
	 */
	private Set<String> existingProvenance;
	private Set<String> existingDirectory;
	private Set<String> existingDomain;  
	
	@Override
	public void initView() {
		LdapUiBinder uiBinder = GWT.create(LdapUiBinder.class);
		// Binding fills the @UiField members, so this must come before any use of ldapTabs below.
		initWidget( uiBinder.createAndBindUi(this ) );
		// Remove the last tab for non-admins.
		if ( !AdminApp.isAdmin() )
			ldapTabs.remove( ldapTabs.getWidgetCount() - 1 );
	}

	@Override
	public Widget asWidget() {
		return this;
	}

	@Override
	public void setPresenter(LdapPresenter pres) {
		presenter = pres;
	}
 
	@Override 
	public void addTab(Widget content, String tabName) {
		ldapTabs.add( content, SafeHtmlUtils.fromString( tabName ));
	}

	@Override
	public void addTab( Widget content, Widget tabName ) {
		ldapTabs.add( content, tabName);
	}

	@UiHandler("ldapTabs") 
	public void onBeforeTabChange(BeforeSelectionEvent<Integer> event) {
		LOGGER.info("Current: " + ldapTabs.getSelectedIndex());
		int current = ldapTabs.getSelectedIndex();
		// getSelectedIndex is -1 when no tab is selected yet, as on the first selection. In that
		// case the presenter is not consulted.
		if (current > -1)
			presenter.okToChangeTabs(event, current, event.getItem() );
	}
	
	@UiHandler("ldapTabs")
	public void onTabChanged(SelectionEvent<Integer> event){
		LOGGER.info("Tab changed");
		Widget currentWidget = getCurrentDisplayed();
		// Only content that implements TabbedLdapWidget has its presenter started. For other
		// widgets, nothing runs.
		if ( currentWidget instanceof TabbedLdapWidget ) 
			((TabbedLdapWidget)currentWidget).getPresenter().go();
		int count = ldapTabs.getWidgetCount();
		LOGGER.info("Tab Count:"+count);
		// With a single tab, count becomes 2, so the check below compares against index 1, which
		// cannot be selected, and no tab is added. With 3 tabs, selecting index 2 calls
		// newTabAddition(3).
		if (count==1) count++;
		// A new tab is requested only after the presenter reports it is initialized, and only for
		// admins.
		if ( presenter.isInitialized()){
			LOGGER.info("SelectedItem::"+event.getSelectedItem());
			if (event.getSelectedItem() == count - 1){
				if (AdminApp.isAdmin())
					presenter.newTabAddition(count);
			}
		}
	}
	
	@Override
	public void showTab(int index) {
		ldapTabs.selectTab(index);
	}
	
	@Override
	public Widget getTabWidget(int index) {
		return ldapTabs.getWidget(index);
	}

	@Override
	public Widget getCurrentDisplayed() {
		// The tabs may not be bound yet.
		if (ldapTabs == null)
			return null;
		return ldapTabs.getWidget(ldapTabs.getSelectedIndex());
	}

	@Override
	public void showLoading(boolean show) {
		// The loading panel is added to the content panel to show it and removed to hide it.
		if ( show ){
			contentPanel.add(loadingPanel );			
		}else{
			contentPanel.remove(loadingPanel );			
		}
	}
	
	@Override
	public void removeTab(int index) {
		ldapTabs.remove(index);		
	}

	@Override
	public void setText(int tabIndex, String tabText) {
		ldapTabs.setTabText(tabIndex, tabText);
	}

	@Override
	public Set<String> getExistingProvenance() {
		return (existingProvenance == null ? null : Collections.unmodifiableSet(existingProvenance));
	}

	@Override
	public void setExistingProvenance(Set<String> existingProvenance) {
		this.existingProvenance = existingProvenance;		
	}

	@Override
	public Set<String> getExistingDirectory() {
		return (existingDirectory == null ? null : Collections.unmodifiableSet(existingDirectory)) ;
	}

	@Override
	public void setExistingDirectory(Set<String> existingDirectory) {
		this.existingDirectory = existingDirectory;		
	}

	@Override
	public void clearTabs() {
		ldapTabs.clear();
		
	}

	/**
	 * Number of tabs, not counting the last one.
	 */
	@Override
	public int getDirTabCount() {
		// For example, 4 tabs gives 3; an empty panel gives -1.
		return ldapTabs.getWidgetCount() - 1;
	}

	@Override
	public Set<String> getExistingDomain() {
		return (existingDomain == null ? null : Collections.unmodifiableSet(existingDomain)) ;
	}

	@Override
	public void setExistingDomain(Set<String> existingDomain) {
		this.existingDomain = existingDomain;		
	}

	@UiTemplate("Ldap.ui.xml") interface LdapUiBinder extends UiBinder<Widget, LdapView> {}

}
