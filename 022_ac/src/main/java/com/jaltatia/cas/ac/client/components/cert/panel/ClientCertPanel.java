/*
 * Builds a bordered panel with two list boxes that each offer every ClientCertificatePolicy
 * constant by name, plus a fixed explanatory note. A user change in either box opens the same
 * modal warning dialog. Callers load stored policies through the setters, which match names
 * case-insensitively, and read the chosen names back through the getters. For non-admin users, the
 * widgets inside the border are passed to ClientUtils.disableWidgets once construction ends.
 */
package com.jaltatia.cas.ac.client.components.cert.panel;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.view.WarningDialog;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.common.ClientCertificatePolicy;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Widget;

/**
 * This panel will hold the client certificate policy list box.
 */
public class ClientCertPanel extends Composite { 

    /** UiBinder instance for creating the object. */
    interface ClientCertPanelUiBinder extends UiBinder<Widget, ClientCertPanel> {}

    /** The list box holding the client certificate policy. */
    @UiField
    protected ListBox clientCertListBox;

    /**
     * Holds the OAMP certificate policy and is filled with the same constants as
     * clientCertListBox.
     */
    @UiField
    protected ListBox oampCertListBox;

    /** Warning message panel. */
    @UiField
    protected HTMLPanel warningMsgPanel;

    /** The group box for this object. */
    @UiField
    protected CaptionPanel border;

    /**
     * Fill the list boxes and capture their change events.
     */
    public ClientCertPanel() {
        final ClientCertPanelUiBinder uiBinder = GWT.create(ClientCertPanelUiBinder.class);
        // Binding must come first, because it assigns the @UiField boxes and panels, which are
        // null until createAndBindUi runs.
        initWidget(uiBinder.createAndBindUi(this));

        for (final ClientCertificatePolicy clientPolicy : ClientCertificatePolicy.class.getEnumConstants()) {
            // The one-argument addItem uses the name as both the text and the value, in
            // declaration order, so getValue later returns the constant's name.
            clientCertListBox.addItem(clientPolicy.name());
            oampCertListBox.addItem(clientPolicy.name());
        }

        clientCertListBox.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // Only user edits raise a DOM change event; the setters' programmatic
                // setSelectedIndex does not, so loading stored values shows no dialog.
                updateCertPolicyDialog(clientCertListBox.getSelectedIndex());
            }
        });
        
        oampCertListBox.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                updateCertPolicyDialog(oampCertListBox.getSelectedIndex());
            }
        });
        
        // The note includes the application name as it stands at construction.
        warningMsgPanel.add(new HTML("<font style=\"font-size: 14px;\">The Client-Device Certificate Policy determines how the server validates " 
            +"certificates for " + MainAppController.getApplicationName() + " clients. "
            + "Note: Changing this setting may affect clients ability to connect to this service."));
        
        
        if (!MainAppController.isAdmin()) {
            ClientUtils.disableWidgets(border.iterator());
        }
    }
    
    /**
     * Show a warning dialog about changing the certificate policy.
     */
    protected void updateCertPolicyDialog(final int selectedIndex) {
        final StringBuilder warningMsg = new StringBuilder();
        warningMsg.append(AdminCoreMessages.INSTANCE.clientCertWarningMsg());

        final WarningDialog warningDialog = new WarningDialog(AdminCoreMessages.INSTANCE.choiceDialogWarningTitle(), warningMsg.toString());
        warningDialog.setWidth("400px");
        warningDialog.setHeight("200px");
        // Sizes both the dialog and its message widget to 400 by 200 pixels, then enables glass to
        // shade the page behind it. center() is called last, so it positions the dialog at its
        // final size.
        warningDialog.getMsgWidget().setPixelSize(400, 200);
        warningDialog.setGlassEnabled(true);
        warningDialog.center();
    }

    /**
     * @return Return the client certificate policy selected in the list box.
     */
    public String getClientCertPolicy() {
        // Returns the selected item's value, which is the policy constant's name added in the
        // constructor.
        return clientCertListBox.getValue(clientCertListBox.getSelectedIndex());
    }

    /**
     * @param clientCertPolicy The client certificate policy.
     */
    public void setClientCertPolicy(final String clientCertPolicy) {
        for (int i = 0; i < clientCertListBox.getItemCount(); i++) {
            // Matches case-insensitively and stops at the first hit; a null or unknown name leaves
            // the current selection unchanged.
            if (clientCertListBox.getValue(i).equalsIgnoreCase(clientCertPolicy)) {
                clientCertListBox.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * @return Return the OAMP certificate policy selected in the list box.
     */
    public String getOampCertPolicy() {
        return oampCertListBox.getValue(oampCertListBox.getSelectedIndex());
    }

    /**
     * @param clientCertPolicy The OAMP certificate policy.
     */
    public void setOampCertPolicy(final String clientCertPolicy) {
        for (int i = 0; i < oampCertListBox.getItemCount(); i++) {
            // Uses the same matching as setClientCertPolicy, applied to the OAMP box.
            if (oampCertListBox.getValue(i).equalsIgnoreCase(clientCertPolicy)) {
                oampCertListBox.setSelectedIndex(i);
                break;
            }
        }
    }

    public ListBox getClientCertListBox() {
        // Returns the live list box itself, so callers can attach their own handlers to it.
        return clientCertListBox;
    }
    
    public ListBox getOampCertListBox() {
        return oampCertListBox;
    }

}
