package com.jaltatia.cas.oamp.client.logging;

import com.jaltatia.cas.common.LogScheduleSettings;
import com.jaltatia.cas.common.LoggerConstants;
import com.jaltatia.cas.common.LoggerInfo;
import com.jaltatia.cas.oamp.common.dto.LogRetentionSettings;
import com.jaltatia.cas.oamp.common.dto.NodeStatusDto;
import com.google.gwt.event.dom.client.ChangeEvent;

import java.util.List;

/**
 * This interface is used in 'Display' role defined in pure MVP design.
 */
public interface LogMgmtDisplay {

	/**
	 * Sets up the view to display the log levels
	 * @param bundleName Specifies which bundle will be displayed
	 * @param newLevel log level set for the displayed name.
	 * @param defaultLevel default log level
	 */
	public void setLogDisplay(LoggerConstants.BundleName bundleName,
			LoggerConstants.LogLevel newLevel,  LoggerConstants.LogLevel defaultLevel);
 
	/**
	 * Builds the widgets of the view. Call it after setPresenter so that handlers reaching the
	 * presenter have one to call.
	 */
	public void initView();

	/**
	 * sets a presenter to the view 
	 * 
	 * @param presenter the presenter class to set
	 */
	public void setPresenter(LogMgmtPresenter presenter);
	
	/**
	 * Gets the currently displayed log name
	 * @return the name of the displayed log
	 */
	public LoggerConstants.BundleName getLogName();

	/**
	 * Gets the log level currently selected by user
	 * @return the logLevel selected in the view
	 */	
	public LoggerConstants.LogLevel getDisplayedLogLevel();

	/**
	 * Sets the data of the schedule log levels table
	 * @param loggers the data to be set in the table.
	 */
	public void setScheduleLogLevelsTableData(List<LoggerInfo> loggers);

	/**
	 * Sets the nodes/hosts data in the view
	 * @param nodes the data to be set in the table.
	 */
	public void setNodes(List<NodeStatusDto> nodes);

	/**
	 * Displays information about the log collection
	 * @param info Text information about the log collection which needs to be displayed
	 */
	public void logsCollected(String info);

	/**
	 * Gets the current log retention settings
	 * @return current log settings
	 */
	public LogRetentionSettings getLogRetention();
	
	/**
	 * Sets the log retention in the view
	 * @param logRetention the log retention settings
	 */
	public void setLogRetention(LogRetentionSettings logRetention);
	
	/**
	 * Used to validate log retention before the values are set on the server side
	 * @return true if the field is valid, false if invalid
	 */
	public boolean isValidRetention();

	/**
	 *  Single enum type used to keep the durations.
	 */
	public enum DurationUnit {MINUTES, HOURS, DAYS, WEEKS};
	
	/**
	 * Handles a GWT ChangeEvent from the duration controls. getDurationIntervalMinutes reports the
	 * interval in minutes, whichever DurationUnit is chosen.
	 */
	public void onDurationValueChange(ChangeEvent event);

	/**
	 * Gets the duration interval from the view
	 * @return duration interval
	 */
	public int getDurationIntervalMinutes();
	
	/**
	 * Sets the duration interval in the view
	 * @param durationIntervalMinutes minutes to be set
	 */
	public void setDurationIntervalMinutes(int durationIntervalMinutes);

	/**
	 * Takes a primitive long, but getSpecifiedStartTime returns a boxed Long. Readers should check
	 * isLogSchedulingStartTimeSet or test for null before unboxing.
	 */
	public void setSpecifiedStartTime(long specifiedStartTime);

	/**
	 * Gets a specified start time
	 * @return a specified start time
	 */
	public Long getSpecifiedStartTime();

	/**
	 * Fills the schedule log levels data in a view 
	 * @param logScheduleSettings
	 */
	public void setLogScheduleSettings(LogScheduleSettings logScheduleSettings);

	/**
	 * Gets the data which is able to be scheduled
	 * @return data which can be scheduled
	 */
	public List<LoggerInfo> getScheduledLogBundles();

	/**
	 * Checks if any specified start time is set
	 * @return true if a specified start time is set
	 */
	public boolean isLogSchedulingStartTimeSet();

	/**
	 * Checks if calculated duration is set in the view
	 * @return true if is still set, false if is empty
	 */
	public boolean isLogDurationSet();

	/**
	 * Check if schedule date is valid 
	 * @param time schedule date
	 * @return true if is valid false othrwise
	 */
	public boolean isValidScheduleDate(long time);

	/**
	 * Sets the information text under schedule log levels controls
	 * about actual log level of all modules
	 * @param str the text to set
	 */
	public void setScheduleNote(String str);

}
