/*
 * Reads one free/busy value from a WebDAV response: the text of an fbdata element is parsed as an
 * integer, but only while the latest displayname text was exactly "All Attendees". Elements are
 * matched by local name in any namespace, and availbility keeps the last value read.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.parsing.saxhandler;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class GetCurrentPresenceSAXHandler extends DefaultHandler
{
	
	private boolean readdisplayname = false;
	private boolean readfbdata = false;
	private boolean canreadfbdata = false;
	private int availbility = -1;
	public GetCurrentPresenceSAXHandler()
	{
		
	}

	@Override 
	public void startElement(String uri, String name,  
			String qName, Attributes atts)  
	{
		if (name.equals("displayname"))
		{
			this.readdisplayname = true;
		}
		if (name.equals("fbdata"))
		{
			this.readfbdata = true;
		}
		
	}

	@Override
	public void endElement(String uri, String name, String qName)  
	{                              
		if (name.equals("displayname"))
		{
			this.readdisplayname = false;
		}
		if (name.equals("fbdata"))
		{
			this.readfbdata = false;
		}
		
	}

	@Override 
	public void characters(char[] ch, int start, int length)  
	{
		if (readdisplayname||readfbdata)
		{
			StringBuffer buf = new StringBuffer(length);			
			for (int i = start; i < (start+length); i++)
			{
				buf.append(ch[i]);
			}
			String tempstr = buf.toString();
			// only the free/busy data following the "All Attendees" entry is read
			if (this.readdisplayname)
			{
				// Any other display name turns reading off again, so fbdata for later attendees is
				// skipped.
				if (!tempstr.equals("All Attendees"))
				{
					this.canreadfbdata = false;
				}
				else
				{
					this.canreadfbdata = true;
				}
			}
			if (this.canreadfbdata)
			{
				if (this.readfbdata)
				{
					// Text that is not a plain integer makes parseInt throw NumberFormatException,
					// which is not caught here.
					availbility = Integer.parseInt(tempstr);
				}
			}
		}
		
	}
	/**
	 * Returns the free/busy value that was read, or -1 if none was read.
	 */
	public int getAvailbility()
	{
		return availbility;
	}

}
