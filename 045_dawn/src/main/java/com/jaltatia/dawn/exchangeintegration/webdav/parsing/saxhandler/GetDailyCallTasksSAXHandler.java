/*
 * Collects DailyCallTask objects from a WebDAV multistatus response as a SAX parser runs. A DAV
 * status containing "200 OK" creates a task, the children of the following DAV prop set its
 * subject, modify time, completion, entry id, display name and e-mail address, and the closing
 * prop calls parseSubject before queuing the task. Tasks stay in document order in dailyCallList.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.parsing.saxhandler;

import com.jaltatia.dawn.exchangeintegration.webdav.Utils;
import com.jaltatia.dawn.mailcalendar.common.DailyCallTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class GetDailyCallTasksSAXHandler extends DefaultHandler
{
	private boolean readstatus  = false;
	private boolean readTask = false;
	private boolean isReadingTask = false;
	private LinkedList<DailyCallTask> dailyCallList = null;
	private DailyCallTask currentTask = null;
	private String currentReadingElement = null;
	public GetDailyCallTasksSAXHandler()
	{
		dailyCallList = new LinkedList<DailyCallTask>();
	}

	@Override 
	public void startElement(String uri, String name,  
			String qName, Attributes atts)  
	{
		if (isReadingTask)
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
				isReadingTask = true;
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
			// Clears element tracking first; the block below then finishes the task only if a "200
			// OK" status opened one.
			if (name.equals("prop"))
			{
				isReadingTask = false;
				currentReadingElement = null;
			}
			if (name.equals("prop") && this.readTask)
			{
				readTask = false;
				// parseSubject runs only here, after all text of the prop has been read, so it
				// sees the final subject.
				currentTask.parseSubject();
				dailyCallList.add(currentTask);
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
				readTask = true;
				currentTask = new DailyCallTask(null);
			}
			readstatus = false;
			return;
		}
		if (readTask)
		{
			if (!isReadingTask)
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
				currentTask.setSubject(temp);
			}
			else if (currentReadingElement.equals("getlastmodified"))
			{
				// Expects a UTC timestamp with milliseconds and a trailing Z.
				SimpleDateFormat ISO8601UTC = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );
				ISO8601UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
				Calendar cal = null; 
				try
				{
					// The calendar is created before parsing, so a timestamp that fails to parse
					// leaves the modify time at the moment of parsing rather than null.
					cal = Calendar.getInstance();
					cal.setTime(ISO8601UTC.parse(temp));
				} 
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				
				
				currentTask.setModifyTime(cal);
				
				
				
				
			}
			else if (currentReadingElement.equals("Complete"))
			{
				// Only "1" marks the task complete; any other text leaves the flag unchanged.
				if (temp.equals("1"))
				{
					currentTask.setCompleted(true);
				}
				
				
			}
			else if (currentReadingElement.equals("EntryID"))
			{
				currentTask.setEntryID(Utils.getOutLookEntryID(temp));
				
			}
			else if (currentReadingElement.equals("displayname"))
			{
				currentTask.setExchangeDisplayName(temp);
				
			}
			else if (currentReadingElement.equals("Body"))
			{
				// get the email address from the body
				String email = null;
				String emailregex = "(\\w+)@(\\w+\\.)(\\w+)(\\.\\w+)*";
				 
				Pattern pattern = Pattern.compile(emailregex);
				Matcher matcher = pattern.matcher(temp);
				// When the body holds several address-like strings the last match wins; with none
				// the address is set to null.
				while (matcher.find())
					{
						email = matcher.group();
					}
					
				if (email != null && email.indexOf("mailto:")>-1)
				{
					
				}
				currentTask.setEmailAddress(email);
				
			}
		}
	}
	/**
	 * Returns the live list, not a copy.
	 */
	public LinkedList getDailyCallList()
	{
		return dailyCallList;
	}
	
}
