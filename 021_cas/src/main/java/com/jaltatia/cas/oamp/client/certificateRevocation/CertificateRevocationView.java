/*
 * Composite that builds the certificate revocation page from its UiBinder template when initView
 * is called, and has no fields or handlers of its own. setPresenter ignores its argument, and
 * asWidget returns the composite itself.
 */
package com.jaltatia.cas.oamp.client.certificateRevocation;

import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class CertificateRevocationView extends Composite implements
		CertificateRevocationDisplay, Reflection {
	public Widget asWidget() {
		return this;
	}

	@Override
	public void initView() {
		CertificateRevocationViewUiBinder uiBinder =
				GWT.create(CertificateRevocationViewUiBinder.class);
        // A Composite allows initWidget only once, so initView must not be repeated.
        initWidget(uiBinder.createAndBindUi(this));
	}
	
    @Override
	public void setPresenter(CertificateRevocationPresenter appPresenter) {
	}	

	@UiTemplate("CertificateRevocation.ui.xml")
	interface CertificateRevocationViewUiBinder extends
			UiBinder<Widget, CertificateRevocationView> {
	}
}
