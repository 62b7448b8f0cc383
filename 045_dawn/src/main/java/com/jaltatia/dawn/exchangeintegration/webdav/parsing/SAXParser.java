/*
 * Parses an XML stream with the Xerces SAX reader, turning off external entity resolution and
 * sending events to the DefaultHandler stored by setContentHandler, which must be called before
 * parse.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.parsing;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class SAXParser implements XMLParser {
	private DefaultHandler handler = null;
	protected static final String DEFAULT_PARSER_NAME =
	    "org.apache.xerces.parsers.SAXParser";

	public void parse(InputStream src) throws SAXException, IOException {
		// A new reader is created on each call, so no reader state carries over from one parse to
		// the next.
		XMLReader xr = XMLReaderFactory.createXMLReader(DEFAULT_PARSER_NAME);
		// Do not resolve external entities from the response
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		xr.setContentHandler(handler);
		xr.parse(new InputSource(src));
	}

	public void setContentHandler(Object handler) {
		// Objects that are not DefaultHandler instances are ignored, so the earlier handler, or
		// null, stays in place.
		if (handler instanceof DefaultHandler) {
			this.handler = (DefaultHandler)handler;
		}
	}

	/**
	 * Always returns null.
	 */
	public Object getResult() {
		return null;
	}
}
