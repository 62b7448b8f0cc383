/*
 * Edits Kerberos settings: service principal name, realm, DNS domain, an SRV-record flag, and a
 * KDC host and port, read back as trimmed text. Ticking the SRV checkbox hides the four KDC
 * widgets. Import builds a multipart form that posts a keytab file, plus a hidden copy of the
 * realm, to the module's keyTabUpload URL inside a modal ActionDialog. Apply submits the form; the
 * submit handler refuses when no file is chosen, and the completion handler reports the server's
 * reply and leaves only a Done button. For non-admins, every widget inside the border panel is
 * disabled.
 */
package com.jaltatia.cas.oamp.client.ldapMvp.activedirectory;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.components.entry.NumberEntryTextBox;
import com.jaltatia.cas.ac.client.components.view.ActionDialog;
import com.jaltatia.cas.ac.client.components.view.ChoiceDialogListener;
import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.main.AdminApp;
import com.jaltatia.cas.oamp.client.messages.LdapMessages;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.logging.Logger;

public class IWAConfig extends Composite {
	
	protected static final Logger LOGGER = Logger.getLogger(IWAConfig.class.getName());

	@UiField protected TextBox servicePrincipalName;
	@UiField protected TextBox kerberosRealm;
	@UiField protected TextBox dnsDomain;
	@UiField protected CheckBox useSRVRecord;
	@UiField protected Label kdcFqdnLabel;
	@UiField protected TextBox kdcFqdn;
	@UiField protected Label kdcPortLabel;
	@UiField protected NumberEntryTextBox kdcPort;
	@UiField protected PushButton importKeyTab;
	@UiField protected PushButton sendKeyTab;
	@UiField protected CaptionPanel border;
	
	/**
	 * Both fields are replaced on each import click. The anonymous handlers read them when they
	 * fire, so they act on the latest dialog and file input.
	 */
	private FileUpload uploadKeyTabFile;
	private ActionDialog uploadKeyTabDialog = null;
	
	public IWAConfig() {
		IWAConfigUiBinder uiBinder = GWT.create(IWAConfigUiBinder.class);
		initWidget( uiBinder.createAndBindUi(this) );
		// Disables the widgets inside the border panel so non-admins see the settings read-only.
		if ( !AdminApp.isAdmin() )
			ClientUtils.disableWidgets(border.iterator());
	}

	public String getServerPrincipalName() {
		return servicePrincipalName.getText().trim();
	}

	public void setServerPrincipalName(String serverPrincipalName) {
		this.servicePrincipalName.setText(serverPrincipalName);
	}

	public String getKerberosRealm() {
		return kerberosRealm.getText().trim();
	}

	public void setKerberosRealm(String kerberosRealm) {
		this.kerberosRealm.setText(kerberosRealm);
	}

	public String getDnsDomain() {
		return dnsDomain.getText().trim();
	}

	public void setDnsDomain(String dnsDomain) {
		this.dnsDomain.setText(dnsDomain);
	}

	public boolean getUseSRVRecord() {
		// A null checkbox value counts as unchecked.
		return (useSRVRecord.getValue() == null ? false : useSRVRecord.getValue());
	}

	public void setUseSRVRecord(boolean useSRVRecord) {
		this.useSRVRecord.setValue(useSRVRecord);
		// setValue without firing does not raise ValueChangeEvent, so visibility is refreshed here
		// as well as in the change handler.
		setKDCFieldVisibility();
	}

	public String getKdcFqdn() {
		return kdcFqdn.getText().trim();
	}

	public void setKdcFqdn(String kdcFqdn) {
		this.kdcFqdn.setText(kdcFqdn);
	}

	public String getKdcPort() {
		return kdcPort.getText().trim();
	}

	public void setKdcPort(String kdcPort) {
		this.kdcPort.setText(kdcPort);
	}
	
	@UiHandler( "importKeyTab" )
	public void importKeyTabClicked( ClickEvent event ) {

		String realm = kerberosRealm.getText();
		// The realm is sent along with the file, so the dialog is not opened without one.
		if (ClientUtils.isStringNullOrEmpty( realm )) {
			new ErrorDialog("Kerberos Realm value is empty. Please fill in the details before importing the keytab file").show();
		} else {

			VerticalPanel topPanel = new VerticalPanel(); 
			final FormPanel uploadForm = new FormPanel();
			// Multipart POST is required for a FileUpload to send file content. The URL is
			// relative to the GWT module base.
			uploadForm.setAction(GWT.getModuleBaseURL() + "keyTabUpload" );
			uploadForm.setEncoding(FormPanel.ENCODING_MULTIPART);
			uploadForm.setMethod(FormPanel.METHOD_POST);

			// The realm is copied when the dialog opens, so edits made to the realm box afterwards
			// are not sent. The name KerberosRealm is the form field name the request carries.
			TextBox kerberosRealmTemp = new TextBox();
			kerberosRealmTemp.setText(kerberosRealm.getText());
			kerberosRealmTemp.setName("KerberosRealm");
			kerberosRealmTemp.setVisible(false);
			
			uploadKeyTabFile = new FileUpload();
			uploadKeyTabFile.ensureDebugId("uploadKeyTab");
			// The form part is named uploadKeyTab.
			uploadKeyTabFile.setName("uploadKeyTab");
			topPanel.add(kerberosRealmTemp);
			topPanel.add(uploadKeyTabFile);
			uploadForm.setWidget(topPanel);

			// Add an event handler to the form.
			uploadForm.addSubmitHandler(new FormPanel.SubmitHandler() {
				public void onSubmit(FormPanel.SubmitEvent event) {
					// This event is fired just before the form is submitted.  We can take
					// this opportunity to perform validation.
					LOGGER.fine("onSubmit " + uploadForm.getAction()); 
					if (ClientUtils.isStringNullOrEmpty(uploadKeyTabFile.getFilename())) {
						uploadKeyTabDialog.appendText(AdminCoreMessages.INSTANCE.emptyFieldErr());
						// Cancelling keeps the dialog open with the error appended, so the user
						// can pick a file and press Apply again.
						event.cancel(); // stops the uploadForm from submitting
					} else {
						uploadKeyTabDialog.appendText(LdapMessages.INSTANCE.uploadingKeytabStart());
					}
				}
			});
			uploadForm.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
				@Override
				public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
					LOGGER.fine("onSubmit returned " + event.getResults());
					// Hides the form so only the appended result text remains. The Done button
					// replaces Apply and Cancel.
					uploadForm.setVisible(false);
					uploadKeyTabDialog.appendText(LdapMessages.INSTANCE.uploadingKeytabEnd() + " " + event.getResults());
					uploadKeyTabDialog.setButtons(new String[] {
							AdminCoreMessages.INSTANCE.done()
					});
				}
			});
			
			ChoiceDialogListener choiceListener = new ChoiceDialogListener() {
				@Override
				public void handleChoice( String choice ) {
					// Only the Apply label submits. Cancel and the Done label set after completion
					// both hide the dialog.
					if ( choice.equals( AdminCoreMessages.INSTANCE.apply() ) ) {
						uploadForm.submit();
					} else {
						uploadKeyTabDialog.hide();
					}
				}
			};
			
			StringBuilder instructions = new StringBuilder( LdapMessages.INSTANCE.importKeytabFile() );
			// The instructions are joined with HTML line breaks.
			instructions.append( "<br><br>" ).append( LdapMessages.INSTANCE.keytabOverwriteNote() );
			uploadKeyTabDialog = new ActionDialog(
					choiceListener,
					LdapMessages.INSTANCE.importKeytabHeader(),
					instructions.toString(),
					new String[] { AdminCoreMessages.INSTANCE.apply(), AdminCoreMessages.INSTANCE.cancel() } );
			uploadKeyTabDialog.ensureDebugId("uploadKeyTabDialogBox");

			uploadKeyTabDialog.setContentWidget( uploadForm );
			uploadKeyTabDialog.setGlassEnabled(true);
			uploadKeyTabDialog.show();
			uploadKeyTabDialog.center();
		}
	}
	
	@UiHandler( "useSRVRecord" )
	public void onUseSRVRecordValueChanged( ValueChangeEvent<Boolean> event )
	{
		setKDCFieldVisibility();
	}
	
	private void setKDCFieldVisibility()
	{
		// The KDC host and port are shown only when the SRV record option is off.
		kdcFqdn.setVisible( !getUseSRVRecord() );
		kdcFqdnLabel.setVisible( !getUseSRVRecord() );
		kdcPort.setVisible( !getUseSRVRecord() );
		kdcPortLabel.setVisible( !getUseSRVRecord() );
	}
	
	@UiTemplate( "IWAConfig.ui.xml" ) interface IWAConfigUiBinder extends UiBinder<Widget, IWAConfig> {}
}
