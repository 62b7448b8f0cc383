/*
 * Drives the trust-certificate management screen. It loads truststore entries and the
 * use-system-certificates setting from the CAS service into the display, and turns the view's
 * button clicks into import, details, delete, export and resync actions. setView must run before
 * go and before any handler, because nearly every method reads display. Delete and resync share
 * confirmActionDialog and readyToRestart: OK starts the server call, the callback swaps the
 * buttons to Done, and Done shows a restart prompt through
 * CommonCertManagement.applyCertificatesUpdate only if the call succeeded. truststoreItems holds
 * the last loaded list and is handed to import validation.
 */
package com.jaltatia.cas.oamp.client.cert.management;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.components.view.ActionDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.common.dto.CertificateDetailsDto;
import com.jaltatia.cas.oamp.client.messages.CertManagementMessages;
import com.jaltatia.cas.oamp.client.requests.CasRequestFactory;
import com.jaltatia.cas.oamp.client.requests.CasService;
import com.jaltatia.cas.oamp.client.requests.CasServiceAsync;
import com.jaltatia.cas.oamp.common.dto.NodeStatusDto;
import com.jaltatia.cas.security.keystore.dto.KeystoreItemDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FormPanel;

import java.util.ArrayList;
import java.util.List;

public class TruststoreManagementPresenter extends Presenter implements Reflection {
    private TruststoreManagementDisplay display;
    private CasServiceAsync casService;
    private HandlerManager eventBus;
    private ActionDialog importCertDialog;
    private ActionDialog certDetailsDialog;
    private ActionDialog confirmActionDialog;
    /**
     * Set to false each time the delete or resync dialog opens and set to true only in a
     * successful server callback; the Done choice reads it to decide whether to show the restart
     * prompt.
     */
    private boolean readyToRestart;

    /** The truststore items currently loaded. */
    private List<KeystoreItemDto> truststoreItems = new ArrayList<KeystoreItemDto>();
    
    /**
     * Passed to CommonCertManagement.initCluster in go; no other method here reads it.
     */
    private List<NodeStatusDto> nodes = new ArrayList<NodeStatusDto>();
    /** The end of line string. */
    private static final String EOL = System.getProperty("line.separator", "\n");
    /**
     * The application type.
     */
    private static final Applications APP = Applications.getByLongName(MainAppController
            .getApplicationName());

    /**
     * Constructor.
     */
    public TruststoreManagementPresenter() {
        // GWT.create builds the asynchronous RPC proxy for CasService.
        casService = GWT.create(CasService.class);
    }

    /**
     * Package-private constructor that takes the service from a CasRequestFactory instead of
     * calling GWT.create.
     */
    TruststoreManagementPresenter(CasRequestFactory reqFactory) {
        //use the service of the request factory
        casService = reqFactory.getCasService();
    }

    @Override
    public void go() {
        // refreshTruststoreItems and refreshSettings each send an independent asynchronous
        // request, so their results can reach the display in either order.
        CommonCertManagement.initCluster(casService, nodes, display);
        refreshTruststoreItems();
        refreshSettings();
    }

    /**
     * Refreshes truststore items. 
     */
    private void refreshTruststoreItems() {
        // The table is cleared before the request, so old rows are not shown while the new list
        // loads or after a failure.
        display.resetTrustStoreData();
        casService.getTruststoreItems(new AdminAsyncCallback<List<KeystoreItemDto>>(
                new AsyncCallback<List<KeystoreItemDto>>() {
            
            @Override
            public void onFailure(Throwable caught) {
                new ErrorDialog(CertManagementMessages.INSTANCE.retrieveTruststoreCertificatesFailure()
                                + EOL + caught.getMessage())
                .center();
                // On failure the table shows an empty list, but truststoreItems keeps its previous
                // value for import validation.
                display.setTruststoreTableData(new ArrayList<KeystoreItemDto>());
            }

            @Override
            public void onSuccess(List<KeystoreItemDto> items) {
                // Stored so a later import receives the most recently loaded list.
                truststoreItems = items;
                display.setTruststoreTableData(truststoreItems);
            }
        }));
    }

    /**
     * Refreshes the state of truststore control settings.
     */
    public void refreshSettings() {
        // For the AADS application no request is sent and the checkbox keeps whatever state the
        // view gave it.
        if (APP != Applications.AADS) {
            casService.isUseSystemCerts(new AdminAsyncCallback<Boolean>(
                    new AsyncCallback<Boolean>() {

                        @Override
                        public void onFailure(Throwable caught) {
                            new ErrorDialog(CertManagementMessages.INSTANCE
                                    .truststoreSettingsRetrieveFailed()
                                    + EOL
                                    + caught.getMessage())
                                    .center();

                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            display.setUseSystemCerts(result);
                        }
                    }));
        }
    }

    /**
     * Saves truststore settings.
     *
     * @param value The use system certificates settings.
     */
    public void saveSettings(Boolean value) {
    	// For AADS nothing is saved, and neither an error nor a restart prompt appears.
    	if (APP != Applications.AADS) {
    		casService.setUseSystemCerts(value,
    				new AdminAsyncCallback<Void>(new AsyncCallback<Void>() {

    					@Override
    					public void onFailure(Throwable caught) {
    						new ErrorDialog(CertManagementMessages.INSTANCE
    								.truststoreSettingsSaveFailed()
    								+ EOL
    								+ caught.getMessage())
    								.center();
    					}

    					@Override
    					public void onSuccess(Void result) {
    						// The restart prompt appears only after a successful save;
    						// display.isCluster() is passed through to decide the cluster
    						// handling.
    						CommonCertManagement.applyCertificatesUpdate(eventBus,CertManagementMessages.INSTANCE.pressOKToRestart(), display.isCluster());
    					}
    				}));
    	}
    }

    @Override
    public void setView(Object view) {
        // The cast fails if the view is not a TruststoreManagementDisplay. The presenter is
        // registered before initView so the view can already call back into it.
        display = (TruststoreManagementDisplay) view;
        display.setPresenter(this);
        display.initView();
    }

    @Override
    public void setEventBus(HandlerManager bus) {
        // Stays null until set; every restart prompt posts through this bus.
        eventBus = bus;
    }

    @Override
    public void setModel(Object model) {
        // no model is used
    }

    @Override
    public boolean okToleave() {
        // Clears the table on leaving and never blocks navigation.
        display.resetTrustStoreData();
        return true;
    }

    /**
     * Handles 'IMPORT TRUST CERTIFICATE' button click.
     */
    public void importTrustCertButtonClicked() {
        // A new form is built for each click, and the listener is bound to this form.
        FormPanel uploadCertificateForm = new FormPanel();
        // The field is assigned here, before the dialog can raise any choice, because the listener
        // hides the dialog and submits with it through this field.
        importCertDialog = new ActionDialog(
                getImportCertificatesListener(uploadCertificateForm), 
                CertManagementMessages.INSTANCE.importCertificateDlgHeader(),
                CertManagementMessages.INSTANCE.importCertificateDlgText(),
                new String[] {AdminCoreMessages.INSTANCE.apply(),
                        AdminCoreMessages.INSTANCE.cancel() });

        CommonCertManagement.importCertificate(uploadCertificateForm, importCertDialog, true);
    }

    /**
     * Handles 'Details' button click.
     */

    public void detailsTrustCertButtonClicked() {
    	// With nothing selected, only an error dialog appears and no request is sent.
    	if (display.getSelectedTruststoreItem() == null) {
    		new ErrorDialog(CertManagementMessages.INSTANCE.noSelectedCertificate()).center(); 
    	} else {
    		// The details dialog opens before the request; on success the formatted details are
    		// appended to it, and on failure a separate error dialog appears while this one stays
    		// open.
    		certDetailsDialog = CommonCertManagement.getCertificateDetailsDialog(getCertificateDetailsListener());
    		casService.getTruststoreItemDetails(display.getSelectedTruststoreItem().getAlias(),
					new AdminAsyncCallback<List<CertificateDetailsDto>>(new AsyncCallback<List<CertificateDetailsDto>>() {
						@Override
						public void onFailure(Throwable caught) {
							new ErrorDialog(
									CertManagementMessages.INSTANCE
											.detailsCertificateFailure()
											+ EOL + caught.getMessage()).center();
						}

						@Override
						public void onSuccess(List<CertificateDetailsDto> result) {
							certDetailsDialog.appendText(CommonCertManagement.fillCertificateDetails(result));
						}
				}));
    	}
    }
    
    /**
     * Handles 'DELETE' button click.
     */    
    public void deleteTrustCertButtonClicked() {
    	if (display.getSelectedTruststoreItem() == null) {
    		new ErrorDialog(CertManagementMessages.INSTANCE.noSelectedCertificate()).center(); 
    	} else {
    		// The alias is read when OK is pressed, not when the dialog opens, so the delete uses
    		// the selection at that moment.
    		ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
    			@Override
    			public void handleChoice(String choice) {
    				// Buttons are disabled while the delete runs; both callbacks replace them with
    				// a single Done button and enable it again.
    				if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
    					confirmActionDialog
    					.appendText(CertManagementMessages.INSTANCE
    							.deleteProgress());
    					confirmActionDialog.enableButtons(false);
    					casService.deleteTruststoreItem(display.getSelectedTruststoreItem().getAlias(),
    							new AdminAsyncCallback<Void>(new AsyncCallback<Void>() {
    								@Override
    								public void onFailure(Throwable caught) {
    									confirmActionDialog.appendText(CertManagementMessages.INSTANCE
    											.deleteCertificateFailure()+ EOL + caught.getMessage());
    									confirmActionDialog.setButtons(new String[] {AdminCoreMessages.INSTANCE.done()});
    									confirmActionDialog.enableButtons(true);
                                    }
    								@Override
    								public void onSuccess(Void result) {
    									confirmActionDialog.appendText(CertManagementMessages.INSTANCE.deleteCompleted());
    									confirmActionDialog.setButtons(new String[] {AdminCoreMessages.INSTANCE.done()});
    									confirmActionDialog.enableButtons(true);
    				                    // Only a successful delete arms the restart prompt.
    				                    readyToRestart = true;
    				                    }
    								}
    					));
    				} else if (choice.equals(AdminCoreMessages.INSTANCE.done())) {
    					// Done refreshes the table whether the delete succeeded or failed.
    					refreshTruststoreItems();
    					confirmActionDialog.hide();
    					if (readyToRestart) {
    						CommonCertManagement.applyCertificatesUpdate(eventBus,
    								CertManagementMessages.INSTANCE.pressOKToRestart(),
    								display.isCluster());
    					}
    				} else {
    					// Any other choice, such as cancel, closes the dialog without sending a
    					// request.
    					confirmActionDialog.hide();
    				}
    			}
    		};
    		// Reset before the dialog opens, so an earlier successful delete or resync does not
    		// trigger a restart prompt.
    		readyToRestart = false;
    		confirmActionDialog = CommonCertManagement.getConfirmActionDialog(
    				CertManagementMessages.INSTANCE.deleteCertificateDlgHeader(),
    				CertManagementMessages.INSTANCE.deleteTrustCertConfirmation(),
    				choiceListener);
    	}
    }  
    
    /**
     * Handles certificate details button clicks.
     *
     * @return the ChoiceDialog listener instance.
     */
    private ChoiceDialogListener getCertificateDetailsListener() {
        return new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                // Only OK closes the dialog; every other choice is ignored.
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    certDetailsDialog.hide();
                }
            }
        };
    }

    /**
     * Handles import certificates popup button clicks.
     *
     * @param uploadCertificateForm the panel containing form elements
     * @return the ChoiceDialog listener instance.
     */
    private ChoiceDialogListener getImportCertificatesListener(final FormPanel uploadCertificateForm) {
        return new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                // Apply validates and submits the upload form and leaves the dialog open, passing
                // the current truststoreItems along.
                if (choice.equals(AdminCoreMessages.INSTANCE.apply())) {
                    CommonCertManagement.validateAndSubmitImportForm(uploadCertificateForm, 
                            importCertDialog, true, truststoreItems);
                } else {
                    // Every choice other than Apply refreshes the table and closes the dialog; OK
                    // also shows the restart prompt first.
                    if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    	CommonCertManagement.applyCertificatesUpdate(eventBus,CertManagementMessages.INSTANCE.pressOKToRestart(),
                    			 display.isCluster());
                    }
                    refreshTruststoreItems();
                    importCertDialog.hide();
                }
            }
        };
    }

    /**
     * Triggers export of selected trust store item.
     */
    public void exportSelectedTruststoreItem() {

        if (display.getSelectedTruststoreItem() == null) {
        	new ErrorDialog(CertManagementMessages.INSTANCE.noSelectedCertificate()).center(); 
        } else {
        	// Builds a GET URL under the module base; for example, an alias of root1 gives base +
        	// "exportCert?truststore=true&alias=root1".
        	String url = GWT.getModuleBaseURL()
        			+ "exportCert?"
        			+ "truststore" + "=" + true + "&"
        			+ "alias" + "=" + display.getSelectedTruststoreItem().getAlias();
        	// Only the URL is supplied; the other three arguments are null.
        	CommonCertManagement.executeGetRequest(url, null, null , null);

        }
    }	

    /**
     * Handles 'Resync' button click.
     */    
    public void resyncTruststore() {
        ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
            @Override
            public void handleChoice(String choice) {
                // The resync is started here, with the same disable-then-Done pattern used for
                // delete.
                if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
                    confirmActionDialog
                    .appendText(CertManagementMessages.INSTANCE
                            .resyncProgress());
                    confirmActionDialog.enableButtons(false);
                    casService.resyncTruststore(
                            new AdminAsyncCallback<Void>(new AsyncCallback<Void>() {
                                @Override
                                public void onFailure(Throwable caught) {
                                    // Here the buttons are swapped before the failure text is
                                    // appended, the reverse of the delete handler.
                                    confirmActionDialog.setButtons(new String[] { AdminCoreMessages.INSTANCE.done() });
                                    confirmActionDialog.enableButtons(true);
                                    confirmActionDialog.appendText(CertManagementMessages.INSTANCE
                                                    .resyncTruststoreFailure()
                                            + EOL + caught.getMessage());
                                }

                                @Override
                                public void onSuccess(Void result) {
                                    confirmActionDialog.setButtons(new String[] { AdminCoreMessages.INSTANCE.done() });
                                    confirmActionDialog.enableButtons(true);
                                    confirmActionDialog
                                            .appendText(CertManagementMessages.INSTANCE.resyncCompleted());
                                    readyToRestart = true;
                                }
                            }));
                } else if (choice.equals(AdminCoreMessages.INSTANCE.done())) {
                    // Unlike delete, Done here does not refresh the table, and the restart prompt
                    // always passes true instead of display.isCluster().
                    confirmActionDialog.hide();
                    if (readyToRestart) {
                        CommonCertManagement.applyCertificatesUpdate(eventBus,
                        		CertManagementMessages.INSTANCE.pressOKToRestart(), true);
                    }
                } else {
                    confirmActionDialog.hide();
                }
            }
        };
        // The flag is cleared before the dialog opens, as in the delete handler.
        readyToRestart = false;
        // The confirmation text includes the local node address taken from the display.
        confirmActionDialog = CommonCertManagement.getConfirmActionDialog(
                CertManagementMessages.INSTANCE.recyncCertificatesDlgHeader(),
                CertManagementMessages.INSTANCE.resyncTruststoreConfirmation(display.getLocalNodeAddress()),
                choiceListener);
    }

}
