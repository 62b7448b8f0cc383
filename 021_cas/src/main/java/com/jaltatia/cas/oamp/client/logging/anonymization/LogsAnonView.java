/*
 * Shows a dialog with Yes, No and Cancel buttons built from the LogsAnon.ui.xml template. Each
 * click is forwarded to the presenter along with the dialog box, so the presenter can hide it. The
 * presenter must be set before any click arrives.
 */
package com.jaltatia.cas.oamp.client.logging.anonymization;

import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.Widget;

/**
 * View responsible for displaying dialog box with buttons to allow anonymization
 * of downloaded logs. 
 */
public class LogsAnonView extends Composite implements Reflection,
		LogsAnonDisplay {
	
	@UiField protected PushButton yesButton;
	@UiField protected PushButton noButton;
	@UiField protected PushButton cancelButton;
	
	public LogsAnonPresenter logsAnonPresenter;
	private DialogBox dialogBox = new DialogBox();

	/**
	 * This method creates the ui and shows it in a dialog box.
	 */
	public void initView() {
		// Binding fills the @UiField buttons and wires the @UiHandler methods; the bound widget is
		// then wrapped in a FlowPanel and placed in the dialog.
		LogsAnonUiBinder uiBinder = GWT.create(LogsAnonUiBinder.class);

		FlowPanel flowPanel = new FlowPanel();

		flowPanel.add(uiBinder.createAndBindUi(this));

		dialogBox.setAnimationEnabled(true);
		dialogBox.setGlassEnabled(true);
		dialogBox.setText("Logs Anonymization");
		dialogBox.setWidget(flowPanel);
		// center also displays the dialog, so calling initView is what makes it visible; the glass
		// panel covers the page behind it.
		dialogBox.center();
	}

	public void setPresenter(LogsAnonPresenter logsAnonPresenter) {
		this.logsAnonPresenter = logsAnonPresenter;
	}
		
	@UiTemplate("LogsAnon.ui.xml")
	interface LogsAnonUiBinder extends UiBinder<Widget, LogsAnonView> {
	}

	@UiHandler("yesButton")
	public void onClickYesButton(ClickEvent event) {
		// Yes and No go to the presenter, which sends the choice to the server and hides this
		// dialog; Cancel only hides it.
		logsAnonPresenter.yesButtonClicked(dialogBox);
	}

	@UiHandler("noButton")
	public void onClickNoButton(ClickEvent event) {
		logsAnonPresenter.noButtonClicked(dialogBox);
	}

	@UiHandler("cancelButton")
	public void onClickCancelButton(ClickEvent event) {
		logsAnonPresenter.cancelButtonClicked(dialogBox);
	}
}
