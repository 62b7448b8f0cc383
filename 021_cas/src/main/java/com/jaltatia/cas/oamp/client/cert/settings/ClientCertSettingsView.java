package com.jaltatia.cas.oamp.client.cert.settings;

import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.cert.panel.ClientCertPanel;
import com.jaltatia.cas.ac.client.main.AdminApp;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

/**
 * Concrete implementation of the view used to represent Client Certificate
 * Settings views.
 *
 */
public class ClientCertSettingsView extends Composite implements
        ClientCertSettingsDisplay, Reflection {

    interface ClientCertSettingsViewUiBinder extends
            UiBinder<Widget, ClientCertSettingsView> {
    }

    /**
     * Wraps the view.
     */
    @UiField
    protected CaptionPanel border;
    /**
     * Client Certificate Panel.
     */
    @UiField(provided = true)
    protected ClientCertPanel clientCertPanel;
    /**
     * Presenter.
     */
    private ClientCertSettingsPresenter presenter = null;

    /**
     * Initialize the UI.
     */
    public void initView() {
        // clientCertPanel is a provided field, so it must exist before createAndBindUi. Otherwise
        // the binder gets null for it.
        clientCertPanel = new ClientCertPanel();
        final ClientCertSettingsViewUiBinder uiBinder = GWT
                .create(ClientCertSettingsViewUiBinder.class);
        initWidget(uiBinder.createAndBindUi(this));
        // Disable the page if not an admin.
        if (!AdminApp.isAdmin()) {
            // Everything sits inside border, so users who are not admins get a fully disabled
            // page.
            ClientUtils.disableWidgets(border.iterator());
        }
    }

    /**
     * Sets the presenter.
     *
     * @param my_presenter
     *            The presenter to use.
     */
    public void setPresenter(final ClientCertSettingsPresenter my_presenter) {
        // This must be set before any button is clicked, because the handlers call the presenter
        // without a null check.
        presenter = my_presenter;
    }

    /**
     * Save button click.
     *
     * @param event
     *            On Click event from Save Button
     */
    @UiHandler("saveButton")
    public void onSaveButtonClick(final ClickEvent event) {
        presenter.saveButtonClicked(event);
    }

    /**
     * Cancel edits button click.
     *
     * @param event
     *            On Click event from Cancel Button
     */
    @UiHandler("cancelButton")
    public void onCancelButtonClick(final ClickEvent event) {
        presenter.cancelButtonClicked(event);
    }

    /**
     * @return the clientCertPolicy
     */
    public String getClientCertPolicy() {
        // The view keeps no policy state of its own. All reads and writes go through the panel, so
        // the presenter's comparisons see the panel's current values.
        return clientCertPanel.getClientCertPolicy();
    }

    /**
     * @param clientCertPolicy
     *            the clientCertPolicy to set
     */
    public void setClientCertPolicy(final String clientCertPolicy) {
        clientCertPanel.setClientCertPolicy(clientCertPolicy);
    }

    /**
     * @param oampCertPolicy
     *            the oampCertPolicy to set
     */
    public void setOampCertPolicy(final String oampCertPolicy) {
        clientCertPanel.setOampCertPolicy(oampCertPolicy);
    }

    /**
     * @return the oampCertPolicy
     */
    public String getOampCertPolicy() {
        return clientCertPanel.getOampCertPolicy();
    }

}
