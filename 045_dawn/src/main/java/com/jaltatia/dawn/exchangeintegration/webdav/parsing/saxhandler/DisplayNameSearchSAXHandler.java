/*
 * SAX callbacks that capture the text of a DAV:displayname element: startElement opens a buffer,
 * characters fills it, and endElement stores the name once. getDisplayName is read after parsing
 * ends. The stored name is never reset, so each response needs a new handler, or the old name
 * comes back.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.parsing.saxhandler;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the DAV:displayname of the first item of a SEARCH or PROPFIND multistatus response.
 * getDisplayName stays null when the response lists no item.
 */
public class DisplayNameSearchSAXHandler extends DefaultHandler
{
	/**
	 * Matching uses the namespace URI and the local name, so the parser must report namespaces;
	 * the element prefix does not matter.
	 */
	private static final String DAV_NS = "DAV:";

	private boolean readdisplayname = false;
	private StringBuilder current = null;
	private String displayName = null;

	public DisplayNameSearchSAXHandler()
	{

	}

	@Override
	public void startElement(String uri, String name,
			String qName, Attributes atts)
	{
		// Only the first item counts; later displaynames are ignored.
		if (displayName == null && DAV_NS.equals(uri) && name.equals("displayname"))
		{
			this.readdisplayname = true;
			this.current = new StringBuilder();
		}
	}

	@Override
	public void endElement(String uri, String name, String qName)
	{
		if (this.readdisplayname && DAV_NS.equals(uri) && name.equals("displayname"))
		{
			this.readdisplayname = false;
			// An empty element is not a name.
			if (current.length() > 0)
			{
				// The name is kept untrimmed. An empty first displayname leaves the field null, so
				// the next item's name is taken instead.
				this.displayName = current.toString();
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// The parser may hand one text value over in several pieces.
		if (readdisplayname)
		{
			current.append(ch, start, length);
		}
	}

	public String getDisplayName()
	{
		return displayName;
	}
}
