/*
 * Fixed working-hours constants with a weekday check. isWorkingDay returns false only for
 * Calendar.SATURDAY or Calendar.SUNDAY, and true for every other int, including values outside 1
 * to 7.
 */
package com.jaltatia.dawn.exchangeintegration.webdav;

import java.util.Calendar;

public class WorkingTimeParams {
	
	public static final int START_WORKING_HOUR = 8;
	public static final int END_WORKING_HOUR = 18;
	public static final int[] NONE_WORKING_DAYS = {Calendar.SATURDAY, Calendar.SUNDAY}; 
	
	public static boolean isWorkingDay(int day) {
		for(int i = 0; i < NONE_WORKING_DAYS.length; i++)
			if(day == NONE_WORKING_DAYS[i])
				return false;	
		return true;
	}
}
