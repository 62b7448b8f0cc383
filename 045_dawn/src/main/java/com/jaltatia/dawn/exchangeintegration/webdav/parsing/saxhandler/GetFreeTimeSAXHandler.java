/*
 * Computes free time slots for a WebDAV calendar query. While parsing, each DAV prop after a "200
 * OK" status that supplied both dtstart and dtend is stored as a busy TimeInterval. getFreeTime
 * then builds one available interval from now plus offsetMins, rounded up to minimumInterval,
 * until the end working hour of the next working day. It adds the off-hours block from
 * addWorkingHours as busy and cuts every busy interval out with breakUpTime. breakUpTime empties
 * the busy list, so one getFreeTime call uses up the parsed data.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.parsing.saxhandler;

import com.jaltatia.dawn.exchangeintegration.webdav.WorkingTimeParams;
import com.jaltatia.dawn.mailcalendar.common.TimeInterval;
import com.jaltatia.dawn.mailcalendar.exception.InvalidTimeIntervalException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class GetFreeTimeSAXHandler extends DefaultHandler
{
	/**
	 * Minutes added to the current time before the free period starts.
	 */
	private int offsetMins = 0;
	/**
	 * Slot size in minutes used to round the start up; it is a divisor, so it must be non-zero.
	 */
	private int minimumInterval = 0;
	private  boolean readstatus  = false;
	private boolean readappointment = false;
	private boolean isReadingAppointment = false;
	/**
	 * Busy intervals, created lazily, so it stays null until an event or the off-hours block is
	 * added.
	 */
	private LinkedList<TimeInterval> timeinterval = null;
	private String currentTimeStart = null;
	private String currentTimeEnd = null;
	
	private String currentReadingElement = null;
	public GetFreeTimeSAXHandler(int offsetMins, int minimumInterval)
	{
		this.offsetMins = offsetMins;
		this.minimumInterval = minimumInterval;
	}

	@Override 
	public void startElement(String uri, String name,  
			String qName, Attributes atts)  
	{
		if (uri.equals("DAV:"))
		{
			if (name.equals("status"))
			{
				readstatus = true;
			}
		}
		// DAV displayname is tracked here too, but only calendar-namespace elements reset the
		// tracking in endElement.
		if (uri.equals("urn:schemas:calendar:")||(uri.equals("DAV:") && name.equals("displayname")))
		{
			this.isReadingAppointment = true;
			currentReadingElement = name;
		}

	}

	@Override
	public void endElement(String uri, String name, String qName)  
	{     
		if (uri.equals("urn:schemas:calendar:"))
		{
			this.isReadingAppointment = false;
			currentReadingElement = null;
			
		}
		if (uri.equals("DAV:"))
		{
			if (name.equals("status"))
			{
				readstatus = false;
			}
			if (name.equals("prop") && this.readappointment == true)
			{
				// finish reading a calendar event
				this.readappointment = false;
				// setup the start and end time
				if (this.currentTimeStart!=null && this.currentTimeEnd!=null)
				{
					if (timeinterval ==null)
					{
						timeinterval = new LinkedList<TimeInterval>();
					}
					SimpleDateFormat ISO8601UTC = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );
					ISO8601UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
					try
					{
						System.out.println("currentTimeStart is "+currentTimeStart);
						System.out.println("currentTimeEnd is "+currentTimeEnd);
						
						Date startdate = ISO8601UTC.parse(currentTimeStart);
						Date enddate =   ISO8601UTC.parse(currentTimeEnd);
						
						
						if (timeinterval == null)
						{
							timeinterval = new LinkedList<TimeInterval>();
						}
						timeinterval.add(new TimeInterval(startdate, enddate));
					} 
					catch (ParseException e)
					{
						e.printStackTrace();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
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
				// Clearing the times keeps values from a previous event from leaking into one that
				// lacks dtstart or dtend.
				readappointment = true;
				currentTimeStart = null;
				currentTimeEnd = null;
			}
			readstatus = false;
			return;
		}
		if (readappointment)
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
			if (currentReadingElement.equals("dtstart"))
			{
				currentTimeStart = temp;
			}
			else if(currentReadingElement.equals("dtend"))
			{
				currentTimeEnd = temp;
			}
		}
	}
	public LinkedList<TimeInterval> getFreeTime()
	{
		LinkedList<TimeInterval> avaliableTime = null;
		// start from the current time plus the offset, rounded up to the minimum interval
		Calendar currentTime = Calendar.getInstance();
		currentTime.add(Calendar.MINUTE, getOffsetMins());
		int startMinute = currentTime.get(Calendar.MINUTE);
		// With minimumInterval 15, minute 37 gives 30, which is below 37, so it becomes 45 and 8
		// minutes are added; minute 30 is already aligned and left alone. Seconds are not changed.
		int newStartMinute = (startMinute/minimumInterval)*minimumInterval;
		if (newStartMinute<startMinute)
		{
			newStartMinute = newStartMinute +minimumInterval;
			currentTime.add(Calendar.MINUTE, newStartMinute - startMinute);
		}
		Calendar leaveTime =  Calendar.getInstance();
		// end at 18:00 on the next working day
		setTheNextWorkingDay(leaveTime);
		// Only the hour is set, so the end keeps the current minutes and seconds.
		leaveTime.set(Calendar.HOUR_OF_DAY, WorkingTimeParams.END_WORKING_HOUR);
		// add the working hours
		this.addWorkingHours();
		// When the rounded start is already past the end, no interval is built and null is
		// returned.
		if (currentTime.getTime().getTime()<leaveTime.getTime().getTime())
		{
			avaliableTime = new LinkedList<TimeInterval>();
			avaliableTime.add(new TimeInterval(currentTime.getTime(),leaveTime.getTime() ));
			if (timeinterval != null)
			{
				try
				{
					// By this point addWorkingHours has added its block unless it failed, so this
					// nearly always runs.
					breakUpTime(avaliableTime, timeinterval);
				} catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				} catch (InvalidTimeIntervalException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return avaliableTime;
	}
	/**
	 * The busy block runs from today's end working hour to the start working hour of the next
	 * working day; minutes and seconds are zeroed once and carried along as the same calendar is
	 * moved.
	 */
	private void addWorkingHours()
	{
		// mark the time from 18:00 today until 08:00 on the next working day as occupied
		try
		{
			Calendar currentTime = Calendar.getInstance();
			
			currentTime.set(Calendar.HOUR_OF_DAY, WorkingTimeParams.END_WORKING_HOUR);
			currentTime.set(Calendar.MINUTE, 0);
			currentTime.set(Calendar.SECOND, 0);
			Date startdate = currentTime.getTime();
			setTheNextWorkingDay(currentTime);
			currentTime.set(Calendar.HOUR_OF_DAY, WorkingTimeParams.START_WORKING_HOUR);
			Date enddate = currentTime.getTime();
			if (timeinterval == null)
			{
				timeinterval = new LinkedList<TimeInterval>();
			}
			timeinterval.add(new TimeInterval(startdate, enddate));
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Always advances at least one day, so a working day moves on to the next day that
	 * WorkingTimeParams.isWorkingDay accepts.
	 */
	private void setTheNextWorkingDay(Calendar time)
	{
		do 
		{
			time.add(Calendar.DAY_OF_WEEK, 1);
			if (WorkingTimeParams.isWorkingDay(time.get(Calendar.DAY_OF_WEEK)))
			{
				break;
			}
		}while (true);
	}
	
	/**
	 * Takes the first busy interval, rewrites each available interval it touches, then removes it
	 * and recurses, so recursion depth equals the number of busy intervals and the list ends
	 * empty.
	 */
	private void breakUpTime(LinkedList<TimeInterval> avaliabletime, LinkedList occupiedTimeinterval) throws IllegalArgumentException,InvalidTimeIntervalException
	{
		if (!occupiedTimeinterval.isEmpty())
		{
			TimeInterval currentinterval = (TimeInterval)occupiedTimeinterval.getFirst();
			System.out.println("Current interval is ..");
			System.out.println(currentinterval.toString());
		
			for (int i = 0; i < avaliabletime.size(); i++)
			{
				TimeInterval currentAvaliableInterval = avaliabletime.get(i);
				System.out.println("Current avaliable interval is ..");
				System.out.println(currentAvaliableInterval.toString());
				// A busy interval inside an available one is replaced in place by the non-null
				// pieces from excluded, and the index then moves past them.
				if (currentAvaliableInterval.isIncluded(currentinterval))
				{
					TimeInterval[] breakedInterval = currentAvaliableInterval.excluded(currentinterval);
					if (breakedInterval != null)
					{
						avaliabletime.remove(i);
						int j = 0;
						for (j = 0; j < breakedInterval.length; j++)
						{
							if (breakedInterval[j] !=null)
							{
								System.out.println("Breaking Interval to ..");
								System.out.println(breakedInterval[j].toString());
								avaliabletime.add(i + j, breakedInterval[j]);
							}
							
						}
						i = i + j - 1;
							
					}
				}
				else if (currentAvaliableInterval.isOverlap(currentinterval))
				{
					// On partial overlap the available interval is replaced by what subtract
					// leaves, or removed with the index stepped back when nothing is left.
					TimeInterval subtractedInterval = currentAvaliableInterval.subtract(currentinterval);
					if (subtractedInterval !=null)
					{
						avaliabletime.remove(i);
						avaliabletime.add(i, subtractedInterval);
					}
					else
					{
						avaliabletime.remove(i);
						i--;
					}
					
				}
			}
			// go to the next occupied interval
			occupiedTimeinterval.removeFirst();
			breakUpTime(avaliabletime, occupiedTimeinterval);
			
		}
	}
	public int getOffsetMins()
	{
		return offsetMins;
	}
}
