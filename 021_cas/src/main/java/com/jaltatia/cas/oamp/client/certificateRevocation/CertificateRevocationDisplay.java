/*
 * Contract that lets the revocation presenter attach itself and build the view.
 */
package com.jaltatia.cas.oamp.client.certificateRevocation;

public interface CertificateRevocationDisplay {
	public void setPresenter(CertificateRevocationPresenter appPresenter);
	public void initView();
}
