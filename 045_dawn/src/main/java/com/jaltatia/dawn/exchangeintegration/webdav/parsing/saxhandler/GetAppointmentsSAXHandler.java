/*
 * Turns a WebDAV multistatus response into ExchangeAppointment objects while a SAX parser walks
 * it. A DAV status element whose text contains "200 OK" opens a new appointment, and the children
 * of the following DAV prop element fill it in through characters. The closing prop turns the
 * collected "to" text into a recipient array and stores the appointment. The flags readstatus,
 * isReadingAppointment and readAppointment carry this state between the three callbacks, and
 * getAppointments reads the result after parsing ends.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.parsing.saxhandler;

import com.jaltatia.dawn.exchangeintegration.webdav.Utils;
import com.jaltatia.dawn.mailcalendar.common.EventRaw;
import com.jaltatia.dawn.mailcalendar.common.ExchangeAppointment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class GetAppointmentsSAXHandler extends DefaultHandler
{
	/**
	 * Set by an opening DAV status element and cleared after its first text chunk, so only that
	 * chunk is checked for "200 OK".
	 */
	private boolean readstatus  = false;
	/**
	 * True from a "200 OK" status until the next closing DAV prop, while CurrentAppointment is
	 * being filled.
	 */
	private boolean readAppointment = false;
	private boolean isReadingAppointment = false;
	private List<ExchangeAppointment> AppointmentList = null;
	private ExchangeAppointment CurrentAppointment = null;
	private String currentReadingElement = null;
	/**
	 * Raw text of the "to" element, gathered across text chunks and parsed into addresses only
	 * when the prop closes.
	 */
	private String CurrentTo = null;
	public GetAppointmentsSAXHandler()
	{
		AppointmentList = new ArrayList<ExchangeAppointment>();
	}

	@Override 
	public void startElement(String uri, String name,  
			String qName, Attributes atts)  
	{
		// Checked before the prop test below, so the prop element itself is never recorded; only
		// its children become currentReadingElement.
		if (isReadingAppointment)
		{
			currentReadingElement = name;
		}
		if (uri.equals("DAV:"))
		{
			if (name.equals("status"))
			{
				readstatus = true;
			}
			if (name.equals("prop"))
			{
				isReadingAppointment = true;
			}
		}


	}
	

	@Override
	public void endElement(String uri, String name, String qName)  
	{      

		if (uri.equals("DAV:"))
		{
			if (name.equals("status"))
			{
				readstatus = false;
			}
			if (name.equals("prop"))
			{
				isReadingAppointment = false;
				currentReadingElement = null;
				if (readAppointment)
				{
					readAppointment = false;
					
					ArrayList<String> toList = null;
					// Each match keeps the whole quoted-name form, with the quotes and angle
					// brackets, not just the address; a bare address with no quoted display name
					// yields no entry.
					if (CurrentTo!=null && CurrentTo.length()>0)
					{
						toList = new ArrayList<String>();
						String emailregex = "(\\w+)@(\\w+\\.)(\\w+)(\\.\\w+)*";
				      String regex = "\"([^<>]+)\" <"+emailregex+">"; //in the format "Name" <address>
					  Pattern pattern = Pattern.compile(regex);
				      Matcher matcher = pattern.matcher(CurrentTo);
				      while (matcher.find())
				      {
						toList.add(matcher.group());
				      }
						
					}
					// An empty "to" still gives the appointment a zero-length recipient array
					// rather than null.
					if (toList == null)
					{
						toList = new ArrayList<String>();
					}
					String[] strarr = new String[toList.size()];
					toList.toArray(strarr);
					CurrentAppointment.setRecipientEmailAddresses(strarr);
					AppointmentList.add(CurrentAppointment);
				}
			}
		}
	}

	@Override 
	public void characters(char[] ch, int start, int length)  
	{
		if (readstatus)
		{

			StringBuffer buf = new StringBuffer(20);			
			for (int i = start; i < (start+length); i++)
			{
				buf.append(ch[i]);
			}
			if (buf.toString().indexOf("200 OK")>-1)
			{
				readAppointment = true;
				CurrentAppointment = new ExchangeAppointment();
				// Reset to empty so the concatenation in characters starts fresh for each
				// appointment.
				CurrentTo = "";
			}
			readstatus = false;
			return;
		}
		if (readAppointment)
		{
			if (!isReadingAppointment)
			{
				AssertionError err = new AssertionError();
				err.printStackTrace();
			}
			StringBuffer buf = new StringBuffer(40);			
			for (int i = start; i < (start+length); i++)
			{
				buf.append(ch[i]);
			}
			String temp = buf.toString();
			if (currentReadingElement.equals("subject"))
			{
				CurrentAppointment.setSubject(temp);
			}
			else if (currentReadingElement.equals("to"))
			{
				// The parser may split one element's text over several calls, so recipient text is
				// appended rather than replaced.
				CurrentTo  = CurrentTo + temp;
			}
			else if (currentReadingElement.equals("location"))
			{
				CurrentAppointment.setLocation(temp);
			}
			else if (currentReadingElement.equals("textdescription"))
			{
				CurrentAppointment.setBody(temp);
			}
			else if (currentReadingElement.equals("dtstart"))
			{
				try
				{
					CurrentAppointment.setStartTime(Utils.getCalendarFromUTCString(temp));
				} 
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
			else if (currentReadingElement.equals("dtend"))
			{
				try
				{
					CurrentAppointment.setEndTime(Utils.getCalendarFromUTCString(temp));
				} 
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
			else if (currentReadingElement.equals("IsRecurring"))
			{
				// check whether this item is one of the reoccurring items some where in the series
				if (temp.equals("1"))
				{
					CurrentAppointment.setRecurring(true);
							
				}
				else if (temp.equals("0"))
				{
					CurrentAppointment.setRecurring(false);
				}
				
			}
			else if (currentReadingElement.equals("RecurrenceID"))
			{
				CurrentAppointment.setRecurringID(temp);
				
			}
			else if (currentReadingElement.equals("UID"))
			{
				CurrentAppointment.setUid(temp);
				
			}
		}
	}
	/**
	 * Removes every recurring appointment from the stored list itself, so the filtering is
	 * permanent, then returns the rest in parse order as an EventRaw array.
	 */
	public EventRaw[] getAppointments()
	{
		//filter out recurring appointments
		Iterator<ExchangeAppointment> iter =  AppointmentList.iterator();
		while (iter.hasNext())
		{
			ExchangeAppointment element = iter.next();
			if (element.isRecurring())
			{
				iter.remove();
			}
		}
		return AppointmentList.toArray(new EventRaw[AppointmentList.size()]);
	}
}
