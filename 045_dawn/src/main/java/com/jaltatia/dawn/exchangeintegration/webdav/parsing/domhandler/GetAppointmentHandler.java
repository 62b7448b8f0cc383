/*
 * Turns a DOM response into appointment objects. parse treats each child of the document's first
 * node as one response, looks up every tag in nodenames with getTagValue, and hands each value it
 * finds to fillAppointmentObject, which converts it and sets it on a new ExchangeAppointment. The
 * appointments list is never cleared, so repeated parse calls append to it, and getResult returns
 * everything gathered so far as an EventRaw array.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.parsing.domhandler;

import com.jaltatia.dawn.exchangeintegration.webdav.Utils;
import com.jaltatia.dawn.mailcalendar.common.EventRaw;
import com.jaltatia.dawn.mailcalendar.common.ExchangeAppointment;
import com.jaltatia.dawn.mailcalendar.common.MailAppTaskItem;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class GetAppointmentHandler implements DOMHandler {
	/**
	 * Each name is matched on its full qualified tag name, prefix included, so a:href needs that
	 * prefix and the others must have none.
	 */
	private String[] nodenames = {"Importance", "LastModifyTime", "DisplayName",
			"Subject", "AllDayEvent", "To", "IsRecurring", "RecurrenceID", "EntryID",
			"UID", "Duration", "Body", "AppointmentStartTime", "HasAttachment",
			"a:href", "AppointmentEndTime", "From", "Location", "CreationDate", "MeetingStatus",
			"Cc"};
	private ArrayList<EventRaw> appointments = new ArrayList<EventRaw>();

	public void parse(Document doc) {
		NodeList responseList;
		String val;
		Node node = doc.getFirstChild();
		responseList = node.getChildNodes();
		for (int i = 0; i < responseList.getLength(); i++) {
			// Every child of the root must be an element node, since it is cast without a check.
			Element el = (Element)responseList.item(i);
			ExchangeAppointment newAppointment = new ExchangeAppointment();
			for (int j = 0; j < nodenames.length; j++) {
				val = getTagValue(el, nodenames[j]);
				if (val != null) {
					fillAppointmentObject(newAppointment, nodenames[j], val);
				}
			}
			// Added even when no tag was found, so each response yields exactly one appointment.
			appointments.add(newAppointment);
		}
	}


	@Override
	/** Retrieves the result. */
	public Object getResult() {
		if (appointments != null) {
			// Sized to the list so toArray fills it in place; an empty list gives a zero-length
			// array.
			EventRaw[] appointmentArr = new EventRaw[appointments.size()];
			return appointments.toArray(appointmentArr);
		}
		return null;
	}
	
	/**
	 * Each branch converts the text for one tag; a ParseException on a date is printed, that field
	 * stays unset, and the remaining tags are still applied.
	 */
	private void fillAppointmentObject(ExchangeAppointment newAppointment, String
			tagName, String tagValue) {
		if(tagName.equals("LastModifyTime")){
			try {
				// LastModifyTime is stored as a Timestamp built from the parsed calendar's
				// milliseconds, while the other dates keep the Calendar itself.
				newAppointment.setLastModifiedTime(new Timestamp(Utils.getCalendarFromUTCString(tagValue).getTimeInMillis()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (tagName.equals("CreationDate")) {
			try {
				newAppointment.setCreationTime(Utils.getCalendarFromUTCString(tagValue));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (tagName.equals("Importance")) {
			// Only 0 and 2 are mapped, to low and high; any other value, such as 1, leaves the
			// importance as it was.
			if("0".equals(tagValue))
				newAppointment.setImportance(MailAppTaskItem.Importance.low);
			else if("2".equals(tagValue))
				newAppointment.setImportance(MailAppTaskItem.Importance.high);
		} else if (tagName.equals("AllDayEvent")) {
			// Anything other than the exact string 1 sets false.
			if("1".equals(tagValue))
				newAppointment.setAlldayEvent(true);
			else
				newAppointment.setAlldayEvent(false);
		} else if (tagName.equals("Subject")) {
			newAppointment.setSubject(tagValue);
		} else if (tagName.equals("To")) {
			String[] to = Utils.getEMailAddressMatch(tagValue);
			newAppointment.setRecipientEmailAddresses(to);
		} else if(tagName.equals("IsRecurring")) {
			if("1".equals(tagValue))
				newAppointment.setRecurring(true);
			else
				newAppointment.setRecurring(false);
		} else if (tagName.equals("EntryID")) {
			newAppointment.setEventUID(Utils.getOutLookEntryID(tagValue));
		} else if (tagName.equals("Body")) {
			newAppointment.setBody(tagValue);
		} else if (tagName.equals("HasAttachment")) {
			// Any value other than 0 counts as having attachments; 0 leaves the flag untouched
			// instead of setting it to false.
			if(!"0".equals(tagValue))
				newAppointment.setHasAttachment(true);
		} else if (tagName.equals("a:href")) {
			newAppointment.setUrl(tagValue);
		} else if (tagName.equals("AppointmentStartTime")) {
			try {
				newAppointment.setStartTime(Utils.getCalendarFromUTCString(tagValue));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (tagName.equals("AppointmentEndTime")) {
			try {
				newAppointment.setEndTime(Utils.getCalendarFromUTCString(tagValue));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (tagName.equals("From")) {
			newAppointment.setOrganizerEmailAddress(tagValue);
		} else if (tagName.equals("Location")) {
			newAppointment.setLocation(tagValue);
		} else if (tagName.equals("RecurrenceID")) {
			newAppointment.setRecurringID(tagValue);
		} else if (tagName.equals("UID")) {
			newAppointment.setUid(tagValue);
		} else if (tagName.equals("MeetingStatus")) {
			newAppointment.setStatus(Utils.getAppointmentStatus(tagValue));
		} else if (tagName.equals("Cc")) {
			String optional[] = Utils.getEMailAddressMatch(tagValue);
			newAppointment.setOptionalRecipients(optional);
		}
	}
	
	private String getTagValue(Element el, String name) {
		String result = null;
		// getElementsByTagName searches all descendants, so the first match anywhere inside the
		// response is used.
		Element element = (Element)el.getElementsByTagName(name).item(0);
		if (element != null) {
			Node node = element.getFirstChild();
			if (node != null ) {
				// Only the first child's text is returned, and that child is cast to Text; an
				// element with no children gives null.
				result = ((Text)element.getFirstChild()).getData();
			}
		}
		return result;

	}
}
