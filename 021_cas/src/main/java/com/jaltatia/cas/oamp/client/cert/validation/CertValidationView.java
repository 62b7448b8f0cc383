/*
 * GWT composite that binds the certificate validation template, shows one checkbox, and forwards
 * Save and Cancel clicks to the presenter. Its widgets exist only after initView, so the flag
 * getter and setter must not be called before it. For non-admin users, the widgets inside the
 * border panel are disabled.
 */
package com.jaltatia.cas.oamp.client.cert.validation;

import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.main.AdminApp;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.Widget;

public class CertValidationView extends Composite implements CertValidationDisplay , Reflection{
	
	@UiField protected CheckBox disableCertValidationCheckBox;
	@UiField protected PushButton saveButton;
	@UiField protected PushButton cancelButton;
	@UiField protected CaptionPanel border;
	/**
	 * Null until setPresenter runs; both click handlers call through it.
	 */
	private CertValidationPresenter presenter = null;
	
	@UiTemplate("CertValidationView.ui.xml")
	interface CertValidationViewUiBinder extends UiBinder<Widget, CertValidationView> {
	}
	
	
	@Override
	public void initView() {		
		CertValidationViewUiBinder uiBinder = GWT.create(CertValidationViewUiBinder.class);
		// createAndBindUi fills the @UiField members from the template; a Composite allows
		// initWidget only once, so initView must not run twice.
		initWidget(uiBinder.createAndBindUi(this));
		if ( !AdminApp.isAdmin()) {
			// Hands the border panel's children to the shared helper to be disabled for non-admin
			// users.
			ClientUtils.disableWidgets(border.iterator());
		}
	}

	@Override
	public void setPresenter(CertValidationPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void setCertValidationDisabled(boolean state) {
		disableCertValidationCheckBox.setValue(state);
		
	}

	@Override
	public boolean isCertValidationDisabled() {
		return disableCertValidationCheckBox.getValue();
	}
	
	/**
	 * Bound by field name to the template's saveButton; the presenter then asks for confirmation.
	 */
	@UiHandler("saveButton")
	public void onSaveButtonClicked(ClickEvent event) {
		presenter.saveButtonClicked();
	}

	@UiHandler("cancelButton")
	public void onCancelButtonClicked(ClickEvent event) {
		presenter.cancelButtonClicked();
	}
	

}
