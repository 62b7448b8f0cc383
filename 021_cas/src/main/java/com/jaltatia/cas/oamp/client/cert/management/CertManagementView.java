/*
 * A GWT form for certificate management settings and for the extra DNS subject alternative names
 * (SANs) of one node. initView must run before anything else, because it builds the UI and fills
 * every @UiField. Before the configure button is clicked, a presenter must be given through
 * setPresenter. On that click the presenter is called, and it can collect the form through
 * getCertManagementSettings. A checkbox shows or hides three table rows for editing SANs. Each
 * list entry is stored with the "DNS: " prefix, and getSANs strips it off. In a cluster, an
 * all-nodes entry sits at index 0 of the node list, and while it is selected the checkbox stays
 * disabled.
 */
package com.jaltatia.cas.oamp.client.cert.management;

import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.entry.NumberEntryTextBox;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.oamp.client.messages.CertManagementMessages;
import com.jaltatia.cas.oamp.common.dto.CertManagementDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.TableRowElement;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of a view to certificate management view.
 */
public class CertManagementView extends Composite implements CertManagementDisplay, Reflection
{

    /**
     * UI Binder to bind/extract values from UI Components.
     */
    interface CertManagementViewUiBinder extends UiBinder<Widget, CertManagementView>
    {
    }

    /**
     * Components of the form.
     */
    @UiField
    protected CaptionPanel border;
    @UiField
    protected TextBox  smgrAddress;
    @UiField
    protected NumberEntryTextBox smgrPort;
    @UiField
    protected PasswordTextBox  enrollmentPassword;

    @UiField
    protected TextBox  frontEndAddress;
    @UiField
    protected ListBox  nodeAddress;
    @UiField
    protected CheckBox additionalSANs;

    @UiField
    protected TextBox   entryValue;
    @UiField
    protected ListBox   altNames;
    @UiField
    protected PushButton addEntryButton;
    @UiField
    protected PushButton deleteEntryButton;
    @UiField
    protected Label commandResult;

    @UiField
    protected TableRowElement statusSANRow;
    @UiField
    protected TableRowElement addSANRow;
    @UiField
    protected TableRowElement deleteSANRow;

    /**
     * The match must cover the whole entry. It needs one or more dot-terminated labels, then a
     * last label of 2 to 63 letters. A label is 1 to 63 characters, may contain hyphens only
     * inside, and may use the listed non-ASCII ranges. For example "node1.example.com" passes,
     * while "example" (no dot) and "example.c" (last label of one letter) fail.
     */
    private final static String CORRECT_FQDN = "([a-zA-Z0-9\u00a0-\ud7ff\uf900-\ufdcf\ufdf0-\uffef]([a-zA-Z0-9\u00a0-\ud7ff\uf900-\ufdcf\ufdf0-\uffef\\-]{0,61}[a-zA-Z0-9\u00a0-\ud7ff\uf900-\ufdcf\ufdf0-\uffef]){0,1}\\.)+[a-zA-Z\u00a0-\ud7ff\uf900-\ufdcf\ufdf0-\uffef]{2,63}";

    /**
     * appendErrorString puts this between messages, and "\n" is used when the property is absent.
     */
    private static final String EOL           = System.getProperty("line.separator", "\n");

    /**
     * Every altNames item starts with this prefix. getSANs removes it by its length, and
     * isSANAlreadyExists compares entries with it included.
     */
    private static final String DNSNAME_PREFIX = "DNS: ";

    // Presenter to handle events from view.
    private CertManagementPresenter presenter;

    // Local node address.
    private String localNodeAddress;

    // Cluster attribute.
    private boolean isCluster;

    /**
     * Create an instance of view
     */
    public CertManagementView() {
    }

    /**
     * createAndBindUi must come first, since all later steps touch bound widgets. Only security
     * admins keep the widgets inside the border panel enabled.
     */
    @Override
    public void initView() {
        CertManagementViewUiBinder uiBinder = GWT.create(CertManagementViewUiBinder.class);
        initWidget(uiBinder.createAndBindUi(this));
        if (!MainAppController.isSecurityAdmin()) {
            // Disable widgets in the authorization group.
            ClientUtils.disableWidgets(this.border.iterator());
        }
        // These three are disabled for every user, so their values only come from the setters
        // below.
        smgrAddress.setEnabled(false);
        smgrPort.setEnabled(false);
        frontEndAddress.setEnabled(false);

        // Disable browser from providing autocomplete dropdown, clear the forms, etc.
        enrollmentPassword.getElement().setAttribute("autocomplete", "new-password");

        // Disabling word wrap on list box.
        altNames.getElement().setAttribute("wrap", "off");
        // The handlers are registered before resetSANPanel, which then sets the starting checkbox
        // state for the current node selection.
        initHandlers();
        resetSANPanel();
    }

    @Override
    public void setPresenter(CertManagementPresenter presenter) {
        this.presenter = presenter;
    }

    @UiHandler("configureButton")
    public void onConfigureButtonClick(ClickEvent event) {
        // presenter is null until setPresenter is called, so the click needs it set beforehand.
        presenter.configureCertificates();
    }

    @Override
    public CertManagementDto getCertManagementSettings() {
        CertManagementDto settings = new CertManagementDto();
        settings.setSmgrAddress(smgrAddress.getText());
        // Integer.valueOf needs the port text to be a plain integer; otherwise it throws
        // NumberFormatException.
        settings.setSmgrPort(Integer.valueOf(smgrPort.getText()));
        settings.setEnrollmentPassword(enrollmentPassword.getText());
        settings.setUseSmgr(true);
        settings.setFrontEndAddress(frontEndAddress.getText());
        settings.setNodeAddress(getSelectedNodeAddress());
        settings.setSANs(getSANs());
        return settings;
    }

   /**
    * Removes the prefix from each item, for example "DNS: a.example.com" becomes "a.example.com".
    * This relies on items being added only by onAddEntryButtonClick, which prepends the prefix. An
    * empty list gives an empty result.
    */
   private List<String> getSANs() {
        List<String> listOfSANs = new ArrayList<String>();
        for(int i=0; i < altNames.getItemCount(); i++) {
             String entry = altNames.getItemText(i);
             listOfSANs.add(entry.substring(DNSNAME_PREFIX.length()));
        }
        return listOfSANs;
    }

   @Override
   public void reportError(String errorMsg) {
       ErrorDialog reportError = new ErrorDialog(errorMsg);
       reportError.center();
   }

   @Override
   public String getSmgrAddress() {
       return smgrAddress.getText().trim();
   }

   @Override
   public void setSmgrAddress(String value) {
       smgrAddress.setText(value);
   }

   @Override
   public String getSmgrPort() {
       return smgrPort.getText().trim();
   }

   @Override
   public void setSmgrPort(String value) {
       smgrPort.setText(value);
   }
   @Override
   public String getEnrollmentPassword() {
       return enrollmentPassword.getText();
   }

   @Override
   public void setEnrollmentPassword(String value) {
       enrollmentPassword.setText(value);
   }

   @Override
   public String getFrontEndAddress() {
       return frontEndAddress.getText().trim();
   }

   @Override
   public void setFrontEndAddress(String value) {
       frontEndAddress.setText(value);
   }

    /**
     * setValue(false) fires no value-change event, so the panel is hidden here by calling
     * activateSANPanel directly. The checkbox is enabled for any selection except the all-nodes
     * text.
     */
    @Override
    public void resetSANPanel() {
        additionalSANs.setValue(false);
        activateSANPanel(false);
        if (CertManagementMessages.INSTANCE.allNodes().equals(getSelectedNodeAddress())) {
            additionalSANs.setEnabled(false);
        }
        else {
            additionalSANs.setEnabled(true);
        }
    }

    @Override
    public String getLocalNodeAddress() {
        return localNodeAddress;
    }

    @Override
    public void clearNodeList() {
        nodeAddress.clear();
    }

    @Override
    public void addNodeAddress(String value) {
        nodeAddress.addItem(value);
    }

    /**
     * Only true changes the widgets: the all-nodes entry is inserted at index 0 and selected, and
     * SANs are turned off. With false only the flag is stored.
     */
    @Override
    public void setCluster(boolean isCluster) {
        this.isCluster = isCluster;
        if (isCluster) {
            nodeAddress.insertItem(CertManagementMessages.INSTANCE.allNodes(), 0);
            nodeAddress.setSelectedIndex(0);
            additionalSANs.setValue(false);
            additionalSANs.setEnabled(false);
        }
    }

    @Override
    public boolean isCluster() {
        return isCluster;
    }

    /**
     * Selects the first entry whose text matches exactly, so the addresses must already be added.
     * If none matches, the selection stays as it was but the address is still stored.
     */
    @Override
    public void setLocalNodeAddress(String address) {
        this.localNodeAddress = address;
        for (int i=0; i < nodeAddress.getItemCount(); i++) {
            if (nodeAddress.getItemText(i).equals(address)) {
                nodeAddress.setSelectedIndex(i);
                break;
            }
        }
    }

    @Override
    public String getSelectedNodeAddress() {
        // The index is -1 when nothing is selected, for example when the list is empty, and then
        // "" is returned.
        int index = nodeAddress.getSelectedIndex();
        if (index == -1) {
            return "";
        }
        else {
            return nodeAddress.getItemText(index).trim();
        }
    }

    @UiHandler("addEntryButton")
    public void onAddEntryButtonClick(ClickEvent event) {
        // The old message is cleared first, so each click shows only its own outcome. Empty text
        // does nothing and shows no error.
        commandResult.setText("");
        StringBuilder result = new StringBuilder();
        if (!entryValue.getText().isEmpty()) {
            // Value is not empty.
            if (entryValue.getText().matches(CORRECT_FQDN)) {
                // FQDN syntax is correct
                if (isSANAlreadyExists()) {
                    appendErrorString(result, CertManagementMessages.INSTANCE.errSANAlreadyExists());
                    commandResult.setText(result.toString());
                }
                else {
                    // The visible count is one more than the item count, so a blank row stays
                    // below the last entry: two entries show three rows.
                    altNames.addItem(DNSNAME_PREFIX + entryValue.getText());
                    altNames.setVisibleItemCount(altNames.getItemCount()+1);
                    entryValue.setText("");
                }
            } else {
                appendErrorString(result, CertManagementMessages.INSTANCE.errIncorrectFQDN());
                commandResult.setText(result.toString());
            }
        }
    }

    @UiHandler("deleteEntryButton")
    public void onDeleteEntryButtonClick(ClickEvent event) {
        // With no selection nothing is removed, but the visible count is still recomputed.
        if (altNames.getSelectedIndex() >= 0) {
            // An item is selected.
            altNames.removeItem(altNames.getSelectedIndex());
        }
        altNames.setVisibleItemCount(altNames.getItemCount()+1);
    }

    private void initHandlers() {
        nodeAddress.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // Passing true fires a ValueChangeEvent, so the handler below hides and clears the
                // SAN panel whenever the node changes.
                additionalSANs.setValue(false, true);
                // The all-nodes entry disables per-node SANs, as in resetSANPanel.
                if (CertManagementMessages.INSTANCE.allNodes().equals(getSelectedNodeAddress())) {
                    additionalSANs.setEnabled(false);
                }
                else {
                    additionalSANs.setEnabled(true);
                }
            }
        });
        additionalSANs.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                // The checkbox state is read from the event source, and the panel is opened or
                // closed to match it.
                boolean checked = ((CheckBox)event.getSource()).getValue();
                if (checked) {
                    // Open the panel
                    activateSANPanel(true);
                }
                else {
                    // Close the panel
                    activateSANPanel(false);
                }
            }
        });
    }

    /**
     * clearDisplay removes the inline style, so the row falls back to its stylesheet display
     * instead of being forced to a value.
     */
    private void showRow(TableRowElement row, final boolean show) {
        if (show)
            row.getStyle().clearDisplay();
        else
            row.getStyle().setDisplay(Style.Display.NONE);
    }

    /**
     * An entry counts as a duplicate if it equals the front-end address, the trimmed selected
     * node, or any list item once the prefix is added. All comparisons are exact and
     * case-sensitive, on the untrimmed entry text.
     */
    private boolean isSANAlreadyExists() {
        if (entryValue.getText().equals(frontEndAddress.getText()) ||
            entryValue.getText().equals(getSelectedNodeAddress())) {
            return true;
        }
        else {
            for (int i=0; i < altNames.getItemCount(); i++) {
                if (altNames.getItemText(i).equals(DNSNAME_PREFIX + entryValue.getText())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * EOL is added only between messages, so a single message has no separator.
     */
    private void appendErrorString(StringBuilder builder, String text) {
        if (builder.length() > 0) {
            builder.append(EOL);
        }
        builder.append(text);
    }

    /**
     * Closing also empties the entry, the list and the status, so the panel reopens empty, and the
     * list goes back to one visible row.
     */
    private void activateSANPanel(boolean active) {
        showRow(addSANRow, active);
        showRow(deleteSANRow, active);
        showRow(statusSANRow, active);
        if (!active) {
            entryValue.setText("");
            altNames.clear();
            altNames.setVisibleItemCount(1);
            commandResult.setText("");
        }
    }
}
