/*
 * Backs the application management screen by forwarding the view's button events to asynchronous
 * CAS service calls and writing the results back to the view. It starts and stops the service, and
 * it folds the per-node status of the cluster into one aggregate AppStatus that drives which
 * buttons are enabled. It also edits four session properties: it checks them against limits the
 * server supplies, saves them behind a progress dialog, and then fires a RestartEvent. The state
 * shared between callbacks is the current status in model, the last loaded or saved properties in
 * appPropModel, the limit fields and the open dialogs. setView must run after cs is set, and
 * setEventBus must run before any action that fires events, because eventBus is null until then.
 */
package com.jaltatia.cas.oamp.client.appmgmt;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.view.ActionDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.components.view.InfoDialogBox;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialog;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialogListener;
import com.jaltatia.cas.ac.client.components.view.SuccessDialog;
import com.jaltatia.cas.ac.client.event.BusyEvent;
import com.jaltatia.cas.ac.client.event.RestartEvent;
import com.jaltatia.cas.ac.client.main.SessionProperties;
import com.jaltatia.cas.ac.client.messages.GeneralMessages;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.ac.client.response.AdminCoreResponse;
import com.jaltatia.cas.oamp.client.event.AppStateChangeEvent;
import com.jaltatia.cas.oamp.client.event.ClusterStatusEvent;
import com.jaltatia.cas.oamp.client.event.ClusterStatusEventHandler;
import com.jaltatia.cas.oamp.client.messages.AppMgmtMessages;
import com.jaltatia.cas.oamp.client.messages.CasMessages;
import com.jaltatia.cas.oamp.client.messages.LdapMessages;
import com.jaltatia.cas.oamp.client.requests.CasRequestFactory;
import com.jaltatia.cas.oamp.client.requests.CasService;
import com.jaltatia.cas.oamp.client.requests.CasServiceAsync;
import com.jaltatia.cas.oamp.common.AppStatus;
import com.jaltatia.cas.oamp.common.dto.ApplicationPropertiesDto;
import com.jaltatia.cas.oamp.common.dto.ClusterStatusDto;
import com.jaltatia.cas.oamp.common.dto.NodeStatusDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;

import java.util.logging.Logger;

/**
 * Registered through setEventBus as a ClusterStatusEvent handler, so status pushed on the bus goes
 * through the same refreshView path as status this presenter fetches itself.
 */
public class ApplicationManagementPresenter extends Presenter implements Reflection, ClusterStatusEventHandler {
	private static final Logger LOGGER = Logger.getLogger(ApplicationManagementPresenter.class.getName());

	private ApplicationManagementDisplay display;
	/**
	 * Holds the last known aggregate status. It changes only through setStatus, which keeps this
	 * field and the view's status display in step.
	 */
	private AppStatus model;
	private HandlerManager eventBus;
	private CasServiceAsync cs;
	private ChoiceDialog confirmActionDialog = null;
	/**
	 * Holds the properties last received from getApplicationProperties or last saved successfully.
	 * It is the baseline for change detection, for refilling blank fields and for cancel, and it
	 * stays null until the first load succeeds.
	 */
	private ApplicationPropertiesDto appPropModel;
	private ChoiceDialog confirmSaveDialog;
	private ActionDialog saveAppPropDialog = null;
	/**
	 * Becomes true once a save succeeds, and the save dialog's OK handler checks it before firing
	 * a RestartEvent.
	 */
	private boolean readyToRestart;
	private OkToLeaveDialog confirmLeave = null;

	//Current limits default values
	private  int MAX_ADMIN_SESSION_TIMEOUT= 60;
	/**
	 * Despite the constant-style names, these are mutable instance fields that
	 * setApplicationPropertiesLimits overwrites with the server's limits once the properties load.
	 */
	private  int MIN_ADMIN_SESSION_TIMEOUT = 1;
	private  int MAX_APP_SESSION_TIMEOUT = 120;
	private  int MIN_APP_SESSION_TIMEOUT = 1;
	private  int MAX_CONCURRENT_SESSIONS = 1000000;
	private  int MIN_CONCURRENT_SESSIONS = 100;
	private  int MAX_CONCURRENT_SESSIONS_PER_USER = 1000;
	private  int MIN_CONCURRENT_SESSIONS_PER_USER = 10;

	/**
	 * Gets the RPC proxy from GWT.create, while the other constructor takes it from the request
	 * factory. Either way cs is set before setView, which uses it right away.
	 */
	public ApplicationManagementPresenter() {
		this.cs = GWT.create(CasService.class);

	}

	public ApplicationManagementPresenter(CasRequestFactory requestFactory){
		this.cs = requestFactory.getCasService();
	}

	/**
	 * Casts the view, so any object that is not an ApplicationManagementDisplay throws
	 * ClassCastException here. initView then runs at once and sends two server requests.
	 */
	public void setView(Object view) {
		display = (ApplicationManagementDisplay) view;
		display.setPresenter(this);
		initView();
	}



	/**
	 * Shows UNKNOWN until the server answers. Both following calls issue getClusterStatus: the
	 * first result sets the aggregate status and the description, and the second fills the node
	 * list.
	 */
	private void initView() {
		display.initView();
		setStatus(AppStatus.UNKNOWN);
		refreshAppStatus();
		retrieveClusterStatus();
	}

	private void setStatus(AppStatus currentStatus) {
		model = currentStatus;
		display.setAppStatus(currentStatus);
	}

	/**
	 * Start is enabled unless the app is RUNNING, and Stop unless it is STOPPED. So with UNKNOWN
	 * or PARTIAL_START both are enabled, and with RUNNING only Stop is.
	 */
	public void webAppBoxChecked(ClickEvent event) {
		if (display.isAppSelected()) {
			display.setStartEnabled(model != AppStatus.RUNNING);
			display.setStopEnabled(model != AppStatus.STOPPED);
		} else {
			display.setStartEnabled(false);
			display.setStopEnabled(false);
		}
	}

	/**
	 * Stopping needs a confirmation: choosing OK calls stopApplication and any other choice hides
	 * the dialog. If the status is already STOPPED, only an information box appears.
	 */
	public void stopButtonClicked(ClickEvent event) {
		if (model != AppStatus.STOPPED) {
			ChoiceDialogListener choiceListener = new ChoiceDialogListener() {

				@Override
				public void handleChoice(String choice) {
					if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
						stopApplication();
					} else {
						confirmActionDialog.hide();
					}
				}

			};

			confirmActionDialog = new ChoiceDialog(choiceListener,
					GeneralMessages.INSTANCE.confirmationPopupTitle(),
					AppMgmtMessages.INSTANCE.confirmAppStop(),
					new String[] { AdminCoreMessages.INSTANCE.ok(),
							AdminCoreMessages.INSTANCE.cancel() });

			confirmActionDialog.setGlassEnabled(true);
			confirmActionDialog.center();
		} else {
			InfoDialogBox popBox = new InfoDialogBox(GeneralMessages.INSTANCE
					.genericInfoTitle(), AppMgmtMessages.INSTANCE
					.appAlreadyStopped());
			popBox.center();
		}

	}

	/**
	 * Raises the busy indicator before the call and lowers it on both paths. On failure it asks
	 * the server for the real status instead of assuming one, and it clears the selection either
	 * way.
	 */
	private void stopApplication() {
		LOGGER.fine("stopApplication()");

		eventBus.fireEvent(new BusyEvent(true));
		cs.stopApplication(
				new AdminAsyncCallback<AdminCoreResponse>(
						new AsyncCallback<AdminCoreResponse>() {

							@Override
							public void onFailure(Throwable caught) {
								eventBus.fireEvent(new BusyEvent(false));
								(new ErrorDialog(caught.getMessage())).center();
								resetView();
								refreshAppStatus();
							}

							@Override
							public void onSuccess(AdminCoreResponse resp) {
								// Sets the status before firing AppStateChangeEvent, so the event
								// carries STOPPED rather than the previous value.
								setStatus(AppStatus.STOPPED);
								resetView();
								eventBus.fireEvent(new AppStateChangeEvent(
										model));
								eventBus.fireEvent(new BusyEvent(false));
								(new SuccessDialog(resp.getResponseMessage()))
										.center();

							}
						}));
	}

	/**
	 * Unlike stop, start asks for no confirmation. On success it clears the description text,
	 * which removes notes such as the disk-space message that processNodeDescription builds.
	 */
	public void startButtonClicked(ClickEvent event) {

		if (model != AppStatus.RUNNING) {
			eventBus.fireEvent(new BusyEvent(true));
			cs.startApplication(
					new AdminAsyncCallback<AdminCoreResponse>(
							new AsyncCallback<AdminCoreResponse>() {

								@Override
								public void onFailure(Throwable caught) {
									(new ErrorDialog(caught.getMessage()))
											.center();
									resetView();
									refreshAppStatus();
									eventBus.fireEvent(new BusyEvent(false));
								}

								@Override
								public void onSuccess(AdminCoreResponse resp) {
									setStatus(AppStatus.RUNNING);
									resetView();
									display.setDescriptionText(new HTML());
									eventBus.fireEvent(new AppStateChangeEvent(
											model));
									eventBus.fireEvent(new BusyEvent(false));
									(new SuccessDialog(resp
											.getResponseMessage())).center();
								}
							}));
		} else {
			InfoDialogBox popBox = new InfoDialogBox(GeneralMessages.INSTANCE
					.genericInfoTitle(), AppMgmtMessages.INSTANCE
					.appAlreadyStarted());
			popBox.center();
		}
	}

	/**
	 * Clears the checkbox and both buttons, then reloads status, properties and nodes. The
	 * properties reload also replaces the validation limits.
	 */
	@Override
	public void go() {
		refreshAppStatus();
		display.setStartEnabled(false);
		display.setStopEnabled(false);
		display.setAppSelected(false);
		retrievePropertiesFromServer();
		retrieveClusterStatus();
	}

	/**
	 * Registers this presenter on the bus each time it is called, so calling it twice makes
	 * refreshView run twice for every ClusterStatusEvent.
	 */
	public void setEventBus(HandlerManager bus) {
		this.eventBus = bus;
		eventBus.addHandler(ClusterStatusEvent.TYPE, this);
	}

	/**
	 * Ignores its argument, because model is derived only from server responses.
	 */
	public void setModel(Object model) {
	}

	/**
	 * On failure it only logs and shows UNKNOWN, leaving the description text as it was. On
	 * success the status and description come from refreshView.
	 */
	private void refreshAppStatus() {
		cs.getClusterStatus(
				new AdminAsyncCallback<ClusterStatusDto>(new AsyncCallback<ClusterStatusDto>() {

					@Override
					public void onFailure(Throwable caught) {
						LOGGER.info("Failed to retrieve status");
						setStatus(AppStatus.UNKNOWN);

					}

					@Override
					public void onSuccess(ClusterStatusDto result) {
						refreshView(result);

					}
				}));
	}

	/**
	 * Appends an HTML note only when the description splits into exactly two parts around
	 * "stoppedBy=" and the second part is exactly "Disk Full". For example "state=down
	 * stoppedBy=Disk Full" gives ["state=down ", "Disk Full"] and appends the note, while
	 * "stoppedBy=" at the end gives one part because split drops trailing empty strings, so it is
	 * only logged.
	 */
	private void processNodeDescription(StringBuilder sb, NodeStatusDto node) {
	    final String description = node.getStatusDescription();
        if (!ClientUtils.isStringNullOrEmpty(description)) {
            String[] stoppedBy = description.split("stoppedBy=");
            if (stoppedBy.length == 2) {
                if ("Disk Full".equals(stoppedBy[1])) {
                    String stateDetails = "</b>Server at " + node.getAddress()
                            + " has insufficient disk space to continue operations. "
                            + "Increase available disk space before starting services again."
                            + "<br/><br/>";
                    sb.append(stateDetails);
                }
                else {
                    LOGGER.info("AppStatus stop by: " + stoppedBy[1]);
                }
            } else {
                LOGGER.info("AppStatus stopped with no specific cause. Full description: " + description);
            }
        } else {
            LOGGER.info("Null or empty status description. Nothing to process.");
        }
	}

	/**
	 * Folds the nodes into one status. The first node gives RUNNING or STOPPED, and a later node
	 * that differs turns the result into PARTIAL_START, which no branch leaves again. For example
	 * [enabled, disabled, enabled] goes RUNNING, then PARTIAL_START, then stays there, and an
	 * empty list stays UNKNOWN.
	 */
	public void refreshView(ClusterStatusDto dto) {

		StringBuilder statusDescriptions = new StringBuilder();
		AppStatus clusterAggregateStatus = AppStatus.UNKNOWN;
		for (NodeStatusDto node : dto.getNodeStatus()) {
			// Collects descriptions from every node, whatever the aggregate status turns out to
			// be.
			processNodeDescription(statusDescriptions, node);
			if ( clusterAggregateStatus == AppStatus.UNKNOWN ) {
				if ( node.isServiceEnabled() ) {
					clusterAggregateStatus = AppStatus.RUNNING;
				}
				else {
					clusterAggregateStatus = AppStatus.STOPPED;
				}
			}
			else
			if ( clusterAggregateStatus == AppStatus.RUNNING ) {
				if ( node.isServiceEnabled() ) {
					clusterAggregateStatus = AppStatus.RUNNING;
				}
				else {
					clusterAggregateStatus = AppStatus.PARTIAL_START;
				}
			}
			else
			if ( clusterAggregateStatus == AppStatus.STOPPED ) {
				if ( node.isServiceEnabled() ) {
					clusterAggregateStatus = AppStatus.PARTIAL_START;
				}
				else {
					clusterAggregateStatus = AppStatus.STOPPED;
				}
			}
		}
		setStatus(clusterAggregateStatus);
		// Replaces the description text every time, so notes from an earlier refresh disappear
		// when no node reports them now.
		display.setDescriptionText(new HTML(statusDescriptions.toString()));
	}

	/**
	 * Clears the selection, so the user has to tick the box again; webAppBoxChecked then decides
	 * the buttons from the new status.
	 */
	public void resetView() {
		display.setAppSelected(false);
		display.setStartEnabled(false);
		display.setStopEnabled(false);

	}

	@Override
	public void onRetrievedClusterStatus(ClusterStatusEvent event) {
		refreshView(event.getClusterStatus());
	}

	/**
	 * Validation runs first and may refill blank fields. Then change detection runs, and only then
	 * the confirmation. The dialog is hidden whichever choice is made, and only OK saves.
	 */
	public void savePropButtonClicked() {
		if(validateParameters()){
			if (somethingChanged()) {
				ChoiceDialogListener choiceListener = new ChoiceDialogListener() {

					@Override
					public void handleChoice(String choice) {
						if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
							saveApplicationProperties();
						}
						confirmSaveDialog.hide();
					}

				};

				confirmSaveDialog = new ChoiceDialog(choiceListener,
						GeneralMessages.INSTANCE.confirmationPopupTitle(),
						AppMgmtMessages.INSTANCE.confirmAppPropertiesSave(),
						new String[] { AdminCoreMessages.INSTANCE.ok(),
								AdminCoreMessages.INSTANCE.cancel() });

				confirmSaveDialog.setGlassEnabled(true);
				confirmSaveDialog.center();

			} else {
				new InfoDialogBox(AdminCoreMessages.INSTANCE.save(), AdminCoreMessages.INSTANCE.noChangesMade()).center();
			}
		}

	}

	/**
	 * Compares text, so a field holding "030" against a saved 30 counts as changed. It returns
	 * false while appPropModel is null, so no save is offered before the properties load.
	 */
	private boolean somethingChanged() {
		return (appPropModel != null
				&& (!Integer.toString(appPropModel.getAdminSessionTimeout()).equals(display.getAdminSessionTimeout()) ||
					!Integer.toString(appPropModel.getAppSessionTimeout()).equals(display.getAppSessionTimeout()) ||
					!Integer.toString(appPropModel.getMaxConcurrentSessions()).equals(display.getMaxConcurrentSessions()) ||
					!Integer.toString(appPropModel.getConcurrentSessionsPerUser()).equals(display.getConcurrentSessionsPerUser()))
				);
	}

	/**
	 * Blank fields are refilled with the saved values first, so leaving a field empty means
	 * keeping the current value. All out-of-range messages are collected and reported together.
	 */
	private boolean validateParameters(){
		boolean valid = true;
		StringBuilder errorMessages = new StringBuilder();

		if(display.getAppSessionTimeout().isEmpty()){
			display.setAppSessionTimeout(Integer.toString(appPropModel.getAppSessionTimeout()));
		}
		if(display.getAdminSessionTimeout().isEmpty()){
			display.setAdminSessionTimeout(Integer.toString(appPropModel.getAdminSessionTimeout()));
		}
		if(display.getMaxConcurrentSessions().isEmpty()){
			display.setMaxConcurrentSessions(Integer.toString(appPropModel.getMaxConcurrentSessions()));
		}
		if(display.getConcurrentSessionsPerUser().isEmpty()){
			display.setConcurrentSessionsPerUser(Integer.toString(appPropModel.getConcurrentSessionsPerUser()));
		}

		// The bounds are the limit fields, which hold the server's values once the properties have
		// loaded and the defaults before that.
		if (!ClientUtils.isInRange(display.getAdminSessionTimeout(),MIN_ADMIN_SESSION_TIMEOUT,MAX_ADMIN_SESSION_TIMEOUT)){
			errorMessages.append(AppMgmtMessages.INSTANCE.errOutOfRangeValue(1, MIN_ADMIN_SESSION_TIMEOUT, MAX_ADMIN_SESSION_TIMEOUT)).append("\n");

		}
		if (!ClientUtils.isInRange(display.getAppSessionTimeout(),MIN_APP_SESSION_TIMEOUT,MAX_APP_SESSION_TIMEOUT)){
			errorMessages.append(AppMgmtMessages.INSTANCE.errOutOfRangeValue(2, MIN_APP_SESSION_TIMEOUT, MAX_APP_SESSION_TIMEOUT)).append("\n");
		}
		if (!ClientUtils.isInRange(display.getMaxConcurrentSessions(),MIN_CONCURRENT_SESSIONS,MAX_CONCURRENT_SESSIONS)){
			errorMessages.append(AppMgmtMessages.INSTANCE.errOutOfRangeValue(3, MIN_CONCURRENT_SESSIONS, MAX_CONCURRENT_SESSIONS)).append("\n");
		}

		// Text that is not an integer makes Integer.valueOf throw NumberFormatException and is
		// reported as out of range. The value 0 skips the per-user range check, so 0 is always accepted.
		try {
			int sessionsPerUser = Integer.valueOf(display.getConcurrentSessionsPerUser());
			if(sessionsPerUser != 0) {
				if (!ClientUtils.isInRange(display.getConcurrentSessionsPerUser(),MIN_CONCURRENT_SESSIONS_PER_USER,MAX_CONCURRENT_SESSIONS_PER_USER)){
					errorMessages.append(AppMgmtMessages.INSTANCE.errOutOfRangeValue(4, MIN_CONCURRENT_SESSIONS_PER_USER, MAX_CONCURRENT_SESSIONS_PER_USER)).append("\n");
				}
			}
		} catch (NumberFormatException e) {
			errorMessages.append(AppMgmtMessages.INSTANCE.errOutOfRangeValue(4, MIN_CONCURRENT_SESSIONS_PER_USER, MAX_CONCURRENT_SESSIONS_PER_USER)).append("\n");
		}

		// The result is valid only when no message was appended.
		if (!errorMessages.toString().isEmpty()) {
			valid = false;
			display.reportInvalidServerValues(errorMessages.toString());
		}

		return valid;
	}

	/**
	 * Throws away unsaved edits by rewriting all four fields from the saved baseline.
	 */
	public void cancelPropButtonClicked() {
		refreshPropertiesView();
	}

	/**
	 * Reads appPropModel without a null check, so callers rely on the properties having loaded.
	 */
	protected void refreshPropertiesView() {
		display.setAdminSessionTimeout(Integer.toString(appPropModel.getAdminSessionTimeout()));
		display.setAppSessionTimeout(Integer.toString(appPropModel.getAppSessionTimeout()));
		display.setMaxConcurrentSessions(Integer.toString(appPropModel.getMaxConcurrentSessions()));
		display.setConcurrentSessionsPerUser(Integer.toString(appPropModel.getConcurrentSessionsPerUser()));
	}

	/**
	 * Shows a progress dialog with its buttons disabled, starts the progress timer, builds the DTO
	 * from the view and sends it. The buttons come back in both callbacks so the dialog can be
	 * closed.
	 */
	private void saveApplicationProperties() {
		eventBus.fireEvent(new BusyEvent(true));

		saveAppPropDialog = new ActionDialog(saveAppPropListener(), AppMgmtMessages.INSTANCE.saveApplicationProperties(), "",
				                           new String[] { AdminCoreMessages.INSTANCE.ok() });
		saveAppPropDialog.ensureDebugId("saveAppPropDialogBox");
		saveAppPropDialog.setTextBoxHeight("200px");

		saveAppPropDialog.setGlassEnabled(true);
		saveAppPropDialog.enableButtons(false);
		saveAppPropDialog.show();
		saveAppPropDialog.center();
		saveAppPropDialog.appendText(AppMgmtMessages.INSTANCE.saveAppPropertiesText());
		// Calling run directly writes the first progress line at once. After that the timer
		// reschedules itself every second until a callback cancels it.
		final ProgressTimer applyConfigTimer = new ProgressTimer(saveAppPropDialog);
		applyConfigTimer.run();
		// Integer.valueOf throws NumberFormatException for text that is not an integer, so this
		// relies on the input having passed validateParameters.
		final ApplicationPropertiesDto newProperties = getDtoFromView();

		cs.setApplicationProperties(newProperties, new AdminAsyncCallback<AdminCoreResponse>(new AsyncCallback<AdminCoreResponse>(){

			@Override
			public void onFailure(Throwable caught) {
				eventBus.fireEvent(new BusyEvent(false));
				applyConfigTimer.cancel();
				(new ErrorDialog(caught.getLocalizedMessage())).center();
				saveAppPropDialog.appendText(AppMgmtMessages.INSTANCE.unableToSaveText());
				saveAppPropDialog.enableButtons(true);
			}

			@Override
			public void onSuccess(AdminCoreResponse result) {
				saveAppPropDialog.appendText(result.getResponseMessage());
				eventBus.fireEvent(new BusyEvent(false));
				applyConfigTimer.cancel();
				// The sent values become the new baseline, and refreshing normalizes the fields,
				// for example "030" becomes "30", so somethingChanged reports no edits afterwards.
				appPropModel = newProperties;
				refreshPropertiesView();
				saveAppPropDialog.appendText("Press OK to restart & apply the saved configuration.");
				saveAppPropDialog.enableButtons(true);
				readyToRestart = true;
			}

		}));

	}

	/**
	 * OK always hides the dialog, but it fires the RestartEvent only once a save has succeeded, so
	 * closing the dialog after a failed first save restarts nothing.
	 */
	private ChoiceDialogListener saveAppPropListener() {
		return new ChoiceDialogListener() {

			@Override
			public void handleChoice(String choice) {

				if (choice.equals(AdminCoreMessages.INSTANCE.ok())) {
					saveAppPropDialog.hide();
					if(readyToRestart){
						eventBus.fireEvent(new BusyEvent(false));
						RestartEvent event = new RestartEvent(false, true, CasMessages.INSTANCE.restartRequiredLabel());
						eventBus.fireEvent(event);

					}
				}

			}
		};
	}

	private void restartOnSave() {
		// check if there are other nodes in the cluster
		if (SessionProperties.getClusterNodeSize() != null
				&& SessionProperties.getClusterNodeSize() > 1) {
			saveAppPropDialog.appendText("Disabled service cluster-wide and saved configuration.\n"
							+ "Restarting application on remote nodes...");
			restartRemoteNodes();
		} else {
			saveAppPropDialog.appendText("Press OK to apply the saved configuration and restart.");
			saveAppPropDialog.enableButtons(true);
			readyToRestart = true;

		}

	}

	private void restartRemoteNodes() {
		final ProgressTimer restartTimer = new ProgressTimer(saveAppPropDialog);
		restartTimer.run();

		// restart the application on the other cluster nodes
		cs.restartRemoteNodes(new AdminAsyncCallback<AdminCoreResponse>(
				new AsyncCallback<AdminCoreResponse>() {

					@Override
					public void onSuccess(AdminCoreResponse result) {
						restartTimer.cancel();
						saveAppPropDialog.appendText(result.getResponseMessage());
						saveAppPropDialog.appendText(LdapMessages.INSTANCE.restartRemoteSucess());
						saveAppPropDialog.enableButtons(true);
						readyToRestart = true;
					}

					@Override
					public void onFailure(Throwable caught) {
						restartTimer.cancel();
						handleFailedRestartRemote(caught);
					}
				}));
	}

	private void handleFailedRestartRemote(Throwable caught) {
			eventBus.fireEvent(new BusyEvent(false));
			saveAppPropDialog.appendText(caught.getMessage());
			saveAppPropDialog.appendText(LdapMessages.INSTANCE.failedToRestartRemote());
			saveAppPropDialog.enableButtons(true);
	}

	/**
	 * While there are unsaved edits it shows the leave dialog and returns false to block
	 * navigation. The dialog is created once and reused, and leaving restores the saved values so
	 * the screen shows them on return.
	 */
	@Override
	public boolean okToleave() {

		if (somethingChanged()) {
			if (confirmLeave == null) {

				OkToLeaveDialogListener listener = new OkToLeaveDialogListener() {

					@Override
					public void leaving() {
						refreshPropertiesView();
					}
				};
				confirmLeave = new OkToLeaveDialog(listener);
			}
			confirmLeave.show("Application_Management", History.getToken());
			return false;
		}
		return true;

	}
	/**
	 * A failure here leaves appPropModel and the limits unchanged, which is null and the defaults
	 * on the first load.
	 */
	private void retrievePropertiesFromServer() {

		cs.getApplicationProperties(
				new AdminAsyncCallback<ApplicationPropertiesDto>(new AsyncCallback<ApplicationPropertiesDto>() {

					@Override
					public void onFailure(Throwable caught) {

					}

					@Override
					public void onSuccess(ApplicationPropertiesDto prop) {
						appPropModel = prop;
						// Sets the limits before refreshing the fields, so later validation uses
						// the server's ranges.
						setApplicationPropertiesLimits(prop);
						refreshPropertiesView();

					}
				}));
	}

	/**
	 * Replaces all eight default limits with the values in the server DTO.
	 */
	private void setApplicationPropertiesLimits(ApplicationPropertiesDto prop) {

			MAX_ADMIN_SESSION_TIMEOUT= prop.getMaxAdminSessionTimeout();
			MIN_ADMIN_SESSION_TIMEOUT = prop.getMinAdminSessionTimeout();
			MAX_APP_SESSION_TIMEOUT = prop.getMaxAppSessionTimeout();
			MIN_APP_SESSION_TIMEOUT = prop.getMinAppSessionTimeout();
			MAX_CONCURRENT_SESSIONS = prop.getMaxConcurrentHttpSessions();
			MIN_CONCURRENT_SESSIONS = prop.getMinConcurrentHttpSessions();
			MAX_CONCURRENT_SESSIONS_PER_USER = prop.getMaxConcurrentSessionsPerUser();
			MIN_CONCURRENT_SESSIONS_PER_USER = prop.getMinConcurrentSessionsPerUser();
	}

	/**
	 * Only the four editable values are set. Any other fields of the new DTO keep whatever values
	 * a new ApplicationPropertiesDto starts with.
	 */
	private ApplicationPropertiesDto getDtoFromView(){
		ApplicationPropertiesDto properties = new ApplicationPropertiesDto();
		properties.setAdminSessionTimeout(Integer.valueOf(display.getAdminSessionTimeout()));
		properties.setAppSessionTimeout(Integer.valueOf(display.getAppSessionTimeout()));
		properties.setMaxConcurrentSessions(Integer.valueOf(display.getMaxConcurrentSessions()));
		properties.setConcurrentSessionsPerUser(Integer.valueOf(display.getConcurrentSessionsPerUser()));

		return properties;
	}

	/**
	 * Animates a progress suffix on the dialog's last line. On its first run it captures that
	 * line, and every run after that rewrites it as the captured text plus inProgress(counter).
	 * counter starts at 0, so the calls go inProgress(0), then one second later inProgress(1), and
	 * so on.
	 */
	private static class ProgressTimer extends Timer {

		private long counter;
		private String lastLine;

		private final ActionDialog actionDialog;

		public ProgressTimer(ActionDialog actionDialog) {
			this.actionDialog = actionDialog;
		}

		@Override
		public void run() {

			// The line is captured only once, so the suffix is replaced each time instead of being
			// appended over and over.
			if (lastLine == null) {
				lastLine = actionDialog.getLastLine();
			}

			actionDialog.replaceLastLine(lastLine
					+ AppMgmtMessages.INSTANCE.inProgress(counter++));

			// Reschedules itself as a one-shot timer, so a single cancel stops the chain.
			schedule(1000);
		}
	}


	/**
	 * Fills the node list, while refreshAppStatus sets the aggregate status from a separate
	 * request. A failure is only logged, leaving the list as it was.
	 */
	private void retrieveClusterStatus() {
		cs.getClusterStatus(new AdminAsyncCallback<ClusterStatusDto>(new AsyncCallback<ClusterStatusDto>() {

			@Override
			public void onFailure(Throwable caught) {
				LOGGER.warning("Failed to retrieve cluster status: " + caught.getMessage());
			}

			@Override
			public void onSuccess(ClusterStatusDto clusterStatus) {
				LOGGER.info("Got clusterStatus " + clusterStatus);
				display.setNodes(clusterStatus.getNodeStatus());
			}
		},true));
	}

	/**
	 * Asks the server to generate a configuration file for the given node address. If a name comes
	 * back, it opens a download URL in the parent window; otherwise it shows an information box.
	 */
	public void downloadConfigurationFileButtonClicked(final String address) {
		eventBus.fireEvent(new BusyEvent(true));

		cs.generateConfigurationFile(address,
				new AdminAsyncCallback<String>(new AsyncCallback<String>() {

					@Override
					public void onFailure(Throwable caught) {
						eventBus.fireEvent(new BusyEvent(false));
						new ErrorDialog("Failed to generate the configuration file.")
						.center();
					}

					@Override
					public void onSuccess(String fileName) {
							eventBus.fireEvent(new BusyEvent(false));
							if(!ClientUtils.isStringNullOrEmpty(fileName)){
								final int idx = fileName == null ? -1 : fileName.lastIndexOf('/');
								// Keeps the text from the last '/' onward, including the slash.
								// For example "/var/tmp/cfg.xml" gives "/cfg.xml", and a name with
								// no slash becomes "unknown".
								String configurationFile = idx == -1 ? "unknown" : fileName.substring(idx);
								String url = GWT.getModuleBaseURL() + "configurationFile?"
										+ AppMgmtMessages.INSTANCE.getFileName() +"=" + configurationFile;
								Window.open(url, "_parent", "");
							}else{
								new InfoDialogBox("Could not generate configuration file",
										AppMgmtMessages.INSTANCE.configurationFileNotGenerated()).center();
							}
					}
				}));
	}

}
