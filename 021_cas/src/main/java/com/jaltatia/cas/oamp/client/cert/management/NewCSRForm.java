/*
 * Collects the fields of a certificate signing request in a two-column table of labels and inputs.
 * The constructor fills the key length and algorithm lists and the default common name and subject
 * alternative names. A caller runs validate and should send the request only when it returns an
 * empty string, then reads the getters for the encoded values. setParentDialog is optional and
 * lets validate re-centre the dialog that shows the errors. splitAltNames is shared by validate
 * and getAltNames, so both see the same list of names.
 */
package com.jaltatia.cas.oamp.client.cert.management;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.view.ActionDialog;
import com.jaltatia.cas.ac.client.validation.PropertyValidator;
import com.jaltatia.cas.ac.client.validation.ValidationType;
import com.jaltatia.cas.oamp.client.messages.CertManagementMessages;
import com.jaltatia.cas.oamp.common.dto.NodeStatusDto;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The fields of a new certificate signing request. The common name starts as the front-end
 * address and the subject alternative names as that address plus every node's FQDN and IP; the
 * getters return URL-encoded values for the createCSR request.
 */
public class NewCSRForm extends Composite {
    /** GeneralName tags the createCSR servlet takes: dNSName and iPAddress. */
    private static final int DNS_NAME = 2;
    private static final int IP_ADDRESS = 7;

    private final TextBox alias = new TextBox();
    private final TextBox commonName = new TextBox();
    private final TextBox organization = new TextBox();
    private final TextBox orgUnit = new TextBox();
    private final TextBox country = new TextBox();
    private final TextBox state = new TextBox();
    private final TextBox locality = new TextBox();
    /**
     * Each item has a shown label and a separate value, and the getters return the value, for
     * example "KL_2048" rather than "2048".
     */
    private final ListBox keyLength = new ListBox();
    private final ListBox algorithm = new ListBox();
    private final TextBox altNames = new TextBox();
    private ActionDialog parentDialog;

    public NewCSRForm(List<NodeStatusDto> nodes, String frontEndAddress) {
        keyLength.addItem("2048", "KL_2048");
        keyLength.addItem("3072", "KL_3072");
        keyLength.addItem("4096", "KL_4096");
        algorithm.addItem("SHA256withRSA", "SHA256");
        algorithm.addItem("SHA384withRSA", "SHA384");
        algorithm.addItem("SHA512withRSA", "SHA512");

        // A LinkedHashSet keeps the order of first appearance and drops repeats. If the front-end
        // address equals a node's FQDN, it is listed once, in first place.
        Set<String> names = new LinkedHashSet<String>();
        if (!ClientUtils.isStringNullOrEmpty(frontEndAddress)) {
            commonName.setValue(frontEndAddress);
            names.add(frontEndAddress);
        }
        // Empty or null FQDNs and addresses are skipped. With no nodes, the list holds only the
        // front-end address, or nothing at all.
        if (nodes != null) {
            for (NodeStatusDto node : nodes) {
                if (!ClientUtils.isStringNullOrEmpty(node.getFqdn())) {
                    names.add(node.getFqdn());
                }
                if (!ClientUtils.isStringNullOrEmpty(node.getAddress())) {
                    names.add(node.getAddress());
                }
            }
        }
        StringBuilder sans = new StringBuilder();
        for (String name : names) {
            // Names are joined with ", ", so the names A, B and C give "A, B, C".
            sans.append(sans.length() == 0 ? "" : ", ").append(name);
        }
        altNames.setValue(sans.toString());
        // Limits typing to two characters, the length the country check in validate expects.
        country.setMaxLength(2);

        FlexTable table = new FlexTable();
        CertManagementMessages msg = CertManagementMessages.INSTANCE;
        addRow(table, msg.alias(), alias);
        addRow(table, msg.commonName(), commonName);
        addRow(table, msg.organization(), organization);
        addRow(table, msg.orgUnit(), orgUnit);
        addRow(table, msg.locality(), locality);
        addRow(table, msg.state(), state);
        addRow(table, msg.country(), country);
        addRow(table, msg.keyLength(), keyLength);
        addRow(table, "Signature algorithm", algorithm);
        addRow(table, msg.subjectAltNames(), altNames);
        initWidget(table);
    }

    /**
     * Appends the label and the field at the next free row, so rows appear in the order of the
     * calls.
     */
    private static void addRow(FlexTable table, String label, Widget field) {
        int row = table.getRowCount();
        table.setText(row, 0, label);
        table.setWidget(row, 1, field);
    }

    public void setParentDialog(ActionDialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    /**
     * @return the errors found, one per line, or an empty string when the form can be sent.
     */
    public String validate() {
        StringBuilder error = new StringBuilder();
        // The alias and the common name are required. A value of only blanks counts as empty, and
        // one message covers both fields.
        if (ClientUtils.isStringNullOrEmpty(alias.getValue().trim())
                || ClientUtils.isStringNullOrEmpty(commonName.getValue().trim())) {
            error.append(AdminCoreMessages.INSTANCE.emptyFieldErr()).append("<br>");
        }
        String c = country.getValue().trim();
        // The country may be left empty; otherwise it must be exactly two letters, so "US" passes
        // and "USA" or "U1" are reported.
        if (!c.isEmpty() && !c.matches("[A-Za-z]{2}")) {
            error.append(CertManagementMessages.INSTANCE.country()).append(": ").append(c).append("<br>");
        }
        for (String name : splitAltNames()) {
            // A leading "*." wildcard is removed before the check, so "*.example.com" is checked
            // as "example.com".
            if (!PropertyValidator.validate(ValidationType.IP_HOST, name.startsWith("*.") ? name.substring(2) : name,
                    false)) {
                error.append(CertManagementMessages.INSTANCE.subjectAltNames()).append(": ").append(name)
                        .append("<br>");
            }
        }
        // When errors were found, the dialog is centred again; this is skipped if setParentDialog
        // was never called.
        if (error.length() > 0 && parentDialog != null) {
            parentDialog.center();
        }
        return error.toString();
    }

    private String[] splitAltNames() {
        String all = altNames.getValue().trim();
        // Commas may have blanks around them. An empty field gives no names at all instead of one
        // empty name, which would fail the check in validate.
        return all.isEmpty() ? new String[0] : all.split("\\s*,\\s*");
    }

    public String getAlias() {
        // The values are trimmed and then encoded for a query string, so blanks and reserved
        // characters survive the request.
        return URL.encodeQueryString(alias.getValue().trim());
    }

    public String getCommonName() {
        return URL.encodeQueryString(commonName.getValue().trim());
    }

    public String getOrganization() {
        return URL.encodeQueryString(organization.getValue().trim());
    }

    public String getOrgUnit() {
        return URL.encodeQueryString(orgUnit.getValue().trim());
    }

    public String getCountry() {
        // The country is sent in upper case, so "us" becomes "US".
        return URL.encodeQueryString(country.getValue().trim().toUpperCase());
    }

    public String getState() {
        return URL.encodeQueryString(state.getValue().trim());
    }

    public String getLocality() {
        return URL.encodeQueryString(locality.getValue().trim());
    }

    public String getKeyLength() {
        return keyLength.getSelectedValue();
    }

    public String getAlgorithm() {
        return algorithm.getSelectedValue();
    }

    /**
     * @return the names as the createCSR servlet reads them: "tag:name" pairs joined by commas,
     *         tag 7 for an IP address and 2 for a DNS name.
     */
    public String getAltNames() {
        StringBuilder result = new StringBuilder();
        for (String name : splitAltNames()) {
            boolean ip = PropertyValidator.validate(ValidationType.IP_HOST, name, false) && !name.matches(".*[g-zG-Z].*")
                    && (name.contains(":") || name.matches("[0-9.]+"));
            result.append(result.length() == 0 ? "" : ",").append(ip ? IP_ADDRESS : DNS_NAME).append(':').append(name);
        }
        return URL.encodeQueryString(result.toString());
    }
}
