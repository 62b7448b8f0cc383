package com.jaltatia.cas.oamp.client.logging.anonymization;

/**
 * Display role for the log anonymization dialog, driven by LogsAnonPresenter.
 */
public interface LogsAnonDisplay {

	public void initView();

	/**
	 * sets a presenter to the view 
	 * 
	 * @param presenter the presenter class to set
	 */
	public void setPresenter(LogsAnonPresenter presenter);
}
