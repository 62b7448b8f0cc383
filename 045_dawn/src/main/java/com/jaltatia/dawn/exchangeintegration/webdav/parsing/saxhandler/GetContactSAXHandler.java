/*
 * Builds Contact objects from a WebDAV multistatus response during SAX parsing. A DAV status whose
 * text contains "200 OK" creates a new contact, text inside elements of the contacts or Office
 * namespaces sets its fields, and the closing DAV prop appends it to contactlist. The current
 * field is tracked by namespace, not by being inside prop.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.parsing.saxhandler;

import com.jaltatia.dawn.mailcalendar.common.Contact;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class GetContactSAXHandler extends DefaultHandler
{
	private boolean readstatus  = false;
	private boolean readcontact = false;
	private boolean isReadingContact = false;
	private List<Contact> contactlist = null;
	private Contact currentContact = null;
	private String currentReadingElement = null;
	public GetContactSAXHandler()
	{
		contactlist = new ArrayList<Contact>();
	}

	@Override 
	public void startElement(String uri, String name,  
			String qName, Attributes atts)  
	{
		if (uri.equals("DAV:"))
		{
			if (name.equals("status"))
			{
				readstatus = true;
			}
		}
		// Any element in these two namespaces becomes the current field; closing one clears it
		// again in endElement.
		if (uri.equals("urn:schemas:contacts:") || uri.equals("urn:schemas-microsoft-com:office:office"))
		{
			isReadingContact = true;
			currentReadingElement = name;
		}

	}

	@Override
	public void endElement(String uri, String name, String qName)  
	{              

		if (uri.equals("urn:schemas:contacts:")||uri.equals("urn:schemas-microsoft-com:office:office"))
		{
			isReadingContact = false;
			currentReadingElement = null;
		}
		if (uri.equals("DAV:"))
		{
			if (name.equals("status"))
			{
				readstatus = false;
			}
			if (name.equals("prop") && this.readcontact)
			{
				readcontact = false;
				contactlist.add(currentContact);
			}

		}
	}

	@Override 
	public void characters(char[] ch, int start, int length)  
	{
		String tempstr = null;
		if (readstatus)
		{

			StringBuffer buf = new StringBuffer(20);			
			for (int i = start; i < (start+length); i++)
			{
				buf.append(ch[i]);
			}
			if (buf.toString().indexOf("200 OK")>-1)
			{
				readcontact = true;
				currentContact = new Contact();
			}
			readstatus = false;
			return;
		}
		if (readcontact)
		{
			if (!isReadingContact)
			{
				AssertionError err = new AssertionError();
				err.printStackTrace();
			}
			StringBuffer buf = new StringBuffer(40);			
			for (int i = start; i < (start+length); i++)
			{
				buf.append(ch[i]);
			}
			
			String temp = buf.toString();
			if (currentReadingElement.equals("cn"))
			{
				// there can be 2 name formats: one is "First Last (address)", another is "Last, First"
				String[] temparr = null;
				// For "Last, First (x)" the split gives "Last" and " First (x)"; cutting at "("
				// leaves " First ", spaces kept, as the first name and "Last" as the last name.
				if (temp.indexOf(",")>-1)
				{
					temparr = temp.split(",");
					int pos = temparr[1].indexOf("(");
					if (pos>-1)
					{
						temparr[1] = temparr[1].substring(0, pos);
					}
				}
				else
				{
					// For "First Last" the two tokens are swapped so index 0 holds the last name;
					// with "A B C" the last name becomes B and C is dropped, and a single word
					// sets no name.
					temparr = temp.split(" ");
					if (temparr.length>1)
					{
						String first = temparr[0];
						temparr[0] = temparr[1];
						temparr[1] = first;
					}
				}
				
				if (temparr.length>1)
				{
					currentContact.setFirstName(temparr[1]);
					currentContact.setLastName(temparr[0]);
				}
			}
			else if (currentReadingElement.equals("telephoneNumber"))
			{
				this.currentContact.setBizPhone(temp);
			}
			else if (currentReadingElement.equals("homePhone"))
			{
				this.currentContact.setHomePhone(temp);
			}
			else if (currentReadingElement.equals("mobile"))
			{
				this.currentContact.setMobilePhone(temp);
			}
			else if (currentReadingElement.equals("o"))
			{
				this.currentContact.setCompanyName(temp);
			}
			else if (currentReadingElement.equals("namesuffix"))
			{
				this.currentContact.setSuffix(temp);
			}
			else if (currentReadingElement.equals("Category"))
			{
				
			}
			
		}
	}
	/**
	 * Returns the live list that parsing appends to, not a copy.
	 */
	public List getContactlist()
	{
		return contactlist;
	}
	/**
	 * Replaces the list that contacts parsed afterwards are added to.
	 */
	public void setContactlist(List<Contact> contactlist)
	{
		this.contactlist = contactlist;
	}
}
