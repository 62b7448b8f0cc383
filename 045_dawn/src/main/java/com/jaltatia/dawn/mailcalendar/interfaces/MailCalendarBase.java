package com.jaltatia.dawn.mailcalendar.interfaces;

import org.apache.log4j.Logger;

/**
 * MailCalendarBase is abstract class for calendar and mail integration interfaces. 
 * It contains a reference to an instance of MailCalendarProperties.
 *
 */
public abstract class MailCalendarBase {
	
	/**
	 * A single named logger is shared by every subclass, so all integrations log under the same
	 * category.
	 */
	protected static final Logger 	LOG  	= Logger.getLogger("MailCalendarIntegration");
	
	/**
	 * Stays null until setMailCalendarProperties is called.
	 */
	private MailCalendarProperties 	properties;
	
	public void setMailCalendarProperties(MailCalendarProperties conf)
	{
		this.properties = conf;
	}

	public MailCalendarProperties getMailCalendarProperties()
	{
	    return properties;
	}
}
