/*
 * A standalone test that repeats the Spring setup of ExchangeTest instead of inheriting it. It
 * then asks the mail bean for attachment information about one message URL. Because the class
 * extends TestCase, setUp runs through the JUnit 3 lifecycle before test. Exceptions from the call
 * are printed and swallowed, so only a setup failure makes the test fail.
 */
package com.jaltatia.dawn.exchangeintegration.testing;

import com.jaltatia.dawn.mailcalendar.interfaces.CalendarIntegrationInterface;
import com.jaltatia.dawn.mailcalendar.interfaces.ContactIntegrationInterface;
import com.jaltatia.dawn.mailcalendar.interfaces.MailIntegrationInterface;
import com.jaltatia.dawn.mailcalendar.interfaces.TasksIntegrationInterface;

import junit.framework.TestCase;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class GetAttachmentInfo extends TestCase {
	protected BeanFactory factory;

	protected MailIntegrationInterface mailIface = null;
	protected CalendarIntegrationInterface calIface = null;
	protected TasksIntegrationInterface taskIface = null;
	protected ContactIntegrationInterface contactIface = null;

	@Before
	protected void setUp() throws Exception {

		try {
			factory = new ClassPathXmlApplicationContext("/OfficeIntegration.xml");
		} catch (Exception e) {
			factory = new FileSystemXmlApplicationContext("OfficeIntegration.xml");
		}

		mailIface = (com.jaltatia.dawn.mailcalendar.interfaces.MailIntegrationInterface) factory.getBean("WebDavMailIntegration");
		calIface = (com.jaltatia.dawn.mailcalendar.interfaces.CalendarIntegrationInterface) factory.getBean("WebDavCalendarIntegration");
		taskIface = (com.jaltatia.dawn.mailcalendar.interfaces.TasksIntegrationInterface) factory.getBean("WebDavTaskIntegration");
		contactIface = (com.jaltatia.dawn.mailcalendar.interfaces.ContactIntegrationInterface) factory.getBean("WebDavContactIntegration");

	}
	
	@Test 
	public void test(){
						String url="http://mail.corp.example/Exchange/user2/Inbox/PLANNED%20Maintenance_xF8FF_Upgrade:%20CM%206.0.1%20load510.1%2B%20SP1%20Build%20%235%20(18742)%20Alpha%20IH%20system%20BRray.EML";
						// Percent-encode characters that are not allowed in the URL path
						url=url.replaceAll("\\|", "%7C");
						// replaceAll takes a regular expression, so bracket, brace, parenthesis
						// and pipe need a backslash escape. The characters ~, `, ; and , are
						// literal in a regex.
						url=url.replaceAll("\\]", "%5D");
						url=url.replaceAll("\\[", "%5B");
						url=url.replaceAll("\\{", "%7B");
						url=url.replaceAll("\\}", "%7D");
						// In the sample URL, the parentheses around 18742 become %28 and %29. The
						// existing %20, %2B and %23 sequences stay as they are, because % itself
						// is never replaced.
						url=url.replaceAll("\\(", "%28");
						url=url.replaceAll("\\)", "%29");
						// The four-backslash Java literal is a regex that matches one literal
						// backslash.
						url=url.replaceAll("\\\\", "%5C");
						url=url.replaceAll("~", "%7E");
						url=url.replaceAll("`", "%60");
						url=url.replaceAll(";", "%3B");
						url=url.replaceAll(",", "%2C");
			
		// The account is given as a bare user name, not an email address.
		String usename="user2";
		try {
			mailIface.getAttachmentInfo(url, usename);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
