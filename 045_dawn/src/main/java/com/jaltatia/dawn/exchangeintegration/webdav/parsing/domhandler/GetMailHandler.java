/*
 * Turns a DOM response into EmailRaw objects. parse reads each child of the document's first node
 * as one message, looks up every name in nodenames with getTagValue, and passes each value it
 * finds to populateValueToMailObject, which converts it and sets the matching field. The mail list
 * is never cleared, so repeated parse calls append to it, and getResult copies everything gathered
 * into an EmailRaw array.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.parsing.domhandler;

import com.jaltatia.dawn.exchangeintegration.webdav.Utils;
import com.jaltatia.dawn.mailcalendar.common.EmailRaw;
import com.jaltatia.dawn.mailcalendar.common.MailAppTaskItem;

import java.text.ParseException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class GetMailHandler implements DOMHandler {
	/**
	 * Names are matched against the full qualified tag name, so a:href must carry that prefix
	 * while the others must have none.
	 */
	private String[] nodenames = {"LastModifyTime", "CreationDate",
			"DAVID", "EntryID", "IsRead", "Importance", "HasAttachment",
			"Action", "To", "Cc", "Subject", "From", "ActionDate", "Body",
			"OutlookFlagStatus", "ThreadID", "ReplyTo", "SentDate",
			"Keywords", "InReplyTo", "MessageId", "ThreadTopic", "References",
			"a:href"};
	private ArrayList<EmailRaw> mail = new ArrayList<EmailRaw>();

	@Override
	/** Use the DOM document to generate the mail array. */
	public void parse(Document doc) {
		NodeList responseList;
		String val;
		Node node = doc.getFirstChild();
		responseList = node.getChildNodes();
		for (int i = 0; i < responseList.getLength(); i++) {
			// Each child must be an element node, because it is cast without a check.
			Element el = (Element)responseList.item(i);
			EmailRaw newmail = new EmailRaw();
			for (int j = 0; j < nodenames.length; j++) {
				val = getTagValue(el, nodenames[j]);
				if (val != null) {
					populateValueToMailObject(newmail, nodenames[j], val);
				}
			}
			// Added even if no tag matched, giving one EmailRaw per response.
			mail.add(newmail);
		}
	}


	/** Populate value to Mail object. */
	private void populateValueToMailObject(EmailRaw newmail, String
			tagName, String tagValue) {
		// A date tag that fails to parse prints its stack trace and leaves that field unset; the
		// remaining tags are still applied.
		if(tagName.equals("LastModifyTime")){
			try {
				newmail.setLastModifyTime(Utils.getCalendarFromUTCString(tagValue));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (tagName.equals("CreationDate")) {
			try {
				newmail.setCreationdate(Utils.getCalendarFromUTCString(tagValue));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (tagName.equals("EntryID")) {
			newmail.setEntryID(Utils.getOutLookEntryID(tagValue));
		} else if (tagName.equals("DAVID")) {
			newmail.setUniqueMailID(tagValue);
		} else if (tagName.equals("IsRead")) {
			// Only 1 marks the message read; anything else leaves the default.
			if("1".equals(tagValue))
				newmail.setRead(true);
		} else if (tagName.equals("Importance")) {
			// 0 maps to low and 2 maps to high; any other value keeps the default importance.
			if("0".equals(tagValue))
				newmail.setImportance(MailAppTaskItem.Importance.low);
			else if("2".equals(tagValue))
				newmail.setImportance(MailAppTaskItem.Importance.high);
		} else if (tagName.equals("HasAttachment")) {
			// Any value except 0 sets the flag, for example 1 or 2.
			if(!"0".equals(tagValue))
				newmail.setHasAttachment(true);
		} else if (tagName.equals("Action")) {
			// Only these two codes are mapped; any other Action value sets nothing.
			if("261".equals(tagValue))
				newmail.setAction(EmailRaw.Action.reply);
			else if("262".equals(tagValue))
				newmail.setAction(EmailRaw.Action.forward);
		} else if (tagName.equals("To")) {
			// Both To and Cc are split into address arrays by Utils.getEMailAddressMatch, while
			// From is kept as raw text.
			newmail.setTo(Utils.getEMailAddressMatch(tagValue));
		} else if (tagName.equals("Cc")) {
			newmail.setCc(Utils.getEMailAddressMatch(tagValue));
		} else if (tagName.equals("Subject")) {
			newmail.setSubject(tagValue);
		} else if (tagName.equals("From")) {
			newmail.setFrom(tagValue);
		} else if (tagName.equals("ActionDate")) {
			try {
				newmail.setActionDate(Utils.getCalendarFromUTCString(tagValue));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (tagName.equals("Body")) {
			newmail.setBody(tagValue);
		} else if (tagName.equals("OutlookFlagStatus")) {
			// 1 maps to complete and 2 maps to flagOn; any other status leaves the flag unset.
			if(tagValue.equals("1"))
				newmail.setFlagStatus(EmailRaw.FlagStatus.complete);
			else if (tagValue.equals("2"))
				newmail.setFlagStatus(EmailRaw.FlagStatus.flagOn);
		} else if (tagName.equals("ThreadID")) {
			newmail.setThreadId(tagValue);
		} else if (tagName.equals("ReplyTo")) {
			// EmailRaw has no Reply-To field; the To recipients are not replaced by these addresses.
		} else if (tagName.equals("SentDate")) {
			try {
				newmail.setSentTime(Utils.getCalendarFromUTCString(tagValue));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (tagName.equals("Keywords")) {
			newmail.setKeywords(tagValue);
		} else if (tagName.equals("InReplyTo")) {
			newmail.setInReplyTo(tagValue);
		} else if (tagName.equals("MessageId")) {
			newmail.setMessageId(tagValue);
		} else if (tagName.equals("ThreadTopic")) {
			newmail.setThreadTopic(tagValue);
		} else if (tagName.equals("References")) {
			newmail.setReferences(tagValue);
		} else if (tagName.equals("a:href")) {
			newmail.setUrl(tagValue);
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
	/** Retrieves the mail array. */
	public Object getResult() {
		if (mail != null) {
			EmailRaw[] mailarr = new EmailRaw[mail.size()];
			// The array is sized to the list so that toArray fills and returns it; with no
			// messages the result is an empty array.
			return mail.toArray(mailarr);
		}
		return  null;
	}


}
