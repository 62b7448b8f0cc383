/*
 * Loads the certificate identity validation setting from the server through the async CAS service,
 * shows it in the bound view, and saves the view's value back after the user confirms. setView
 * must be called before go, because the server reply and the save and cancel paths all reach the
 * view through display. The field isCertIdentityValidationDisabled holds the last value loaded or
 * submitted, and cancel, leaving and okToleave compare or reset the view against it. Saving fires
 * busy events on the event bus around the call, so setEventBus must also have been called before a
 * save.
 */
package com.jaltatia.cas.oamp.client.cert.validation;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialog;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialogListener;
import com.jaltatia.cas.ac.client.components.view.SuccessDialog;
import com.jaltatia.cas.ac.client.event.BusyEvent;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.oamp.client.messages.CertValidationMessages;
import com.jaltatia.cas.oamp.client.requests.CasService;
import com.jaltatia.cas.oamp.client.requests.CasServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class CertValidationPresenter extends Presenter implements Reflection {
	private CertValidationDisplay display;
	private CasServiceAsync casService;
	/**
	 * Last value loaded from or submitted to the server; it is assigned before the save request is
	 * sent, whatever that request's outcome.
	 */
	private boolean isCertIdentityValidationDisabled;
	private HandlerManager eventBus;
	/**
	 * Recreated on every save click; the listener hides whichever dialog this field holds when a
	 * choice is made.
	 */
	private ChoiceDialog confirmSaveDialog;
	/**
	 * Built on the first unsaved-change check and reused on later checks.
	 */
	private OkToLeaveDialog confirmLeave = null;
	
	public CertValidationPresenter() {
		// GWT.create produces the async proxy for the CasService RPC interface.
		casService = GWT.create(CasService.class);
	}
	
	@Override
	public void go() {
		retrieveCertValidationSetting();
	}

	private void retrieveCertValidationSetting() {
		// The view is only updated on success; on failure the cached flag keeps its previous
		// value, which is false if nothing was ever loaded.
		casService.isCertIdentityValidationDisabled(new AdminAsyncCallback<Boolean>(
				new AsyncCallback<Boolean>(){

					@Override
					public void onFailure(Throwable caught) {
						// The message is the localized prefix with the exception's own message
						// appended directly.
						new ErrorDialog(CertValidationMessages.INSTANCE.retrieveFailedMsg()
								+ caught.getMessage()).center();	
					}

					@Override
					public void onSuccess(Boolean result) {
						// The Boolean is unboxed here, so a null result would throw a
						// NullPointerException.
						isCertIdentityValidationDisabled = result;
						refreshView();
					}
			
		}));
	}
	
	/**
	 * Pushes the cached flag into the checkbox and discards any unsaved edit; it runs after a
	 * load, on cancel, and when the user leaves.
	 */
	protected void refreshView() {
		display.setCertValidationDisabled(isCertIdentityValidationDisabled);
	}
	
	/**
	 * The cast throws ClassCastException for a view that is not a CertValidationDisplay; the
	 * presenter is attached before initView builds the widgets.
	 */
	public void setView(Object view) {
		this.display = (CertValidationDisplay)view;
		display.setPresenter(this);
		display.initView();
		
	}

	public void setEventBus(HandlerManager eventBus) {
		this.eventBus = eventBus;
		
	}

	public void setModel(Object model) {
		//there is no model here
		
	}
	
	/**
	 * Only opens a modal confirmation; nothing is sent until the user picks the Save label.
	 */
	public void saveButtonClicked() {
		ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
			public void handleChoice(String choice) {
				// The choice is matched by its localized label text, so it must equal the first
				// button string passed below; any other choice, such as Cancel, only closes the
				// dialog.
				if (choice.equals(AdminCoreMessages.INSTANCE.save())) {
					saveSettingToServer();
				}
				confirmSaveDialog.hide();
			}
		};	
		confirmSaveDialog = new ChoiceDialog(choiceListener, 
				AdminCoreMessages.INSTANCE.confirmationPopupTitle(), 
				CertValidationMessages.INSTANCE.confirmSaveMsg(), new String[] { 
					AdminCoreMessages.INSTANCE.save(),
					AdminCoreMessages.INSTANCE.cancel()});
		// The glass overlay keeps the page behind the dialog from being clicked while it is open.
		confirmSaveDialog.setGlassEnabled(true);
		confirmSaveDialog.center();
	}

	protected void saveSettingToServer() {
		// The checkbox is read when the user confirms, and the cached flag is updated first, so
		// from here on okToleave sees no unsaved change.
		isCertIdentityValidationDisabled = display.isCertValidationDisabled();
		// The busy state set here is cleared by a BusyEvent(false) in each of the two callbacks
		// below.
		eventBus.fireEvent(new BusyEvent(true));
		casService.setCertIdentityValidation(isCertIdentityValidationDisabled, 
			new AdminAsyncCallback<Void>(new AsyncCallback<Void>(){

				@Override
				public void onFailure(Throwable caught) {
					eventBus.fireEvent(new BusyEvent(false));
					new ErrorDialog(CertValidationMessages.INSTANCE.saveFailedMsg()
							+ caught.getMessage()).center();
				}

				@Override
				public void onSuccess(Void result) {
					eventBus.fireEvent(new BusyEvent(false));
					new SuccessDialog(CertValidationMessages.INSTANCE.saveSuccessfulMsg()).center();
				}
			
		}));
		
		
		
	}

	/**
	 * Reverts the checkbox to the cached value without making a server call.
	 */
	public void cancelButtonClicked() {
		refreshView();
		
	}

	@Override
	public boolean okToleave() {
		if (isCertIdentityValidationDisabled != display.isCertValidationDisabled()) {
			if (confirmLeave == null) {
				OkToLeaveDialogListener listener = new OkToLeaveDialogListener() {

					@Override
					public void leaving() {
						// When the user chooses to leave, the abandoned edit is dropped by
						// resetting the checkbox to the cached value.
						refreshView();
						
					}

				};
				confirmLeave = new OkToLeaveDialog(listener);	
			}
			// Passes this page's identifier and the current history token to the dialog.
			confirmLeave.show("Certificate_Identity_Validation", History.getToken()); 
			return false;
		}
		return true;
	}
	
}
