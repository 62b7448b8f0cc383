package com.jaltatia.cas.oamp.client.appmgmt;

import com.jaltatia.cas.oamp.common.AppStatus;
import com.jaltatia.cas.oamp.common.dto.NodeStatusDto;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.user.client.ui.HTML;

import java.util.List;

/**
 * View contract for the application management screen, driven by ApplicationManagementPresenter.
 * Call initView before any other method, because the shown implementation creates its widgets
 * there.
 */
public interface ApplicationManagementDisplay {

    /**
     * Set the presenter for this view.
     *
     * @param presenter The presenter
     */
    void setPresenter(ApplicationManagementPresenter presenter);

    /**
     * Initialize the view.
     */
    void initView();

    /**
     * Set the Start button enabled or disabled.
     *
     * @param enable True to enable the button, false to disable it.
     */
    void setStartEnabled(boolean enable);

    /**
     * Set the Stop button enabled or disabled.
     *
     * @param enable True to enable the button, false to disable it.
     */
    void setStopEnabled(boolean enable);

    /**
     * Set the check mark indicating the application is selected.
     *
     * @param selected True to check the app, false to uncheck it.
     */
    void setAppSelected(boolean selected);

    /**
     * Set the app status.
     *
     * @param status Current status of the application
     */
    void setAppStatus(AppStatus status);

    /**
     * Is the web app box checked.
     *
     * @return true if the web app is checked, false if it is unchecked.
     */
    boolean isAppSelected();

    /**
     * Sets the description of the application behavior.
     */
    void setDescriptionText(HTML descriptionText);

    /**
     * Method called when the Save button of App specific properties is clicked.
     */
    void onSavePropButtonClick(ClickEvent event);

    /**
     * Method called when the cancel button of App specific properties is
     * clicked.
     */
    void onCancelPropButtonClick(ClickEvent event);

    /**
     * Get app session timeout, determining how long a user can stay
     * inactive in an application session before being logged out.
     *
     * @return App session timeout
     */
    String getAppSessionTimeout();

    /**
     * Set app session timeout, determining how long a user can stay
     * inactive in an application session before being logged out.
     *
     * @param timeout App session timeout
     */
    void setAppSessionTimeout(String timeout);

    /**
     * Get admin session timeout, determining how long a user can
     * stay inactive in an application session before being logged out.
     *
     * @return Admin session timeout
     */
    String getAdminSessionTimeout();

    /**
     * Set admin session timeout, determining how long a user can
     * stay inactive in an application session before being logged out.
     *
     * @param timeout Admin session timeout
     */
    void setAdminSessionTimeout(String timeout);

    /**
     * Report invalid server values.
     *
     * @param errorMsg Details of the issue
     */
    void reportInvalidServerValues(String errorMsg);

    /**
     * Get the maximum number of concurrent sessions allowed on an application
     * server.
     *
     * @return the maximum number of concurrent sessions allowed on an
     *         application server.
     */
    String getMaxConcurrentSessions();

    /**
     * Set the maximum number of concurrent sessions allowed on an application
     * server.
     *
     * @param maxSessions The maximum number of concurrent sessions allowed on
     *            an application server.
     */
    void setMaxConcurrentSessions(String maxSessions);

    /**
     * Get the number of concurrent sessions allowed for this application type
     * per user.
     *
     * @return the number of concurrent sessions allowed for this application
     *         type per user.
     */
    String getConcurrentSessionsPerUser();

    /**
     * Set the number of concurrent sessions allowed for this application type
     * per user.
     *
     * @param sessionsPerUser The number of concurrent sessions allowed for this
     *            application type per user.
     */
    void setConcurrentSessionsPerUser(String sessionsPerUser);

    /**
     * Set the nodes shown in the node list.
     */
    void setNodes(List<NodeStatusDto> model);
}
