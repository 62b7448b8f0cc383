/*
 * Declares marking a user's task done by UID and listing tasks, plus property access.
 */
package com.jaltatia.dawn.mailcalendar.interfaces;

import java.util.LinkedList;

public interface TasksIntegrationInterface extends MailCalendarSettingInterface{	
	
	boolean markTaskAsCompleted(String user, String UID) throws Exception;
	LinkedList getTasksList(String user) throws Exception;
}
