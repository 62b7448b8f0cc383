package com.jaltatia.dawn.mailcalendar.common;

import com.jaltatia.dawn.mailcalendar.exception.InvalidTimeIntervalException;

import java.io.Serializable;
import java.util.Date;

/**
 * A object do some operations on two dates.
 * 
 *  
 */
public class TimeInterval implements Comparable<TimeInterval>,
		Serializable {

	private static final long serialVersionUID = 3126134378695105320L;

	private Date start = null;

	private Date end = null;

	protected static final String newLine = System.getProperty("line.separator");
	
	/**
	 * Constructor
	 * 
	 * @param start
	 *            the start date, must be before the end date
	 * @param end
	 *            the ending date
	 * 
	 * @throws IllegalArgumentException
	 */
	public TimeInterval(Date start, Date end)
			throws IllegalArgumentException {
		super();

		// Zero-length intervals are rejected, so start must be strictly before end. Null arguments
		// throw NullPointerException here.
		if (start.getTime() >= end.getTime()) {
			System.out.println("IllegalArgument! start is " + start.toString()
					+ " end is " + end.toString());
			throw new IllegalArgumentException();
		}
		this.start = start;
		this.end = end;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("TimeInterval start: " + start.toString() + newLine);
		buf.append("TimeInterval end: " + end.toString());
		return buf.toString();
	}

	/**
	 * @param start
	 *            the start to set
	 * @throws IllegalArgumentException
	 */
	public void setStart(Date start) {
		// Only a start after end is rejected, so a start equal to end is accepted here.
		if (start.after(end)) {
			throw new IllegalArgumentException();
		}
		this.start = start;
	}

	/**
	 * @param end
	 *            the end to set
	 * @throws IllegalArgumentException
	 */
	public void setEnd(Date end) {
		if (end.before(start)) {
			throw new IllegalArgumentException();
		}
		this.end = end;
	}

	/**
	 * @return the start
	 */
	public Date getStart() {
		return start;
	}

	/**
	 * @return the end
	 */
	public Date getEnd() {
		return end;
	}

	public int getIntervalInMinutes() {
		// Milliseconds to minutes, truncated by the int cast: 90,500 ms is 1.508 minutes, returned
		// as 1.
		return (int) ((end.getTime() - start.getTime()) * 0.001 / 60);
	}

	/**
	 * check if two time periods are overlap.
	 * 
	 * @param interval
	 * @return true, overlap ( includes included)<br>
	 *         false , no overlap
	 */
	public boolean isOverlap(TimeInterval interval) {
		// Not overlapping means the other interval lies wholly at or after end, or wholly at or
		// before start. With this at [10,20], [20,30] and [5,10] do not overlap; [15,25] does.
		boolean result = ((interval.start.getTime() >= end.getTime()) && (interval.end
				.getTime() > end.getTime()))
				|| ((interval.start.getTime() < start.getTime()) && (interval.end
						.getTime() <= start.getTime()));
		result = !result;
		return result;
	}

	public boolean isIncluded(TimeInterval interval) {
		// Bounds are inclusive, so an interval includes an equal one.
		return (start.getTime() <= interval.start.getTime() ? true
				: false)
				&& (end.getTime() >= interval.end.getTime() ? true : false);
	}

	/**
	 * compare the start time of period
	 * 
	 * @param interval
	 * @return true,after<br>
	 *         false, before
	 */
	public boolean isHappenAfter(TimeInterval interval) {
		return (start.getTime() > interval.start.getTime() ? true : false);
	}

	/**
	 * Return a new Time Interval object, which is excluding all the periods in
	 * the param interval from this operation.
	 * 
	 * @param interval
	 * @return the left interval. null: if no time left.
	 */
	public TimeInterval subtract(TimeInterval interval) {
		TimeInterval result = null;
		if (interval == null || !this.isOverlap(interval)) {
			throw new IllegalArgumentException();
		}

		// if this interval is fall into param interval, result is null.
		if (!interval.isIncluded(this)) {
			if (!interval.isHappenAfter(this)) {
				result = new TimeInterval(interval.end, end);
			} else {
				// if this interval starts before, create
				// a new
				// interval
				result = new TimeInterval(start, interval.start);
			}
		}
		return result;
	}

	/**
	 * Return a collection of TimeInterval that are not included in the param
	 * interval.
	 * 
	 * @param interval
	 * @return an array of two slots; a slot is null where no time is left
	 */
	public TimeInterval[] excluded(TimeInterval interval)
			throws InvalidTimeIntervalException, IllegalArgumentException {
		TimeInterval[] intervals = new TimeInterval[2];
		if (interval == null || !this.isIncluded(interval)) {
			throw new IllegalArgumentException();
		}
		// The constructor throws for an empty piece, and the catches leave that slot empty. i
		// advances only when the leading piece exists, so a lone piece lands in slot 0. With this
		// at [10,20], [12,15] gives [10,12],[15,20], and [10,15] gives [15,20],null.
		int i = 0;
		try {
			intervals[i] = new TimeInterval(start, interval.start);
			i++;
		} catch (Exception e) {
		}

		try {
			intervals[i] = new TimeInterval(interval.end, end);
		} catch (Exception e) {
		}
		return intervals;
	}

	/**
	 * Orders by start only, so intervals sharing a start compare as 0 whatever their ends.
	 */
	@Override
	public int compareTo(TimeInterval o) {
		return this.getStart().compareTo(o.getStart());
	}
}
