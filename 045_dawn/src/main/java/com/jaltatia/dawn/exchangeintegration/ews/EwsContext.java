/*
 * Loads the Spring context from OfficeIntegration.xml on the classpath once, when the interface is
 * first used, and exposes its beans as shared constants. Interface fields are implicitly public
 * static final, so every user gets the same instances, and a missing bean or bad config fails
 * class initialization.
 */
package com.jaltatia.dawn.exchangeintegration.ews;

import com.jaltatia.dawn.mailcalendar.interfaces.CalendarIntegrationInterface;
import com.jaltatia.dawn.mailcalendar.interfaces.ContactIntegrationInterface;
import com.jaltatia.dawn.mailcalendar.interfaces.MailIntegrationInterface;
import com.jaltatia.dawn.mailcalendar.interfaces.TasksIntegrationInterface;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public interface EwsContext {
	final BeanFactory factory = new
			ClassPathXmlApplicationContext("OfficeIntegration.xml");
	final EwsExchangeIntegration ewsIface = (EwsExchangeIntegration) factory.getBean("ewsExchangeIntegration");

	/**
	 * The calendar, mail, task and contact interfaces are looked up under WebDav-prefixed bean
	 * names, separately from the ewsExchangeIntegration bean.
	 */
	final CalendarIntegrationInterface calIface = (CalendarIntegrationInterface) factory.getBean("WebDavCalendarIntegration");
	final MailIntegrationInterface mailIface = (MailIntegrationInterface) factory.getBean("WebDavMailIntegration");
	final TasksIntegrationInterface taskIface = (TasksIntegrationInterface) factory.getBean("WebDavTaskIntegration");
	final ContactIntegrationInterface contactIface = (ContactIntegrationInterface) factory.getBean("WebDavContactIntegration");
}
