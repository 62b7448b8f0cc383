/*
 * Defines what LdapPresenter needs from its tabbed view: adding, showing, renaming and removing
 * tabs, a loading indicator, and the sets of existing provenances, directory keys and domains it
 * shares with the tab presenters.
 */
package com.jaltatia.cas.oamp.client.ldapMvp;

import com.google.gwt.user.client.ui.Widget;

import java.util.Set;

public interface LdapDisplay {

    void initView();

    void setPresenter(LdapPresenter presenter);

    void addTab(Widget panel, String text);
    
    void addTab(Widget panel, Widget html);

    void showTab(int i);

    Widget getTabWidget(int index);

    Widget getCurrentDisplayed();

    void showLoading(boolean loading);

    Set<String> getExistingProvenance();

    void setExistingProvenance(Set<String> existingProvenance);

    void setText(int index, String text);

    void removeTab(int i);

    Set<String> getExistingDirectory();

    void setExistingDirectory(Set<String> existingDirectory);

    Set<String> getExistingDomain();

    void setExistingDomain(Set<String> existingDomain);

    void clearTabs();

    /**
     * LdapPresenter uses this count as the index of the add tab that follows the directory tabs.
     */
    int getDirTabCount();

}
