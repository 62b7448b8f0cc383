/*
 * Turns a DOM response into DailyCallTask objects. parse reads each child of the document's first
 * node as one task, applies the tag values it finds through populateValueToDailyCallTaskObject,
 * then calls parseSubject and appends the task. getResult hands back the same LinkedList, which
 * keeps growing across parse calls.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.parsing.domhandler;

import com.jaltatia.dawn.exchangeintegration.webdav.Utils;
import com.jaltatia.dawn.mailcalendar.common.DailyCallTask;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class GetDailyCallTasksDOMHandler implements DOMHandler {
	private String[] nodenames = {"DisplayName", "Subject", "LastModifyTime",
			"Body", "Status", "PercentComplete", "ContactNames", "EntryID", "Complete"};
	private LinkedList<DailyCallTask> tasks = new LinkedList<DailyCallTask>();

	/** Use the response to generate the tasks linked list.
	 * @param doc
	 */
	public void parse(Document doc) {
		NodeList responseList;
		String val;
		Node node = doc.getFirstChild();
		responseList = node.getChildNodes();
		for (int i = 0; i < responseList.getLength(); i++) {
			Element el = (Element)responseList.item(i);
			DailyCallTask newtask = new DailyCallTask(null);
			for (int j = 0; j < nodenames.length; j++) {
				val = getTagValue(el, nodenames[j]);
				if (val != null) {
					populateValueToDailyCallTaskObject(newtask, nodenames[j], val);
				}
			}
			// Called after the tag loop so that it runs on the fully populated task, with Subject
			// already set.
			newtask.parseSubject();
			tasks.add(newtask);
		}
	}


	/** Populate value to Daily call task object. */
	private void populateValueToDailyCallTaskObject(DailyCallTask newtask, String
			tagName, String tagValue) {
		if(tagName.equals("LastModifyTime")){
			try {
				newtask.setModifyTime(Utils.getCalendarFromUTCString(tagValue));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (tagName.equals("DisplayName")) {
			newtask.setExchangeDisplayName(tagValue);
		} else if (tagName.equals("Subject")) {
			newtask.setSubject(tagValue);
		} else if (tagName.equals("Body")) {
			String email = null;
			String emailregex = "(\\w+)@(\\w+\\.)(\\w+)(\\.\\w+)*";
			Pattern pattern = Pattern.compile(emailregex);
			Matcher matcher = pattern.matcher(tagValue);
			while (matcher.find()) {
				email = matcher.group();
			}
			if (email != null) {
			    int pos = email.indexOf("mailto:");
			    if (pos > -1) {
			    	email = email.substring("mailto:".length());
			    }
			}
			newtask.setEmailAddress(email);
		} else if (tagName.equals("Complete")) {
			// Only 1 sets completed; any other value leaves it unchanged.
			if(tagValue.equals("1"))
				newtask.setCompleted(true);
		} else if (tagName.equals("EntryID")) {
			newtask.setEntryID(Utils.getOutLookEntryID(tagValue));
		}
	}


	private String getTagValue(Element el, String name) {
		String result = null;
		Element element = (Element)el.getElementsByTagName(name).item(0);
		if (element != null) {
			Node node = element.getFirstChild();
			if (node != null ) {
				result = ((Text)element.getFirstChild()).getData();
			}
		}
		return result;

	}


	@Override
	/** Retrieves the tasks. */
	public Object getResult() {
		// The live list is returned, not a copy.
		return tasks;
	}
}
