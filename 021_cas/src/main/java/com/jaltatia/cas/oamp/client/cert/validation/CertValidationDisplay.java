/*
 * Contract the presenter uses to bind, build, and read or write the disabled flag.
 */
package com.jaltatia.cas.oamp.client.cert.validation;

public interface CertValidationDisplay {
	public void initView();
	public void setPresenter(CertValidationPresenter presenter);
	public void setCertValidationDisabled(boolean state);
	public boolean isCertValidationDisabled();
}
