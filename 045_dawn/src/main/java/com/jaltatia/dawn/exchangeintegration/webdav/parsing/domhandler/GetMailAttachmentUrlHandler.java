/*
 * Builds one AttachmentFile per child of the document's first node, copying a URL, file name, file
 * type and file size from four tags when they are present. getResult returns the live list, which
 * keeps growing across parse calls.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.parsing.domhandler;

import com.jaltatia.dawn.mailcalendar.common.AttachmentFile;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class GetMailAttachmentUrlHandler implements DOMHandler {
	private ArrayList<AttachmentFile> attachments = new ArrayList<AttachmentFile>();

	@Override
	/** Use the response to generate the attachments array. */
	public void parse(Document doc) {
		NodeList responseList;
		String val;
		Node node = doc.getFirstChild();
		responseList = node.getChildNodes();
		for (int i = 0; i < responseList.getLength(); i++) {
			Element el = (Element)responseList.item(i);
			AttachmentFile newattachment = new AttachmentFile();
			// Each tag is optional; a missing or empty one leaves that field unset.
			if ((val = getTagValue(el, "a:href")) != null) {
				newattachment.setUrl(val);
			}
			if ((val = getTagValue(el, "e:attachmentfilename")) != null) {
				newattachment.setFilename(val);
			}
			if ((val = getTagValue(el, "d:x3703001e")) != null) {
				newattachment.setFiletype(val);
			}
			if ((val = getTagValue(el, "d:x0e200003")) != null) {
				// Integer.valueOf throws NumberFormatException on non-numeric text, which ends
				// parse and keeps only the attachments added before that point.
				newattachment.setFilesize(Integer.valueOf(val));
			}
			attachments.add(newattachment);
		}
	}


	private String getTagValue(Element el, String name) {
		String result = null;
		// Matched on the full prefixed tag name against any descendant, and the first hit is used.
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
	/** Retrieves the attachments array. */
	public Object getResult() {
		return attachments;
	}

}
