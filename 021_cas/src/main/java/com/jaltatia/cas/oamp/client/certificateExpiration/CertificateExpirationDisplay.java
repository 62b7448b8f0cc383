/*
 * Contract that lets the expiration presenter attach itself and build the view.
 */
package com.jaltatia.cas.oamp.client.certificateExpiration;

public interface CertificateExpirationDisplay {
	public void setPresenter(CertificateExpirationPresenter appPresenter);
	public void initView();
}
