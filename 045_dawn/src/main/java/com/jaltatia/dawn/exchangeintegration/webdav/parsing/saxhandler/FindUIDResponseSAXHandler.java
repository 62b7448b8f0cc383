/*
 * SAX callbacks that collect the text of the first non-blank urn:schemas:calendar:uid element,
 * buffering it between startElement and endElement and publishing it through getUid after parsing.
 * Once set, the uid is never reset, so each response needs a new handler.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.parsing.saxhandler;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads urn:schemas:calendar:uid from the PROPFIND response for a newly written calendar item.
 * getUid stays null when the property is missing or empty, as it is for a property whose propstat
 * reports 404.
 */
public class FindUIDResponseSAXHandler extends DefaultHandler
{
	private static final String CALENDAR_NS = "urn:schemas:calendar:";

	private boolean readuid = false;
	private StringBuilder current = null;
	private String uid = null;

	public FindUIDResponseSAXHandler()
	{

	}

	@Override
	public void startElement(String uri, String name,
			String qName, Attributes atts)
	{
		if (uid == null && CALENDAR_NS.equals(uri) && name.equals("uid"))
		{
			this.readuid = true;
			this.current = new StringBuilder();
		}
	}

	@Override
	public void endElement(String uri, String name, String qName)
	{
		if (this.readuid && CALENDAR_NS.equals(uri) && name.equals("uid"))
		{
			this.readuid = false;
			// The value is trimmed, so a uid made only of whitespace counts as missing and a later
			// uid element may still be read.
			String value = current.toString().trim();
			if (value.length() > 0)
			{
				this.uid = value;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		if (readuid)
		{
			current.append(ch, start, length);
		}
	}

	public String getUid()
	{
		return uid;
	}
}
