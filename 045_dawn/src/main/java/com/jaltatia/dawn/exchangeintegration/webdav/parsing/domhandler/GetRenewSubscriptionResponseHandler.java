/*
 * Reports whether a subscription renewal succeeded by scanning each response's a:status for 200
 * OK; getResult gives that answer as a Boolean.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.parsing.domhandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class GetRenewSubscriptionResponseHandler implements DOMHandler {
	/**
	 * Starts false and can only move to true, so a single successful response makes the whole
	 * result true, even across parse calls.
	 */
	private Boolean result = new Boolean(false);

	public void parse(Document doc) {
		NodeList responseList;
		String val;
		Node node = doc.getFirstChild();
		responseList = node.getChildNodes();
		for (int i = 0; i < responseList.getLength(); i++) {
			Element el = (Element)responseList.item(i);
			// Responses without a status tag are skipped.
			if ((val = getTagValue(el, "a:status")) != null) {
				// "HTTP/1.1 200 OK" -> contains 200 and OK
				if (val != null && val.contains("200 OK"))
					result = new Boolean(true);
			}
		}
	}


	private String getTagValue(Element el, String name) {
		String result = null;
		Element element = (Element)el.getElementsByTagName(name).item(0);
		if (element != null) {
			Node node = element.getFirstChild();
			if (node != null) {
				result = ((Text)element.getFirstChild()).getData();
			}
		}
		return result;
	}


	@Override
	public Object getResult() {
		return result;
	}

}
