/*
 * Runs a keystore administration screen. It loads the CSR, keystore and interface-certificate
 * tables through asynchronous service calls, and turns view button clicks into dialogs that
 * create, process, delete, resync, import, assign and export certificates. Each dialog's
 * ChoiceDialogListener branches on the label of the button pressed. The confirm-style actions
 * share one confirmActionDialog field and one callback factory that reports the outcome and swaps
 * in a Done button. setView must run before go or any handler, because every path reads the
 * display.
 */
package com.jaltatia.cas.oamp.client.cert.management;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.view.ActionDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.common.dto.KeystoreItemDetailsDto;
import com.jaltatia.cas.oamp.client.messages.CertManagementMessages;
import com.jaltatia.cas.oamp.client.requests.CasRequestFactory;
import com.jaltatia.cas.oamp.client.requests.CasService;
import com.jaltatia.cas.oamp.client.requests.CasServiceAsync;
import com.jaltatia.cas.oamp.common.dto.CertManagementDto;
import com.jaltatia.cas.oamp.common.dto.NodeStatusDto;
import com.jaltatia.cas.security.keystore.dto.DisplayInterfaceItemDto;
import com.jaltatia.cas.security.keystore.dto.KeystoreItemDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FormPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the keystore view. The cached item lists back duplicate-alias checks and form
 * contents. A successful certificate assignment sets readyToRestart, and the Done choice of the
 * assign dialog then starts a node or cluster restart prompt.
 */
public class KeystoreManagementPresenter extends Presenter implements Reflection {
    /**
     * Base pixel height for dialog text boxes. When a form is hidden after Apply, its offset
     * height is added to this value. For example, 60 plus a 140 pixel form gives a 200px text
     * area.
     */
    private static final Integer INIT_DIALOG_TEXT_HEIGHT        = Integer.valueOf(60);

    /**
     * Assigned only by setView. All refreshes and handlers dereference it, so it must be set
     * first.
     */
    private KeystoreManagementDisplay display;
    /**
     * Asynchronous service proxy behind every server call on this screen. It comes either from GWT
     * deferred binding or from the request factory constructor.
     */
    private CasServiceAsync casService;
    /**
     * Used only to pass to the restart helpers once an assignment has completed.
     */
    private HandlerManager eventBus;

    /**
     * The dialogs are kept in fields so that anonymous listeners and callbacks created earlier can
     * reach the currently open instance through the outer presenter.
     */
    private ActionDialog importCertDialog;
    private ActionDialog certDetailsDialog;
    private ActionDialog assignCertsDialog;
    private ActionDialog exportCertDialog;

    /**
     * Shared by delete, resync and duplicate-alias confirmations. Only the most recently opened
     * confirmation is referenced here, and each listener hides whatever this field holds when it
     * runs.
     */
    private ActionDialog confirmActionDialog;
    private ActionDialog createCSRDialog;
    private ActionDialog processCSRDialog;

    /**
     * Set true by the getConfirmActionHandler success path when needRestart is passed, which only
     * the assignment calls do. Cleared each time the assign dialog is opened.
     */
    private boolean readyToRestart;
    /**
     * True only when the last assign choice was clusterApply. It selects per-node versus
     * cluster-wide behaviour both when sending the assignment and when restarting afterwards.
     */
    private boolean clusterUpdate;

    /**
     * Replaced wholesale by the refresh callbacks. Starting empty means a duplicate check made
     * before the first response finds no match.
     */
    private List<KeystoreItemDto> csrItems              = new ArrayList<>();
    private List<KeystoreItemDto> keystoreItems         = new ArrayList<>();
    private List<DisplayInterfaceItemDto> interfaceItems= new ArrayList<>();
    /**
     * Filled through CommonCertManagement.initCluster in go. It is then handed to NewCSRForm and
     * used to resolve a node address for restarts.
     */
    private List<NodeStatusDto> nodes                   = new ArrayList<>();

    /**
     * Separator placed between a failure message and the exception text in error dialogs. Falls
     * back to "\n" when the property is absent.
     */
    private static final String EOL = System.getProperty("line.separator", "\n");

    /**
     * Obtains the asynchronous service through GWT deferred binding.
     */
    public KeystoreManagementPresenter() {
        this.casService = GWT.create(CasService.class);
    }
    
    /**
     * Package-private alternative that takes the service from a CasRequestFactory instead of
     * calling GWT.create.
     */
    KeystoreManagementPresenter(CasRequestFactory reqFactory) {
        this.casService = reqFactory.getCasService();
    }
    
    /**
     * Cluster data is initialised first, then the three tables are requested. The calls are
     * asynchronous, so responses may fill the tables in any order, and each table is independent.
     */
    @Override
    public void go() {
        CommonCertManagement.initCluster(this.casService, this.nodes, this.display);
        refreshCSRsItems();
        refreshKeystoreItems();
        refreshInterfaceItems();
    }
    
    /**
     * Clears the CSR table before requesting, so stale rows are not shown while the call is
     * pending.
     */
    private void refreshCSRsItems() {
        this.display.resetCSRData();
        this.casService
            .getCSRItems(new AdminAsyncCallback<List<KeystoreItemDto>>(
                new AsyncCallback<List<KeystoreItemDto>>()
            {
                @Override
                public void onFailure(Throwable caught) {
                    new ErrorDialog(
                        CertManagementMessages.INSTANCE
                            .retrieveCSRsFailure()
                            + EOL
                            + caught.getMessage()
                    ).center();
                    // On failure the table is emptied, but csrItems keeps its previous list. Later
                    // duplicate-alias checks therefore still use the last successful result.
                    KeystoreManagementPresenter.this.display.setCSRTableData(
                        new ArrayList<KeystoreItemDto>()
                    );
                }

                @Override
                public void onSuccess(List<KeystoreItemDto> items) {
                    // The server list is stored and shown as the same reference, so the cache and
                    // the table start from identical data.
                    KeystoreManagementPresenter.this.csrItems = items;
                    KeystoreManagementPresenter.this.display.setCSRTableData(
                        KeystoreManagementPresenter.this.csrItems
                    );
                }
            }));
    }
    
    /**
     * Same pattern as the CSR refresh, applied to the keystore table and the keystoreItems cache.
     */
    private void refreshKeystoreItems() {
        this.display.resetKeyStoreData();
        this.casService
            .getKeystoreItems(new AdminAsyncCallback<List<KeystoreItemDto>>(
                new AsyncCallback<List<KeystoreItemDto>>()
            {
                @Override
                public void onFailure(Throwable caught) {
                    new ErrorDialog(
                        CertManagementMessages.INSTANCE
                            .retrieveKeystoreCertificatesFailure()
                            + EOL
                            + caught.getMessage()
                    ).center();
                    KeystoreManagementPresenter.this.display.setKeystoreTableData(
                        new ArrayList<KeystoreItemDto>()
                    );
                }

                @Override
                public void onSuccess(List<KeystoreItemDto> items) {
                    // This cache feeds the assign form, the import duplicate check and the
                    // processCSR duplicate-alias check.
                    KeystoreManagementPresenter.this.keystoreItems = items;
                    KeystoreManagementPresenter.this.display
                        .setKeystoreTableData(KeystoreManagementPresenter.this.keystoreItems);
                }
            }));
    }

    /**
     * Public so the assign listener can call it after Done. When the view reports a remote node,
     * the selected node address is queried; otherwise the local interfaces are loaded.
     */
    public void refreshInterfaceItems() {
        this.display.resetInterfaceData();
        if (CommonCertManagement.isRemoteNode(this.display)) {
            this.casService.getInterfaceDetailsFromSelectedNode(
                this.display.getSelectedNodeAddress(),
                getRefreshInterfacesHandler()
            );
        } else {
            this.casService.getInterfaceDetails(getRefreshInterfacesHandler());
        }
    }
    
    /**
     * Builds a new callback on each call, so both query branches share identical failure and
     * success handling for the interface table.
     */
    private AdminAsyncCallback<List<DisplayInterfaceItemDto>> getRefreshInterfacesHandler() {
        return new AdminAsyncCallback<List<DisplayInterfaceItemDto>>(
            new AsyncCallback<List<DisplayInterfaceItemDto>>() {
                @Override
                public void onFailure(Throwable caught) {
                    new ErrorDialog(
                        CertManagementMessages.INSTANCE
                            .retrieveKeystoreCertificatesFailure()
                            + EOL
                            + caught.getMessage()
                    ).center();
                    // On failure the interface table is emptied while interfaceItems keeps its
                    // last successful value.
                    KeystoreManagementPresenter.this.display.setInterfacesTableData(
                        new ArrayList<DisplayInterfaceItemDto>()
                    );
                }

                @Override
                public void onSuccess(List<DisplayInterfaceItemDto> items) {
                    KeystoreManagementPresenter.this.interfaceItems = items;
                    KeystoreManagementPresenter.this.display.setInterfacesTableData(
                        KeystoreManagementPresenter.this.interfaceItems
                    );
                }
            });
    }

    /**
     * The cast throws ClassCastException for any other view type. The presenter is registered
     * before initView, so the view already has its presenter while initialising.
     */
    public void setView(Object v) {
        this.display = (KeystoreManagementDisplay) v;
        this.display.setPresenter(this);
        this.display.initView();
    }
    
    public void setEventBus(HandlerManager eb) {
        this.eventBus = eb;
    }
    
    /**
     * The model is ignored; all data comes from the service calls.
     */
    public void setModel(Object m) { }

    /**
     * Clears all three tables and always allows leaving. On return, go reloads them.
     */
    @Override
    public boolean okToleave() {
        this.display.resetCSRData();
        this.display.resetKeyStoreData();
        this.display.resetInterfaceData();
        return true;
    }
    
    /**
     * importCertificate wires the empty form into the dialog. The same false flag is passed later
     * by the listener to validateAndSubmitImportForm.
     */
    public void importCertButtonClicked() {
        FormPanel uploadCertificateForm = new FormPanel();
        this.importCertDialog
            = new ActionDialog(
                getImportCertificatesListener(uploadCertificateForm),
                CertManagementMessages.INSTANCE.importCertificateDlgHeader(),
                CertManagementMessages.INSTANCE.importCertificateDlgText(),
                new String[] { AdminCoreMessages.INSTANCE.apply(),
                    AdminCoreMessages.INSTANCE.cancel() });
        CommonCertManagement.importCertificate(uploadCertificateForm, this.importCertDialog, false);
    }
    
    /**
     * Settings are fetched first because NewCSRForm needs the front-end address and the node list.
     * If the fetch fails, only an error appears and no dialog is built.
     */
    public void newCSRButtonClicked() {
        this.casService
            .getCertificateManagementSettings(new AdminAsyncCallback<CertManagementDto>(
                new AsyncCallback<CertManagementDto>() {

                    @Override
                    public void onFailure(Throwable caught) {
                        new ErrorDialog(
                            CertManagementMessages.INSTANCE
                                .certManagementRetrieveFailed()
                                + EOL
                                + caught.getMessage()
                        ).center();
                    }

                    @Override
                    public void onSuccess(CertManagementDto result) {
                        NewCSRForm createCSRForm = new NewCSRForm(
                            KeystoreManagementPresenter.this.nodes,
                            result.getFrontEndAddress());
                        KeystoreManagementPresenter.this.createCSRDialog
                            = new ActionDialog(
                                getCreateCSRDialogListener(createCSRForm),
                                CertManagementMessages.INSTANCE.createCSRDlgHeader(),
                                CertManagementMessages.INSTANCE.createCSRDlgText(),
                                new String[] { AdminCoreMessages.INSTANCE.apply(),
                                    AdminCoreMessages.INSTANCE.cancel() });
                        // The form receives its parent dialog before it is installed as the dialog
                        // content.
                        createCSRForm.setParentDialog(KeystoreManagementPresenter.this.createCSRDialog);
                        KeystoreManagementPresenter.this.createCSRDialog.ensureDebugId("createCSRDialog");
                        KeystoreManagementPresenter.this.createCSRDialog.setContentWidget(createCSRForm);
                        KeystoreManagementPresenter.this.createCSRDialog
                            .setTextBoxHeight(INIT_DIALOG_TEXT_HEIGHT.toString() + "px");
                        // A glass panel makes the dialog modal. It is shown and then centred, with
                        // the text height already fixed at the initial 60px.
                        KeystoreManagementPresenter.this.createCSRDialog.setGlassEnabled(true);
                        KeystoreManagementPresenter.this.createCSRDialog.show();
                        KeystoreManagementPresenter.this.createCSRDialog.center();
                    }

                }));
    }
    
    /**
     * Has three outcomes. With no CSR selected, an error is shown. If the CSR alias already exists
     * among the cached keystore items, a confirmation is shown first. Otherwise the process dialog
     * opens directly.
     */
    public void processCSRButtonClicked() {
        if (this.display.getSelectedCSRItem() == null) {
            new ErrorDialog(
                CertManagementMessages.INSTANCE.noSelectedCSR()).center();
        } else if (CommonCertManagement.checkForDuplicatedAlias(
            this.display.getSelectedCSRItem().getAlias(),
            this.keystoreItems)) {
            ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
                @Override
                public void handleChoice(String choice) {
                    // Any choice other than OK, including cancel, just closes the confirmation
                    // without processing.
                    if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                        processCSR();
                    }
                    KeystoreManagementPresenter.this.confirmActionDialog.hide();
                }
            };
            this.confirmActionDialog = CommonCertManagement
                .getConfirmActionDialog(
                    CertManagementMessages.INSTANCE.confirmationDlgHeader(),
                    CertManagementMessages.INSTANCE.duplicatedAlias(
                        this.display.getSelectedCSRItem().getAlias(),
                        CertManagementMessages.INSTANCE.keystore()),
                    choiceListener);
        } else {
            processCSR();
        }
    }

    /**
     * Builds the upload dialog for the selected CSR. The actual submit happens later from the
     * Apply branch of getProcessCSRListener, and the outcome is handled by the submit-complete
     * handler installed here.
     */
    private void processCSR() {
        final FormPanel processCSRPanel = new FormPanel();
        this.processCSRDialog
            = new ActionDialog(
                getProcessCSRListener(processCSRPanel),
                CertManagementMessages.INSTANCE.processCSRDlgHeader(),
                CertManagementMessages.INSTANCE.processCSRDlgText(),
                new String[] { AdminCoreMessages.INSTANCE.apply(),
                    AdminCoreMessages.INSTANCE.cancel() });

        // Multipart POST upload
        processCSRPanel.setEncoding("multipart/form-data");
        processCSRPanel.setMethod("POST");

        // The endpoint is resolved relative to the GWT module base URL.
        processCSRPanel.setAction(GWT.getModuleBaseURL() + "processCSR");
        // The alias is read when the dialog is built, so changing the table selection afterwards
        // does not change which CSR is processed.
        ProcessCSRForm processCSRForm
            = new ProcessCSRForm(
                this.display.getSelectedCSRItem().getAlias());
        processCSRPanel.setWidget(processCSRForm);

        processCSRPanel.addSubmitCompleteHandler(
            new FormPanel.SubmitCompleteHandler() {
                @Override
                public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
                    // Strip markup from the server response; an empty result means success.
                    Element label = DOM.createLabel();
                    // For example, a response of "<pre>bad file</pre>" yields the text "bad file"
                    // and takes the error branch, while an empty body yields "" and counts as
                    // success.
                    label.setInnerHTML(event.getResults());
                    String resultStr = label.getInnerText();
                    if (ClientUtils.isStringNullOrEmpty(resultStr)) {
                        // The success branch switches to a single OK button. The listener treats
                        // any non-Apply choice as close, so OK hides the dialog. Both tables are
                        // reloaded to show the server-side change.
                        KeystoreManagementPresenter.this.processCSRDialog.appendText(
                            CertManagementMessages.INSTANCE.uploadEnd() + EOL);
                        KeystoreManagementPresenter.this.processCSRDialog
                            .setButtons(new String[] { AdminCoreMessages.INSTANCE.ok() });
                        KeystoreManagementPresenter.this.processCSRDialog.appendText(
                            CertManagementMessages.INSTANCE.processCSRCompleted());
                        refreshCSRsItems();
                        refreshKeystoreItems();
                    } else {
                        // The server text is shown after the upload message. The single Done
                        // button also falls into the listener's close branch.
                        KeystoreManagementPresenter.this.processCSRDialog.appendText(
                            CertManagementMessages.INSTANCE.uploadEnd()
                                + EOL + resultStr);
                        KeystoreManagementPresenter.this.processCSRDialog
                            .setButtons(new String[] { AdminCoreMessages.INSTANCE.done() });
                    }
                    // Buttons were disabled by the Apply branch before submit, so both outcomes
                    // must re-enable them.
                    KeystoreManagementPresenter.this.processCSRDialog.enableButtons(true);
                }
            });

        this.processCSRDialog.ensureDebugId("processCSRDialog");
        this.processCSRDialog.setContentWidget(processCSRPanel);
        this.processCSRDialog.setGlassEnabled(true);
        this.processCSRDialog.show();
        this.processCSRDialog.center();
        // Resets the text area to the base height after showing. The Apply branch enlarges it
        // later.
        this.processCSRDialog.setTextBoxHeight(INIT_DIALOG_TEXT_HEIGHT.toString() + "px");
    }

    /**
     * Shared completion callback for confirm-style actions. It appends the success text, or the
     * failure text plus the exception message, and always leaves a single enabled Done button,
     * which the caller disabled before the request. needRestart only ever raises readyToRestart;
     * it never clears it.
     */
    private AdminAsyncCallback<Void> getConfirmActionHandler(
        final ActionDialog dialog,
        final String successText,
        final String failureText,
        final boolean needRestart)
    {
        return new AdminAsyncCallback<Void>(new AsyncCallback<Void>() {
            @Override
            public void onFailure(Throwable caught) {
                dialog.appendText(
                    failureText + EOL + caught.getMessage());
                // The Done label is what the delete listeners match to refresh their table and
                // close the dialog.
                dialog.setButtons(new String[] { AdminCoreMessages.INSTANCE.done() });
                dialog.enableButtons(true);
            }
            
            @Override
            public void onSuccess(Void result) {
                dialog.appendText(successText);
                dialog.setButtons(new String[] { AdminCoreMessages.INSTANCE.done() });
                dialog.enableButtons(true);
                if (needRestart) {
                    KeystoreManagementPresenter.this.readyToRestart = true;
                }
            }
        });
    }

    /**
     * The confirmation listener runs in three stages. OK starts the delete and disables the
     * buttons. Done, installed by the completion callback, reloads the CSR table and hides. Any
     * other label hides without changes.
     */
    public void deleteCSRButtonClicked() {
        if (this.display.getSelectedCSRItem() == null) {
            new ErrorDialog(
                CertManagementMessages.INSTANCE.noSelectedCSR()).center();
        } else {
            ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
                @Override
                public void handleChoice(String choice) {
                    if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                        KeystoreManagementPresenter.this.confirmActionDialog
                            .appendText(
                            CertManagementMessages.INSTANCE.deleteProgress());
                        KeystoreManagementPresenter.this.confirmActionDialog.enableButtons(false);
                        // The alias is taken from the current selection at confirm time, not at
                        // the moment the dialog was opened.
                        KeystoreManagementPresenter.this.casService
                            .deleteCSRItem(
                            KeystoreManagementPresenter.this.display
                                .getSelectedCSRItem().getAlias(),
                                getConfirmActionHandler(
                                KeystoreManagementPresenter.this.confirmActionDialog,
                                CertManagementMessages.INSTANCE.deleteCSRCompleted(),
                                CertManagementMessages.INSTANCE.deleteCSRFailure(),
                                false));
                    } else if (choice.equals(AdminCoreMessages.INSTANCE.done())) {
                        refreshCSRsItems();
                        KeystoreManagementPresenter.this.confirmActionDialog.hide();
                    } else {
                        KeystoreManagementPresenter.this.confirmActionDialog.hide();
                    }
                }
            };
            this.confirmActionDialog = CommonCertManagement.getConfirmActionDialog(
                CertManagementMessages.INSTANCE.deleteCSRDlgHeader(),
                CertManagementMessages.INSTANCE.deleteCSRConfirmation(),
                choiceListener);
        }
    }
    
    /**
     * The confirmation names the local node address. There is no Done branch, so after completion
     * the Done choice falls into the else path and only hides the dialog.
     */
    public void resyncCSRs() {
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    KeystoreManagementPresenter.this.confirmActionDialog
                        .appendText(CertManagementMessages.INSTANCE.resyncCSRProgress());
                    KeystoreManagementPresenter.this.confirmActionDialog.enableButtons(false);
                    KeystoreManagementPresenter.this.casService
                        .resyncCSRs(getConfirmActionHandler(
                            KeystoreManagementPresenter.this.confirmActionDialog,
                            CertManagementMessages.INSTANCE.resyncCSRCompleted(),
                            CertManagementMessages.INSTANCE.resyncCSRFailure(),
                            false));
                } else {
                    KeystoreManagementPresenter.this.confirmActionDialog.hide();
                }
            }
        };
        this.confirmActionDialog = CommonCertManagement.getConfirmActionDialog(
            CertManagementMessages.INSTANCE.recyncCSRDlgHeader(),
            CertManagementMessages.INSTANCE.resyncCSRConfirmation(
                this.display.getLocalNodeAddress()),
            choiceListener);
    }
    
    /**
     * The form is built from the cached keystore items. A standalone setup gets Apply and Cancel.
     * A cluster gets Cluster apply, Node apply and Cancel, with the selected node address in the
     * text.
     */
    public void assignButtonClicked() {
        AssignCertificatesForm assignCertsForm
            = new AssignCertificatesForm(this.keystoreItems);
        this.assignCertsDialog
            = !this.display.isCluster()
                ? new ActionDialog(
                    getAssignCertificatesListener(assignCertsForm),
                    CertManagementMessages.INSTANCE.assignCertificatesDlgHeader(),
                    CertManagementMessages.INSTANCE.assignCertificatesDlgText(),
                    new String[] { AdminCoreMessages.INSTANCE.apply(),
                        AdminCoreMessages.INSTANCE.cancel() })
                : new ActionDialog(
                    getAssignCertificatesListener(assignCertsForm),
                    CertManagementMessages.INSTANCE.assignCertificatesDlgHeader(),
                    CertManagementMessages.INSTANCE
                        .assignClusterCertificatesDlgText(this.display.getSelectedNodeAddress()),
                    new String[] { AdminCoreMessages.INSTANCE.clusterApply(),
                        AdminCoreMessages.INSTANCE.nodeApply(),
                        AdminCoreMessages.INSTANCE.cancel() });
        this.assignCertsDialog.ensureDebugId("assignCertsDialog");
        this.assignCertsDialog.setContentWidget(assignCertsForm);
        this.assignCertsDialog.setTextBoxHeight(INIT_DIALOG_TEXT_HEIGHT.toString() + "px");
        this.assignCertsDialog.setGlassEnabled(true);
        this.assignCertsDialog.show();
        this.assignCertsDialog.center();
        // Cleared on every open, so a restart is only offered for an assignment that succeeds in
        // this dialog session.
        this.readyToRestart = false;
    }

    /**
     * The details dialog opens before the fetch. On success, certificate text and then key text
     * are appended. On failure, a separate error dialog appears over the still-open details
     * dialog.
     */
    public void detailsCertButtonClicked() {
        if (this.display.getSelectedKeystoreItem() == null) {
            new ErrorDialog(
                CertManagementMessages.INSTANCE.noSelectedCertificate()).center();
        } else {
            this.certDetailsDialog
                = CommonCertManagement.getCertificateDetailsDialog(getCertificateDetailsListener());
            this.casService.getKeystoreItemDetails(
                this.display.getSelectedKeystoreItem().getAlias(),
                new AdminAsyncCallback<KeystoreItemDetailsDto>(
                    new AsyncCallback<KeystoreItemDetailsDto>() {
                        @Override
                        public void onFailure(Throwable caught) {
                            new ErrorDialog(
                                CertManagementMessages.INSTANCE
                                    .detailsCertificateFailure()
                                    + EOL
                                    + caught.getMessage()
                            ).center();
                        }

                        @Override
                        public void onSuccess(KeystoreItemDetailsDto result) {
                            KeystoreManagementPresenter.this.certDetailsDialog
                                .appendText(CommonCertManagement.fillCertificateDetails(
                                    result.getCertsDetails()));
                            KeystoreManagementPresenter.this.certDetailsDialog
                                .appendText(CommonCertManagement.fillKeyDetails(
                                    result.getKeyDetails()));
                        }
                    }));
        }
    }

    /**
     * Mirrors the CSR delete flow: OK deletes the selected keystore alias, Done reloads the
     * keystore table and hides, and any other choice just hides.
     */
    public void deleteCertButtonClicked() {
        if (this.display.getSelectedKeystoreItem() == null) {
            new ErrorDialog(
                CertManagementMessages.INSTANCE.noSelectedCertificate()).center();
        } else {
            ChoiceDialogListener choiceListener
                = new ChoiceDialogListener() {
                    @Override
                    public void handleChoice(String choice) {
                        if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                            KeystoreManagementPresenter.this.confirmActionDialog.appendText(
                                CertManagementMessages.INSTANCE.deleteProgress());
                            KeystoreManagementPresenter.this.confirmActionDialog.enableButtons(false);
                            KeystoreManagementPresenter.this.casService
                                .deleteKeystoreItem(
                                    KeystoreManagementPresenter.this.display
                                        .getSelectedKeystoreItem().getAlias(),
                                            getConfirmActionHandler(
                                            KeystoreManagementPresenter.this.confirmActionDialog,
                                            CertManagementMessages.INSTANCE.deleteCompleted(),
                                            CertManagementMessages.INSTANCE.deleteCertificateFailure(),
                                            false));
                        } else if (choice.equals(AdminCoreMessages.INSTANCE.done())) {
                            refreshKeystoreItems();
                            KeystoreManagementPresenter.this.confirmActionDialog.hide();
                        } else {
                            KeystoreManagementPresenter.this.confirmActionDialog.hide();
                        }
                    }
                };
            this.confirmActionDialog
                = CommonCertManagement.getConfirmActionDialog(
                    CertManagementMessages.INSTANCE.deleteCertificateDlgHeader(),
                    CertManagementMessages.INSTANCE.deleteConfirmation(),
                    choiceListener);
        }
    }
    
    /**
     * Same confirmation flow as resyncCSRs, aimed at the keystore. As there, the Done choice only
     * hides the dialog and does not reload a table.
     */
    public void resyncKeystore() {
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    KeystoreManagementPresenter.this.confirmActionDialog
                        .appendText(CertManagementMessages.INSTANCE.resyncProgress());
                    KeystoreManagementPresenter.this.confirmActionDialog.enableButtons(false);
                    KeystoreManagementPresenter.this.casService
                        .resyncKeystore(getConfirmActionHandler(
                            KeystoreManagementPresenter.this.confirmActionDialog,
                            CertManagementMessages.INSTANCE.resyncCompleted(),
                            CertManagementMessages.INSTANCE.resyncInterfaceCertificatesFailure(),
                            false));
                } else {
                    KeystoreManagementPresenter.this.confirmActionDialog.hide();
                }
            }
        };
        this.confirmActionDialog = CommonCertManagement.getConfirmActionDialog(
            CertManagementMessages.INSTANCE.recyncCertificatesDlgHeader(),
            CertManagementMessages.INSTANCE.resyncKeystoreConfirmation(
                this.display.getLocalNodeAddress()),
            choiceListener);
    }
    
    /**
     * Cancel hides the dialog. Any other choice validates the form, where an empty string means
     * valid. Valid input is checked for a duplicate alias among the cached CSRs, and a duplicate
     * needs OK on a second confirmation before the CSR is created.
     */
    private ChoiceDialogListener getCreateCSRDialogListener(final NewCSRForm createCSRForm) {
        return new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.cancel())) {
                    KeystoreManagementPresenter.this.createCSRDialog.hide();
                } else {
                    String validation = createCSRForm.validate();
                    if (validation.isEmpty()) {
                        if (CommonCertManagement.checkForDuplicatedAlias(createCSRForm.getAlias(),
                            KeystoreManagementPresenter.this.csrItems)) {
                            ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
                                @Override
                                public void handleChoice(String choice) {
                                    if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                                        createCSR(createCSRForm);
                                    }
                                    KeystoreManagementPresenter.this.confirmActionDialog.hide();
                                }
                            };
                            KeystoreManagementPresenter.this.confirmActionDialog = CommonCertManagement
                                .getConfirmActionDialog(
                                    CertManagementMessages.INSTANCE.confirmationDlgHeader(),
                                    CertManagementMessages.INSTANCE
                                        .duplicatedAlias(createCSRForm.getAlias(),
                                            CertManagementMessages.INSTANCE.csr()),
                                    choiceListener);
                        } else {
                            createCSR(createCSRForm);
                        }
                    } else {
                        // Invalid input redraws the bold dialog text and then appends the
                        // validation messages beneath it, replacing any earlier messages.
                        KeystoreManagementPresenter.this.createCSRDialog.clearText();
                        KeystoreManagementPresenter.this.createCSRDialog
                            .appendText(
                                "<b>"
                                    + CertManagementMessages.INSTANCE
                                        .createCSRDlgText()
                                    + "</b>");
                        KeystoreManagementPresenter.this.createCSRDialog.appendText(validation);
                    }
                }
                // Runs for every choice, including cancel and failed validation.
                KeystoreManagementPresenter.this.display.enableNewCSRButton(true);
            }
        };
    }

    /**
     * Builds a GET query with ten parameters in a fixed order from the form values. For example:
     * createCSR?alias=a1&cn=srv&o=org&ou=unit&c=US&st=s&l=l&keylength=2048&algorithm=x&altnames=.
     * executeGetRequest reports progress in the create dialog and also receives this presenter.
     */
    private void createCSR(NewCSRForm createCSRForm) {
        StringBuilder url = new StringBuilder();
        url.append(GWT.getModuleBaseURL()).append("createCSR?");
        url.append("alias").append("=").append(createCSRForm.getAlias()).append(
            "&");
        url.append("cn").append("=").append(createCSRForm.getCommonName())
            .append("&");
        url.append("o").append("=").append(createCSRForm.getOrganization())
            .append("&");
        url.append("ou").append("=").append(createCSRForm.getOrgUnit()).append(
            "&");
        url.append("c").append("=").append(createCSRForm.getCountry()).append(
            "&");
        url.append("st").append("=").append(createCSRForm.getState()).append(
            "&");
        url.append("l").append("=").append(createCSRForm.getLocality()).append(
            "&");
        url.append("keylength").append("=").append(createCSRForm.getKeyLength())
            .append("&");
        url.append("algorithm").append("=").append(createCSRForm.getAlgorithm())
            .append("&");
        url.append("altnames").append("=").append(createCSRForm.getAltNames());
        CommonCertManagement.executeGetRequest(url.toString(),
            this.createCSRDialog,
            CertManagementMessages.INSTANCE.createCSRProgress(),
            this);
        // Reloads the CSR table as soon as the request has been issued.
        refreshCSRsItems();
    }

    /**
     * Only Apply submits. Any other label hides the dialog, including the OK and Done buttons that
     * the submit-complete handler installs afterwards.
     */
    private ChoiceDialogListener getProcessCSRListener(final FormPanel processCSRPanel) {
        return new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.apply())) {
                    ProcessCSRForm processCSRForm
                        = (ProcessCSRForm) processCSRPanel.getWidget();
                    // An empty validation result means the form is valid. A non-empty result is
                    // shown instead of submitting.
                    String errorText = processCSRForm.validate();
                    if (errorText.isEmpty()) {
                        KeystoreManagementPresenter.this.processCSRDialog.appendText(
                            CertManagementMessages.INSTANCE.uploadingStart());

                        // Hide the form and expand the text box into its space
                        Integer textBoxHeight 
                            = Integer.valueOf(
                                INIT_DIALOG_TEXT_HEIGHT.intValue() + processCSRForm.getOffsetHeight());
                        processCSRForm.setVisible(false);
                        KeystoreManagementPresenter.this.processCSRDialog
                            .setTextBoxHeight(textBoxHeight.toString() + "px");
                        // Buttons stay disabled until the submit-complete handler in processCSR
                        // re-enables them.
                        KeystoreManagementPresenter.this.processCSRDialog.enableButtons(false);
                        processCSRPanel.submit(); // Submits the form to the server.
                    } else {
                        KeystoreManagementPresenter.this.processCSRDialog.clearText();
                        KeystoreManagementPresenter.this.processCSRDialog
                            .appendText(
                                "<b>"
                                    + CertManagementMessages.INSTANCE
                                        .processCSRDlgText()
                                    + "</b>");
                        KeystoreManagementPresenter.this.processCSRDialog.appendText(errorText);
                    }
                } else {
                    KeystoreManagementPresenter.this.processCSRDialog.hide();
                }
            }
        };
    }

    /**
     * Only OK closes the details dialog. Any other label is ignored.
     */
    private ChoiceDialogListener getCertificateDetailsListener() {
        return new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    KeystoreManagementPresenter.this.certDetailsDialog.hide();
                }
            }
        };
    }

    /**
     * Apply validates and submits with the cached keystore items, passing the same false flag as
     * importCertificate. Any other choice reloads the keystore table before hiding, so imported
     * entries appear once the dialog is closed.
     */
    private ChoiceDialogListener getImportCertificatesListener(final FormPanel uploadCertificateForm) {
        return new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.apply())) {
                    CommonCertManagement.validateAndSubmitImportForm(uploadCertificateForm, 
                        KeystoreManagementPresenter.this.importCertDialog, false, 
                        KeystoreManagementPresenter.this.keystoreItems);
                } else {
                    refreshKeystoreItems();
                    KeystoreManagementPresenter.this.importCertDialog.hide();
                }
            }
        };
    }

    /**
     * Mirrors detailsCertButtonClicked but looks up by interface name. When the view reports a
     * remote node, the call goes to the selected node address.
     */
    public void interfaceDetailsButtonClicked() {
        final DisplayInterfaceItemDto selection
            = this.display.getSelectedInterfaceItem();
        if (selection == null) {
            new ErrorDialog(
                CertManagementMessages.INSTANCE.noSelectedCertificate()).center();
        } else {
            this.certDetailsDialog
                = CommonCertManagement.getCertificateDetailsDialog(getCertificateDetailsListener());
            if (CommonCertManagement.isRemoteNode(this.display)) {
                this.casService.getInterfaceDetailsFromSelectedNode(
                    this.display.getSelectedNodeAddress(),
                    selection.getInterfaceName(),
                    new AdminAsyncCallback<KeystoreItemDetailsDto>(
                    new AsyncCallback<KeystoreItemDetailsDto>() {
                            @Override
                            public void onFailure(Throwable caught) {
                                new ErrorDialog(
                                    CertManagementMessages.INSTANCE
                                        .detailsCertificateFailure()
                                        + EOL
                                        + caught.getMessage()
                                ).center();
                            }
        
                            @Override
                            public void onSuccess(KeystoreItemDetailsDto result) {
                                KeystoreManagementPresenter.this.certDetailsDialog
                                    .appendText(CommonCertManagement.fillCertificateDetails(
                                        result.getCertsDetails()));
                                KeystoreManagementPresenter.this.certDetailsDialog
                                    .appendText(CommonCertManagement.fillKeyDetails(
                                        result.getKeyDetails()));
                            }
                        }));
            } else {
                this.casService.getInterfaceDetails(
                    selection.getInterfaceName(),
                    new AdminAsyncCallback<KeystoreItemDetailsDto>(
                        new AsyncCallback<KeystoreItemDetailsDto>() {
                            @Override
                            public void onFailure(Throwable caught) {
                                new ErrorDialog(
                                    CertManagementMessages.INSTANCE
                                        .detailsCertificateFailure()
                                        + EOL
                                        + caught.getMessage()
                                ).center();
                            }

                            @Override
                            public void onSuccess(KeystoreItemDetailsDto result) {
                                KeystoreManagementPresenter.this.certDetailsDialog
                                    .appendText(CommonCertManagement.fillCertificateDetails(
                                        result.getCertsDetails()));
                                KeystoreManagementPresenter.this.certDetailsDialog
                                    .appendText(CommonCertManagement.fillKeyDetails(
                                        result.getKeyDetails()));
                            }
                        }));
            }
        }
    }

    /**
     * The checks run in a fixed order. Done is matched first. Next, Cancel or an empty list of
     * updated assignments closes the dialog, so Apply with nothing changed sends no request. Only
     * after that do the three Apply labels start the assignment.
     */
    private ChoiceDialogListener getAssignCertificatesListener(
        final AssignCertificatesForm assignCertsForm)
    {
        return new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.done())) {
                    KeystoreManagementPresenter.this.assignCertsDialog.hide();
                    refreshInterfaceItems();
                    // The restart prompt appears only after an assignment has succeeded. A remote
                    // node without a cluster-wide update restarts that node, with its address
                    // resolved from the node list; every other case uses the general update and
                    // passes clusterUpdate.
                    if (KeystoreManagementPresenter.this.readyToRestart) {
                        if (CommonCertManagement.isRemoteNode(KeystoreManagementPresenter.this.display)
                            && !KeystoreManagementPresenter.this.clusterUpdate) {
                            CommonCertManagement.applyCertificatesUpdateForNode(
                                KeystoreManagementPresenter.this.eventBus,
                                CertManagementMessages.INSTANCE
                                    .pressOKToRestartNode(KeystoreManagementPresenter.this
                                    .display.getSelectedNodeAddress()),
                                    CommonCertManagement.getNodeAddress(
                                        KeystoreManagementPresenter.this
                                            .display.getSelectedNodeAddress(),
                                        KeystoreManagementPresenter.this.nodes));
                        } else {
                            CommonCertManagement.applyCertificatesUpdate(
                                KeystoreManagementPresenter.this.eventBus,
                                CertManagementMessages.INSTANCE.pressOKToRestart(),
                                    KeystoreManagementPresenter.this.clusterUpdate);
                        }
                    }
                } else if ((choice
                    .equals(AdminCoreMessages.INSTANCE.cancel()))
                    || (assignCertsForm.getUpdatedAssigns()
                        .size() == 0)) {
                    KeystoreManagementPresenter.this.assignCertsDialog.hide();
                } else if (choice.equals(
                    AdminCoreMessages.INSTANCE.apply())
                    || choice.equals(
                        AdminCoreMessages.INSTANCE.clusterApply())
                    || choice.equals(
                        AdminCoreMessages.INSTANCE.nodeApply())) {
                    // Recorded here and read again when Done is pressed. Plain Apply and Node
                    // apply both set false.
                    KeystoreManagementPresenter.this.clusterUpdate
                        = choice.equals(AdminCoreMessages.INSTANCE.clusterApply());
                    // Hide the form and expand the text box into its space
                    Integer textBoxHeight
                        = Integer.valueOf(
                            INIT_DIALOG_TEXT_HEIGHT.intValue() + assignCertsForm.getOffsetHeight());
                    assignCertsForm.setVisible(false);
                    KeystoreManagementPresenter.this.assignCertsDialog
                        .setTextBoxHeight(textBoxHeight.toString() + "px");
                    KeystoreManagementPresenter.this.assignCertsDialog.appendText(
                        CertManagementMessages.INSTANCE.assignProgress());
                    KeystoreManagementPresenter.this.assignCertsDialog.enableButtons(false);
                    // A remote node with a per-node apply uses the node-specific call. Otherwise
                    // assignCertificates receives the cluster flag, which is false for a
                    // standalone setup. Both pass needRestart as true.
                    if (CommonCertManagement.isRemoteNode(KeystoreManagementPresenter.this.display)
                        && !KeystoreManagementPresenter.this.clusterUpdate) {
                        KeystoreManagementPresenter.this.casService
                            .assignCertificatesToSelectedNode(
                                KeystoreManagementPresenter.this.display.getSelectedNodeAddress(),
                                assignCertsForm.getUpdatedAssigns(),
                                getConfirmActionHandler(
                                    KeystoreManagementPresenter.this.assignCertsDialog,
                                    CertManagementMessages.INSTANCE.assignCompleted(),
                                    CertManagementMessages.INSTANCE.assignCertificateFailure(),
                                    true));
                    } else {
                        KeystoreManagementPresenter.this.casService
                            .assignCertificates(
                                KeystoreManagementPresenter.this.clusterUpdate,
                                assignCertsForm.getUpdatedAssigns(),
                                getConfirmActionHandler(
                                    KeystoreManagementPresenter.this.assignCertsDialog,
                                    CertManagementMessages.INSTANCE.assignCompleted(),
                                    CertManagementMessages.INSTANCE.assignCertificateFailure(),
                                    true));
                    }
                }
            }
        };
    }
    
    /**
     * Guards against a missing keystore selection before opening the export dialog in keystore
     * mode.
     */
    public void exportSelectedKeystoreItem() {
        if (this.display.getSelectedKeystoreItem() == null) {
            new ErrorDialog(
                CertManagementMessages.INSTANCE.noSelectedCertificate()).center();
        } else {
            openExportCertificateDialog(true);
        }
    }

    /**
     * Same guard for the interface table, opening the export dialog in interface mode.
     */
    public void exportSelectedInterfaceItem() {
        if (this.display.getSelectedInterfaceItem() == null) {
            new ErrorDialog(
                CertManagementMessages.INSTANCE.noSelectedCertificate()).center();
        } else {
            openExportCertificateDialog(false);
        }
    }
    
    /**
     * The content form is installed after showing and centring. The text height is set to a fixed
     * 60px, equal to INIT_DIALOG_TEXT_HEIGHT.
     */
    private void openExportCertificateDialog(final boolean fromKeystore) {
        ExportCertificateForm exportCertsForm = new ExportCertificateForm();
        this.exportCertDialog = new ActionDialog(
            getExportCertificatesListener(exportCertsForm, fromKeystore),
            CertManagementMessages.INSTANCE.exportCertificateDlgHeader(),
            CertManagementMessages.INSTANCE.exportCertificateDlgText(),
            new String[] { AdminCoreMessages.INSTANCE.ok(), AdminCoreMessages.INSTANCE.cancel() });
        this.exportCertDialog.ensureDebugId("exportCertDialog");
        this.exportCertDialog.setGlassEnabled(true);
        this.exportCertDialog.show();
        this.exportCertDialog.center();
        this.exportCertDialog.setTextBoxHeight("60px");
        this.exportCertDialog.setContentWidget(exportCertsForm);
    }

    /**
     * OK validates the password form. Errors redraw the bold dialog text plus the messages. A
     * valid form starts the export and leaves the dialog open for progress. Cancel hides, and any
     * other label is ignored.
     */
    private ChoiceDialogListener getExportCertificatesListener(
        final ExportCertificateForm exportCertsForm, final boolean fromKeystore)
    {
        return new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    String validationResult = exportCertsForm.validate();
                    if (!validationResult.isEmpty()) {
                        KeystoreManagementPresenter.this.exportCertDialog.clearText();
                        KeystoreManagementPresenter.this.exportCertDialog
                            .appendText("<b>"
                                + CertManagementMessages.INSTANCE
                                    .exportCertificateDlgText()
                                + "</b>");
                        KeystoreManagementPresenter.this.exportCertDialog.appendText(
                            validationResult);
                    } else {
                        exportCertificate(exportCertsForm.getPassword(),
                            fromKeystore, KeystoreManagementPresenter.this.exportCertDialog);
                    }
                } else if (choice.equals(AdminCoreMessages.INSTANCE.cancel())) {
                    KeystoreManagementPresenter.this.exportCertDialog.hide();
                }
            }
        };
    }
    
    /**
     * Only the password is query-encoded; for example "p&q" becomes "p%26q". Keystore mode adds
     * truststore=false and the alias. Interface mode adds the interface name, plus node for a
     * remote node. Here executeGetRequest receives null where createCSR passes the presenter.
     */
    private void exportCertificate(final String password, final boolean fromKeystore, final ActionDialog parent) {
        StringBuilder url = new StringBuilder();
        url.append(GWT.getModuleBaseURL()).append("exportCert?");
        url.append("password").append("=").append(URL.encodeQueryString(password)).append("&");
        if (fromKeystore) {
            url.append("truststore").append("=false&")
                .append("alias").append("=")
                .append(this.display.getSelectedKeystoreItem().getAlias());
        } else {
            url.append("interface").append("=")
                .append(this.display.getSelectedInterfaceItem()
                    .getInterfaceName().toString());
            if (CommonCertManagement.isRemoteNode(this.display)) {
                url.append("&").append("node").append("=")
                    .append(this.display.getSelectedNodeAddress());
            }
        }
        CommonCertManagement.executeGetRequest(url.toString(),
            parent,
            CertManagementMessages.INSTANCE.exportProgress(),
            null);
    }
}
