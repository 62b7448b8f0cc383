/*
 * Static helpers that turn a PPM response string into a DOM Document and then read it.
 * convertStringtoDom parses with namespaces off and DOCTYPEs refused, getNode runs an XPath
 * expression on the result, and getNodeTextValue pulls the text of the first matching descendant.
 * A parse failure comes back as null after a log entry, so callers must check for null before
 * passing the Document on. getNode lets XPathExpressionException propagate to the caller.
 */
package com.jaltatia.acs.ppm.utils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * DOM helpers for the PPM SOAP responses. Documents are parsed without namespaces, so XPath
 * expressions and tag names use the plain element names (ContactInfo, item, ...).
 */
public final class DomParserUtils {

	private static final Logger LOGGER = LoggerManager.getLogger(DomParserUtils.class.getName());

	/**
	 * Private, so this holder of static methods is never instantiated.
	 */
	private DomParserUtils() {
	}

	/**
	 * Parses an XML string; returns null (and logs) when it is not well-formed XML.
	 */
	public static Document convertStringtoDom(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			// Turns on secure processing, refuses any DOCTYPE and stops entity expansion. A
			// response that contains a DOCTYPE declaration therefore makes parse throw
			// SAXException, which the catch turns into null.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			LOGGER.logBuilderError("Could not parse the PPM response: ", e.getMessage());
			return null;
		}
	}

	/**
	 * Evaluates the XPath expression on the node (a Document or a Node) and returns the result of
	 * the requested type (XPathConstants.NODESET, NODE, STRING ...).
	 */
	public static Object getNode(String expression, Object node, QName returnType) throws XPathExpressionException {
		// A fresh XPath is created on every call, so no XPath object is shared between concurrent
		// callers.
		XPath xPath = XPathFactory.newInstance().newXPath();
		return xPath.evaluate(expression, node, returnType);
	}

	/**
	 * Text of the first descendant element with this tag name, or null when there is none.
	 */
	public static String getNodeTextValue(Element element, String tagName) {
		if (element == null || tagName == null) {
			return null;
		}
		// Searches all descendants in document order, not only direct children, so with element a
		// and tag c in <a><b><c>x</c></b><c>y</c></a> the nested c comes first and "x" is
		// returned.
		NodeList nodes = element.getElementsByTagName(tagName);
		if (nodes.getLength() == 0) {
			return null;
		}
		// getTextContent joins the text of every descendant, so an element that has child elements
		// yields their concatenated text.
		return nodes.item(0).getTextContent();
	}
}
