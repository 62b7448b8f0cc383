/*
 * Creates parsers: getDefaultXMLParser returns a new DOMParser and getSAXParser a new SAXParser,
 * one per call.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.parsing;

public class XMLParserFactory {
	public static XMLParser getDefaultXMLParser() {
		return new DOMParser();
	}
	
	public static XMLParser getSAXParser() {
		return new SAXParser();
	}
}
