/*
 * Drives the log-download flow behind the anonymization dialog. A Yes or No click records the
 * choice, sends it to the server, and then asks whether the archive named by logFile exists. If it
 * does, a progress dialog opens, the supplied form is submitted, and a ProgressTimer ticks every
 * second until the submit-complete handler sees the result. A result containing the success marker
 * brings up a Download button, which opens the download URL and resets the form. setLogFile and
 * setAnonymizationForm must be called before a button is clicked, because the callbacks read
 * logFile and form.
 */
package com.jaltatia.cas.oamp.client.logging.anonymization;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.components.view.ActionDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.components.view.InfoDialogBox;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.oamp.client.messages.LogMgmtMessages;
import com.jaltatia.cas.oamp.client.requests.CasService;
import com.jaltatia.cas.oamp.client.requests.CasServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FormPanel;

/**
 * Presenter class for cases when user wants to download logs
 * and to enable or disable their anonymization
 *  
 */

public class LogsAnonPresenter extends Presenter implements Reflection {
	
	private LogsAnonDisplay display;
	private CasServiceAsync appService = GWT.create(CasService.class);
	/**
	 * Stays null until Yes or No is clicked; the progress dialog reads it to pick its text, and
	 * that dialog is only reached after one of those clicks.
	 */
	private Boolean isLogAnonymizationEnabled;
	private String logFile;
	private FormPanel form;
	private ActionDialog anonymizeLogsDialog;
	/**
	 * Marker searched for in the form's response text; a response without it is shown as plain
	 * text in the dialog instead.
	 */
	private static final String ANONYMIZATION_SUCCESSFUL = "anonymization_successful";

	/**
	 * The presenter is registered on the view before initView, so the view's button handlers
	 * already have a presenter when the dialog appears.
	 */
	public void setView(Object view) {
		display = (LogsAnonDisplay) view;
		display.setPresenter(this);
		initView();
	}

	private void initView() {
		display.initView();
	}

	public void setEventBus(HandlerManager eventBus) {
	}

	public void setModel(Object model) {
	}

	/**
	 * If user presses the "Yes" button, sets variable
	 * @param dp the log anonymization dialog box
	 */
	public void yesButtonClicked(final DialogBox dp) {
		isLogAnonymizationEnabled = true;
		saveAnonymization(dp);	
	}

	/**
	 * If user presses the "No" button, sets variable
	 * @param dp the log anonymization dialog box
	 */
	public void noButtonClicked(final DialogBox dp) {
		isLogAnonymizationEnabled = false;	
		saveAnonymization(dp);
	}

	/**
	 * Saves the log anonymization setting on the server
	 * @param dp the log anonymization dialog box
	 */
	
	private void saveAnonymization(final DialogBox dp) {
		appService.setLogAnonymization(isLogAnonymizationEnabled, 
				new AsyncCallback<Void>() {

			public void onSuccess(Void result) {
				checkIfLogArchivePresent();
			}

			public void onFailure(Throwable caught) {
				new ErrorDialog(caught.getLocalizedMessage()).center();							
			}							
		});
		// The dialog is hidden as soon as the request is sent, without waiting for the server's
		// reply.
		dp.hide();
	}	
	
	protected void checkIfLogArchivePresent() {
		appService.isLogArchivePresent(logFile, 
				new AdminAsyncCallback<Boolean>(new AsyncCallback<Boolean>() {

			public void onFailure(Throwable caught) {
				new ErrorDialog("Failed to check if log archive exists.").center();
			}

			public void onSuccess(Boolean result) {
				if (result) {
					anonymizeAndDecryptLogs();
				} else {
					new InfoDialogBox("Archive unavailable", 
							LogMgmtMessages.INSTANCE.logArchiveNotPresentMsg()).center();
				}
			}
		})); 
	}
	
	protected void anonymizeAndDecryptLogs() {
		anonymizeLogsDialog = 
				new ActionDialog(getAnonymizeLogsListener(), 
						"Logs Download", "", 
						new String[] { AdminCoreMessages.INSTANCE.ok() });
		anonymizeLogsDialog.ensureDebugId("anonymizeLogsDialogBox");
		anonymizeLogsDialog.setTextBoxHeight("150px");
		anonymizeLogsDialog.setModal(false);
		anonymizeLogsDialog.setGlassEnabled(true);
		// Buttons stay disabled until the form submission completes, so the dialog can't be closed
		// and the download can't start early.
		anonymizeLogsDialog.enableButtons(false);
		anonymizeLogsDialog.show();
		anonymizeLogsDialog.center();
		
		if (isLogAnonymizationEnabled) {
			anonymizeLogsDialog.appendText("Decrypting and anonymizing logs...");
		} else {
			anonymizeLogsDialog.appendText("Decrypting logs...");
		}
		
		final ProgressTimer anonymizeLogsTimer = new ProgressTimer(anonymizeLogsDialog);
			
		form.submit();
		// Calling run directly shows the first "(0 secs)" update at once; run then reschedules
		// itself every 1000 ms until cancel is called.
		anonymizeLogsTimer.run();
		
		form.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
			public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) 
			{
				String results = event.getResults();
				
				// On success the OK button is replaced by Download; otherwise the raw response is
				// appended and OK is re-enabled so the user can close the dialog.
				if (results.contains(ANONYMIZATION_SUCCESSFUL)) {
					anonymizeLogsTimer.cancel();
					anonymizeLogsDialog.appendText("Completed succesfully");
					anonymizeLogsDialog.appendText("\n");
					anonymizeLogsDialog.appendText("Click download to start downloading");
					anonymizeLogsDialog.setButtons(new String[] { "Download" });
					anonymizeLogsDialog.enableButtons(true);
				} else {
					anonymizeLogsTimer.cancel();
					anonymizeLogsDialog.appendText(results);
					anonymizeLogsDialog.enableButtons(true);
			}
		}});
	}
	
	protected void downloadLogs() {
		// The log file name becomes the query string of the fileDownload request, resolved against
		// the module base URL and opened in the parent frame.
		String url = GWT.getModuleBaseURL() + "fileDownload?" + logFile;
		Window.open(url, "_parent", "");
		form.reset();
	}
	
	/**
	 * If user presses the "Cancel" button, hides the dialog box
	 * @param dp the log anonymization dialog box
	 */
	public void cancelButtonClicked(final DialogBox dp) {

		dp.hide();

	}

	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}

	public void setAnonymizationForm(FormPanel form) {
		this.form = form;
	}

	@Override
	public void go() {
	}
	
	/**
	 * Timer that updates the last dialog line with the elapsed seconds
	 */
	private static class ProgressTimer extends Timer {

		/**
		 * Seconds shown so far; it is post-incremented in run, so the ticks read 0, 1, 2 and so
		 * on.
		 */
		private long counter;
		private String lastLine;
		private final ActionDialog actionDialog;
		
		public ProgressTimer(final ActionDialog actionDialog) {
			this.actionDialog = actionDialog;
		}
		
		@Override
		public void run() {
			// The original last line is captured once, so each tick replaces it with a fresh
			// suffix instead of stacking suffixes: "Decrypting logs..." becomes "Decrypting
			// logs... in progress (3 secs)" on the fourth tick.
			if (lastLine == null) {
				lastLine = actionDialog.getLastLine();
			}
			actionDialog.replaceLastLine(lastLine + " in progress (" + counter++ + " secs)");
			schedule(1000);
		}
	}
	
	private ChoiceDialogListener getAnonymizeLogsListener() {
		return new ChoiceDialogListener() {
			public void handleChoice(String choice) {
				// OK only closes the dialog; Download starts the download first and then closes
				// it.
				if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
					anonymizeLogsDialog.hide();
				} else if (choice.equals("Download")) {
					downloadLogs();
					anonymizeLogsDialog.hide();
				}
			}
		};
	}
}
