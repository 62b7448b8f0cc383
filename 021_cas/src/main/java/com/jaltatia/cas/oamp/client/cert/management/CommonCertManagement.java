package com.jaltatia.cas.oamp.client.cert.management;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.view.ActionDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.event.BusyEvent;
import com.jaltatia.cas.ac.client.event.RestartEvent;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.common.dto.CertificateDetailsDto;
import com.jaltatia.cas.common.dto.KeyDetailsDto;
import com.jaltatia.cas.oamp.client.messages.CertManagementMessages;
import com.jaltatia.cas.oamp.client.requests.CasServiceAsync;
import com.jaltatia.cas.oamp.common.dto.ClusterStatusDto;
import com.jaltatia.cas.oamp.common.dto.NodeStatusDto;
import com.jaltatia.cas.security.keystore.Component;
import com.jaltatia.cas.security.keystore.dto.KeystoreItemDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.view.client.ListDataProvider;

import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains static methods shared by the certificates management classes.
 * 
 */
class CommonCertManagement {
    
    /**
     * Logger for this class.
     */
    private static final Logger LOGGER = Logger.getLogger(CommonCertManagement.class.getName());

    /** The initial height for the text area with information about import. */
    private static final Integer INIT_IMPORT_TEXT_HEIGHT = 60;

    /** The line break string. */
    private static final String EOL = System.getProperty("line.separator", "\n");

    /** The single TAB character. */
    private static final String TAB = "\t";
    
    /** Certificate details date format. */
    static final String DATE_FORMAT = "yyyy-MM-dd hh:mm:ss zzz";
    
    /** Dialog to show when we try to import certificate with alias that is 
     * already found in the keystore/truststore. */
    static ActionDialog confirmActionDialog;

    /**
     * Private constructor to prevent instantiation.
     */
    private CommonCertManagement() {
    }
    
    /**
     * Returns the internal OAMP address for the node with the given address.
     * @param address oamp node address or fqdn.
     * @param nodes the list of nodes.
     * @return the OAMP internal address (not fqdn) for the node with given address. 
     * In case nothing found the given address is returned.
     */
    static String getNodeAddress(String address, List<NodeStatusDto> nodes) {
        // When no node matches, the input comes back unchanged, so the result may still be an
        // FQDN.
        NodeStatusDto node = getNodeByFqdn(address, nodes);
        return node == null ? address : node.getAddress();
    }
    
    /**
     * Returns the cluster node with give FQDN
     * @param address the node fqdn
     * @param nodes the list of nodes
     * @return the matching node info or null in case nothing is found.
     */
    static NodeStatusDto getNodeByFqdn(String address, List<NodeStatusDto> nodes) {
        // The first node whose FQDN matches exactly wins. address must not be null, while a node
        // without an FQDN simply doesn't match.
        for (NodeStatusDto node: nodes) {
            if (address.equals(node.getFqdn())) {
                return node;
            }
        }
        return null;
    }
    

    /**
     * Checks if the node view is presumably for different node than the one we
     * are logged in.
     * @param display the data display to check.
     * @return true if the view is for different node in the cluster.
     */
    static boolean isRemoteNode(ClusterBasedDisplay display) {
        String nodeAddress = display.getSelectedNodeAddress();
        // False outside a cluster or when no node is selected. Otherwise the selected address is
        // compared exactly with the local one.
        return display.isCluster() && !ClientUtils.isStringNullOrEmpty(nodeAddress) &&
                !nodeAddress.equals(display.getLocalNodeAddress());
    }

    /**
     * Imports certificate to node.
     * @param uploadCertificateForm the import form for certificate.
     * @param importCertDialog the dialog to update with text.
     * @param isTruststore indicates that truststore certificate is uploaded.
     */
    static void importCertificate(final FormPanel uploadCertificateForm,
            final ActionDialog importCertDialog, final boolean isTruststore) {

        // FormPanel file uploads need multipart encoding and POST.
        uploadCertificateForm.setEncoding(FormPanel.ENCODING_MULTIPART);
        uploadCertificateForm.setMethod("POST");
        uploadCertificateForm.setAction(GWT.getModuleBaseURL() + "importCert");

        final ImportCertificateForm importCertForm = new ImportCertificateForm(isTruststore);
        uploadCertificateForm.setWidget(importCertForm);

        // Each call adds another handler to this form.
        uploadCertificateForm.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
            public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
                // The result text is HTML; extract its plain text. It holds
                // either "#OK:" followed by the number of imported certificates
                // or an error message.
                Element label = DOM.createLabel();
                label.setInnerHTML(event.getResults());

                String resultStr = label.getInnerText();
                // The prefix match is case sensitive. Any other text is treated as an error
                // message and shown after the upload-end line.
                if (resultStr.startsWith("#OK:")) {
                    importCertDialog.appendText(CertManagementMessages.INSTANCE
                            .uploadEnd());
                    // Integer.parseInt does not trim, so "#OK:3" gives 3, but "#OK: 3" or a
                    // trailing newline throws and is reported as an unexpected response.
                    String numCertsStr = resultStr.substring("#OK:".length());
                    try {
                        int numCerts = Integer.parseInt(numCertsStr);
                        // Zero imported certificates counts as a failure and leaves only the Done
                        // button.
                        if (numCerts == 0) {
                            handleFailureImport(importCertDialog,
                                    CertManagementMessages.INSTANCE
                                    .importCompletedNoCerts());
                        } else {
                            // The count message is only added when more than one certificate was
                            // imported.
                            if (numCerts > 1) {
                                importCertDialog
                                .appendText(CertManagementMessages.INSTANCE
                                        .importMultipleImport(numCerts));
                            }
                            // A truststore import uses the completion message that says a restart
                            // is needed.
                            if (isTruststore) {
                                handleSuccessImport(importCertDialog,
                                        CertManagementMessages.INSTANCE
                                        .importCompletedRestartedNeeded());
                            } else {
                                handleSuccessImport(importCertDialog,
                                        CertManagementMessages.INSTANCE
                                        .importCompleted());
                            }
                        }
                    } catch (NumberFormatException e) {
                        handleFailureImport(importCertDialog,
                            CertManagementMessages.INSTANCE
                                .importCompletedUnexpectedResponse(resultStr));
                    }
                } else {
                    handleFailureImport(importCertDialog,
                            CertManagementMessages.INSTANCE.uploadEnd()
                            + EOL + resultStr);
                }
                // Buttons are re-enabled on every outcome, since submitImportForm disabled them
                // before submitting.
                importCertDialog.enableButtons(true);
            }
        });

        importCertDialog.ensureDebugId("importCertDialog");
        importCertDialog.setContentWidget(uploadCertificateForm);
        importCertDialog.setGlassEnabled(true);
        importCertDialog.show();
        importCertDialog.center();
        importCertDialog.setTextBoxHeight(INIT_IMPORT_TEXT_HEIGHT.toString() + "px");
    }

    /**
     * Appends the text and modifies the dialog to have only OK button.
     * @param importCertDialog the dialog.
     * @param text the text to append.
     */
    static void handleSuccessImport(ActionDialog importCertDialog,
            String text) {
        importCertDialog.appendText(text);
        importCertDialog.setButtons(new String[] { AdminCoreMessages.INSTANCE
                .ok() });
    }

    /**
     * Appends the text and modifies the dialog to have only DONE button.
     * @param importCertDialog the dialog.
     * @param text the text to append.
     */
    static void handleFailureImport(ActionDialog importCertDialog, String text) {
        importCertDialog.appendText(text);
        importCertDialog.setButtons(new String[] { AdminCoreMessages.INSTANCE
                .done() });
    }

    /**
     * Validates the import form. If there is an error display message.
     * If validation is ok perform the import.
     * @param uploadCertificateForm the form for certificate import.
     * @param importCertDialog the import dialog.
     * @param isTruststore indicates that truststore certificate is uploaded.
     * @param items the already existing keystore items. 
     */
    static void validateAndSubmitImportForm(final FormPanel uploadCertificateForm,
            final ActionDialog importCertDialog, final boolean isTruststore,
            final List<KeystoreItemDto> items) {
        // The form's widget must be the ImportCertificateForm set by importCertificate, or this
        // cast throws.
        final ImportCertificateForm importCertForm = (ImportCertificateForm) uploadCertificateForm
            .getWidget();

        String errorText = importCertForm.validate();

        if (errorText.isEmpty()) {
            // Aliases are matched ignoring case, so the user is asked to confirm before the form
            // is submitted.
            if (checkForDuplicatedAlias(importCertForm.getAlias(), items)) {
                ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
                    public void handleChoice(String choice) {
                        // Compares against the localized OK label. Any other choice, including
                        // Cancel, abandons the submission.
                        if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                            submitImportForm(uploadCertificateForm,
                                    importCertDialog, importCertForm);
                        } else {
                            cancelImportSubmission(importCertDialog);
                        }
                        // Reads the static field when the button is clicked, so it hides whichever
                        // confirm dialog was created most recently. The field is assigned just
                        // below, before any click can happen.
                        confirmActionDialog.hide();
                    }
                };
                confirmActionDialog = getConfirmActionDialog(
                        CertManagementMessages.INSTANCE.confirmationDlgHeader(),
                        CertManagementMessages.INSTANCE.duplicatedAlias(
                                importCertForm.getAlias(),
                                isTruststore ? 
                                        CertManagementMessages.INSTANCE.truststoreHeader()
                                        : CertManagementMessages.INSTANCE.keystore()),
                        choiceListener);
            } else {
                submitImportForm(uploadCertificateForm,
                        importCertDialog, importCertForm);
            }
        } else {
            // Clears the text first, so the error appended next is the only message kept after the
            // prompt.
            cancelImportSubmission(importCertDialog);
            importCertDialog.appendText(errorText);
        }
    }

    /**
     * Submits the certificate for importing.
     * @param uploadCertificateForm the form for certificate import.
     * @param importCertDialog the import dialog.
     * @param importCertForm the reference to import form. 
     */
    private static void submitImportForm(final FormPanel uploadCertificateForm,
            final ActionDialog importCertDialog,
            final ImportCertificateForm importCertForm) {
        importCertDialog.appendText(CertManagementMessages.INSTANCE
                .uploadingStart());
        // The form's height must be read before it is hidden, because a hidden element reports an
        // offset height of 0. The text box then takes over the freed space: a 120px form gives a
        // 180px text box.
        Integer textBoxHeight = INIT_IMPORT_TEXT_HEIGHT
            + importCertForm.getOffsetHeight();
        importCertForm.setVisible(false);
        importCertDialog.setTextBoxHeight(textBoxHeight.toString() + "px");
        // Buttons stay disabled until the submit-complete handler re-enables them.
        importCertDialog.enableButtons(false);

        uploadCertificateForm.submit();
    }

    /**
     * Cancels the import submission (clears the text box).
     * @param importCertDialog the import dialog.
     */
    private static void cancelImportSubmission(ActionDialog importCertDialog) {
        importCertDialog.clearText();
        importCertDialog.appendText("<b>"
                + CertManagementMessages.INSTANCE
                .importCertificateDlgText()
                + "</b>");
    }
    

    /**
     * Returns the dialog to use for showing the certificate details.
     * @param listener the listener to handle dialog button click.
     * @return the certificate details dialog. 
     */
    static ActionDialog getCertificateDetailsDialog(ChoiceDialogListener listener) {
        ActionDialog certDetailsDialog = new ActionDialog(listener,
                CertManagementMessages.INSTANCE.certificateDetails(), "",
                new String[] { AdminCoreMessages.INSTANCE.ok() });

        // Setup the dialog box
        certDetailsDialog.ensureDebugId("certDetailsDialog");
        certDetailsDialog.setGlassEnabled(true);
        certDetailsDialog.show();
        certDetailsDialog.center();
        // Fixed 300px text box.
        certDetailsDialog.setTextBoxHeight("300px");
        return certDetailsDialog;
    }
    
    /**
     * Executes GET request to the url on success navigate to it.
     * @param url the url to call.
     * @param parentDialog the dialog to append is status.
     * @param text the text to append if needed.
     * @param presenter the presenter to refresh after a successful request.
     */
    static void executeGetRequest(final String url, final ActionDialog parentDialog,
            String text, final Presenter presenter) {
        RequestBuilder builder = new RequestBuilder(RequestBuilder.GET, url);
        
        // The dialog is optional. Its buttons stay disabled while the request is pending, and the
        // dialog is hidden when the request completes instead of being re-enabled.
        if (parentDialog != null) {
            parentDialog.appendText(text);
            parentDialog.enableButtons(false);
        }
        
        try {
            // A GET sends no body.
            builder.sendRequest(null, new RequestCallback() {
                public void onError(Request request, Throwable t) {
                    if (parentDialog != null) {
                        parentDialog.hide();
                    }
                    new ErrorDialog(t.getMessage()).center();
                }

                public void onResponseReceived(Request request, Response response) {
                    // Only exactly 200 counts as success. Any other status, including other 2xx
                    // codes, shows the response body as an error.
                    if (response.getStatusCode() == Response.SC_OK) {
                        // On status 200 the browser is sent to the same URL, so the resource is
                        // requested a second time. replace() also overwrites the current history
                        // entry.
                        Window.Location.replace(url);
                        if (presenter != null) {
                            presenter.go();
                        }
                    } else {
                        new ErrorDialog(response.getText()).center();
                    }
                    if (parentDialog != null) {
                        parentDialog.hide();
                    }
                }
            });
        } catch (RequestException e) {
            LOGGER.log(Level.WARNING, "Failed to export certificate", e);
            new ErrorDialog(CertManagementMessages.INSTANCE
                    .exportCertificateFailure()
                    + EOL
                    + e.getMessage()).center();
        }
    }

    /**
     * Clears the busy state and fires a restart event for the given node.
     * @param eventBus the event bus to use.
     * @param reason the reason for restart.
     * @param address the node that is being restarted.
     */
    static void applyCertificatesUpdateForNode(HandlerManager eventBus,
            String reason, String address) {
        // HandlerManager dispatches synchronously, so the busy state is cleared before any restart
        // handler runs.
        eventBus.fireEvent(new BusyEvent(false));
        // Differs from applyCertificatesUpdate only in that the first argument is fixed to false
        // and the node address is passed.
        RestartEvent event = new RestartEvent(false, true, reason, address, true);
        eventBus.fireEvent(event);
    }

    /**
     * Clears the busy state and fires a restart event.
     * @param eventBus the event bus to use.
     * @param reason the reason for restart.
     * @param isCluster indicates that management of cluster certificate store
     * is enabled.
     */
    static void applyCertificatesUpdate(HandlerManager eventBus,
            String reason, boolean isCluster) {
        eventBus.fireEvent(new BusyEvent(false));
        // Passes !isCluster as the first argument and no node address.
        RestartEvent event = new RestartEvent(!isCluster, true, reason, null, true);
        eventBus.fireEvent(event);
    }

    /**
     * Fills text view data with certificates details.
     * @param certs the certificates details.
     * @return the formated certificates details.
     */
    static String fillCertificateDetails(List<CertificateDetailsDto> certs) {
        // An empty list gives an empty string. Each certificate block ends with a blank line.
        StringBuilder result = new StringBuilder();
        for (CertificateDetailsDto cert : certs) {
            result.append(CertManagementMessages.INSTANCE.certificate())
                    .append(EOL);

            result.append(TAB).append(CertManagementMessages.INSTANCE
                    .serialNumber());
            // The serial number must not be null. It prints in decimal and then in lowercase hex,
            // for example 255 gives "255 / 0xff".
            result.append(cert.getSerialNumber().toString()).append(" / 0x");
            result.append(cert.getSerialNumber().toString(16)).append(EOL);

            result.append(TAB).append(
                    CertManagementMessages.INSTANCE.issuer()).append(
                    cert.getIssuer()).append(EOL);
            result.append(TAB).append(
                    CertManagementMessages.INSTANCE.subject()).append(
                    cert.getSubject()).append(EOL);

            result.append(TAB).append(
                    CertManagementMessages.INSTANCE.validity())
                    .append(EOL);
            result.append(TAB)
                    .append(TAB)
                    .append(CertManagementMessages.INSTANCE
                            .notBefore()).append(
                            cert.getNotBefore()).append(EOL);
            result.append(TAB)
                    .append(TAB)
                    .append(CertManagementMessages.INSTANCE.notAfter())
                    .append(cert.getNotAfter()).append(EOL);

            result.append(TAB).append(
                    CertManagementMessages.INSTANCE.signAlgorithm())
                    .append(cert.getSignAlgorithm()).append(EOL);

            result.append(TAB)
                    .append(CertManagementMessages.INSTANCE.isCA())
                    .append(cert.isCA()).append(EOL);

            // Alternative-name sections are left out when the list is null or empty.
            if (cert.getIssuerAlernativeNames() != null
                    && !cert.getIssuerAlernativeNames().isEmpty()) {
                result.append(TAB).append(
                        CertManagementMessages.INSTANCE.issuerAltNames())
                        .append(EOL);
                for (String altName : cert.getIssuerAlernativeNames()) {
                    result.append(TAB).append(TAB).append(altName).append(EOL);
                }
            }

            if (cert.getSubjectAlernativeNames() != null
                    && !cert.getSubjectAlernativeNames().isEmpty()) {
                result.append(TAB).append(
                        CertManagementMessages.INSTANCE.subjectAltNames())
                        .append(EOL);
                for (String altName : cert.getSubjectAlernativeNames()) {
                    result.append(TAB).append(TAB).append(altName).append(EOL);
                }
            }

            result.append(TAB).append(
                    CertManagementMessages.INSTANCE.fingerprint())
                    .append(EOL);
            // The fingerprint goes on its own unindented line.
            result.append(cert.getFingerprint()).append(EOL);
            result.append(EOL);
        }
        return result.toString();
    }

    /**
     * Fill private key details.
     * @param key the private key details to fill.
     * @return the formated key details.
     */
    static String fillKeyDetails(KeyDetailsDto key) {
        StringBuilder result = new StringBuilder();
        // A null key gives an empty string.
        if (key != null) {
            result.append(CertManagementMessages.INSTANCE.key()).append(EOL);
            result.append(TAB).append(
                    CertManagementMessages.INSTANCE.keyAlgorithm())
                    .append(
                            key.getAlgorithm()).append(EOL);
            result.append(TAB).append(
                    CertManagementMessages.INSTANCE.keyFormat()).append(
                    key.getFormat()).append(EOL);
        }
        return result.toString();
    }

    /**
     * Returns confirm dialog for the given header and text.
     * @param header the dialog header.
     * @param text the dialog text.
     * @param choiceListener the choice listener.
     * @return the confirm dialog.
     */
    static ActionDialog getConfirmActionDialog(String header, String text,
            ChoiceDialogListener choiceListener) {
        // Button order is OK then Cancel. Listeners compare the chosen label with the OK text.
        ActionDialog actionDialog = new ActionDialog(choiceListener, header, text,
                new String[] { AdminCoreMessages.INSTANCE.ok(),
                        AdminCoreMessages.INSTANCE.cancel() });
        actionDialog.setGlassEnabled(true);
        actionDialog.center();
        return actionDialog;
    }
    
    /**
     * Check if there is alias that matches the new entry, ignoring case.
     * @param newAlias the new alias.
     * @param items the already existing keystore items.
     * @return true if duplicate is found of false otherwise.
     */
    static boolean checkForDuplicatedAlias(String newAlias, List<KeystoreItemDto> items) {
        for (KeystoreItemDto item: items) {
            // Every stored alias must be non-null. A null newAlias never matches. "Server" and
            // "server" count as duplicates.
            if (item.getAlias().equalsIgnoreCase(newAlias)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Gets the interface name corresponding to the given keystore component.
     * @param component the keystore component.
     * @return the interface name.
     */
    static String getInterfaceDescription(Component component) {
        // The SIP label and tooltip depend on the running application.
        Applications app = Applications.getByLongName(MainAppController.getApplicationName());
        switch (component) {
        case CLUSTER:
            return CertManagementMessages.INSTANCE.nodeInterface();
        case OAM:
            return CertManagementMessages.INSTANCE.oamInterface();
        case REST:
            return CertManagementMessages.INSTANCE.restInterface();
        case SIP:
            return Applications.AMM.equals(app) ? CertManagementMessages.INSTANCE.lyncInterface() :
                CertManagementMessages.INSTANCE.sipInterface();
        default:
            // Any component other than these four is rejected.
            throw new IllegalArgumentException("Unexpected component used for interface: " + component);
        }
    }
    
    /**
     * Gets the interface tooltip corresponding to the given keystore component.
     * @param component the keystore component.
     * @return the interface tooltip.
     */
    static String getInterfaceTooltip(Component component) {
        Applications app = Applications.getByLongName(MainAppController.getApplicationName());
        switch (component) {
        case CLUSTER:
            return CertManagementMessages.INSTANCE.nodeTooltip();
        case OAM:
            return CertManagementMessages.INSTANCE.oamTooltip();
        case REST:
            return CertManagementMessages.INSTANCE.restTooltip();
        case SIP:
            return Applications.AMM.equals(app) ? CertManagementMessages.INSTANCE.lyncTooltip() :
                CertManagementMessages.INSTANCE.sipTooltip();
        default:
            // Any component other than these four is rejected.
            throw new IllegalArgumentException("Unexpected component used for interface: " + component);
        }
    }
    
    /**
     * Initializes the cluster data for the manage certificates perspective and
     * updates the cluster state of the display.
     * @param casService remote service to get information from.
     * @param nodes the list of nodes to initialize if available.
     * @param display the display to activate/deactivate.
     */

	static void initCluster(CasServiceAsync casService,
			final List<NodeStatusDto> nodes, final ClusterBasedDisplay display) {
		casService.getClusterStatus(new AdminAsyncCallback<ClusterStatusDto>(
				new AsyncCallback<ClusterStatusDto>() {
					// On failure the display is marked non-cluster and nodes is left as it was.
					public void onFailure(Throwable caught) {
						if (display != null) {
							display.setCluster(false);
						}
					}

					@Override
					public void onSuccess(ClusterStatusDto result) {
						if (display != null) {
							// The display list is cleared first so repeated calls don't duplicate
							// entries.
							display.clearNodeList();
						}
						// With no nodes list the display receives no addresses and is marked
						// non-cluster.
						if (nodes != null) {
							nodes.clear();
							for (NodeStatusDto node : result.getNodeStatus()) {
								LOGGER.log(Level.INFO,
										"Node: " + node.getFqdn());
								nodes.add(node);
								if (display != null) {
									// The display holds FQDNs, and getNodeAddress maps them back
									// to internal addresses.
									display.addNodeAddress(node.getFqdn());
									if (node.isLocal()) {
										display.setLocalNodeAddress(node
												.getFqdn());
									}
								}
							}
						}
						if (display != null) {
							// A single-node result is not treated as a cluster.
							display.setCluster(nodes != null
									&& nodes.size() > 1);
						}
					}
				}));
	}
	
	/**
	 * Determines if the given filename appears to be a PEM formatted
	 * certificate file.
	 * @param fileName the filename to check for PEM file extensions.
	 * @return true if the filename appears to be a PEM certificate filename.
	 */
	static boolean isPEMCertFile(String fileName) {
	    // Extensions are matched case sensitively, so "CERT.PEM" returns false.
	    return fileName.endsWith(".pem") || fileName.endsWith(".cer") ||
	            fileName.endsWith(".crt");
	}
	
	/**
	 * Create a ListHandler which sorts the items on the given list using the
	 * item's alias.
	 * @param provider The provider for providing list of objects.
	 * @param column The column which triggered the sorting action.
	 * @return The list handler object.
	 */
	static ColumnSortEvent.ListHandler<KeystoreItemDto>
	    makeAliasSortingHandler(ListDataProvider<KeystoreItemDto> provider,
	            TextColumn<KeystoreItemDto> column) {
	    ColumnSortEvent.ListHandler<KeystoreItemDto> columnSortHandler =
	           new ColumnSortEvent.ListHandler<KeystoreItemDto>(provider.getList());
        columnSortHandler.setComparator(column,
                new Comparator<KeystoreItemDto>() {
            @Override
            public int compare(KeystoreItemDto o1, KeystoreItemDto o2) {
                // Null items sort before non-null ones. Aliases are compared case sensitively and
                // must not be null.
                if (o1 == o2) {
                    return 0;
                }

                // Compare the values of the columns
                if (o1 != null) {
                    return (o2 != null) ? o1.getAlias().compareTo(o2.getAlias()) : 1;
                }
                return -1;
            }
         });
        return columnSortHandler;
	}
}
