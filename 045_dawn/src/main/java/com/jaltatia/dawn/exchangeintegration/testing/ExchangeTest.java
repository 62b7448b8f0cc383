/*
 * Base class for the Exchange integration tests. setUp builds a Spring context from
 * OfficeIntegration.xml and pulls four service beans into protected fields for subclasses. The
 * fields stay null until setUp has run, so a subclass that overrides setUp must call super.setUp()
 * first. JUnit calls setUp before every test method, so each test builds a new context.
 */
package com.jaltatia.dawn.exchangeintegration.testing;

import com.jaltatia.dawn.mailcalendar.interfaces.CalendarIntegrationInterface;
import com.jaltatia.dawn.mailcalendar.interfaces.ContactIntegrationInterface;
import com.jaltatia.dawn.mailcalendar.interfaces.MailIntegrationInterface;
import com.jaltatia.dawn.mailcalendar.interfaces.TasksIntegrationInterface;

import junit.framework.TestCase;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class ExchangeTest extends TestCase{
	protected  BeanFactory factory;	
	
	protected MailIntegrationInterface mailIface=null;
	protected CalendarIntegrationInterface calIface=null;
	protected TasksIntegrationInterface taskIface=null;
	protected ContactIntegrationInterface contactIface=null;
	
	
	protected void setUp() throws Exception {
		
		// Load the configuration from the classpath, falling back to the working directory
    	try {
			// Any exception while loading from the classpath root triggers a second attempt
			// relative to the working directory. A failure in that second attempt propagates out
			// of setUp.
			factory=new ClassPathXmlApplicationContext("/OfficeIntegration.xml");
		} catch (Exception e) {
			factory=new FileSystemXmlApplicationContext("OfficeIntegration.xml");
		}
					
        // Each bean name must be defined in the XML, and each bean must implement the interface it
        // is cast to, or setUp throws.
        mailIface = (com.jaltatia.dawn.mailcalendar.interfaces.MailIntegrationInterface) factory.getBean("WebDavMailIntegration");
        calIface = (com.jaltatia.dawn.mailcalendar.interfaces.CalendarIntegrationInterface) factory.getBean("WebDavCalendarIntegration");
        taskIface = (com.jaltatia.dawn.mailcalendar.interfaces.TasksIntegrationInterface) factory.getBean("WebDavTaskIntegration");
        contactIface = (com.jaltatia.dawn.mailcalendar.interfaces.ContactIntegrationInterface) factory.getBean("WebDavContactIntegration");

	}
	

}
