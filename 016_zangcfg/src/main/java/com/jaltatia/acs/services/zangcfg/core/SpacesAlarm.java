/*
 * Turns a failed call to the Spaces server into an alarm, a stored connection status and a
 * CEException, and undoes this when the server can be reached again. raiseAlarm marks the company
 * OFFLINE, then raises exactly one of three alarms and clears the other two. It picks the alarm by
 * the exception text first and by its HTTP status second. clearAlarm clears whichever alarms are
 * raised and marks the company ONLINE. Both methods write through the ZangConfigDAO taken from
 * SpacesCfgServiceContext when the object is built.
 */
package com.jaltatia.acs.services.zangcfg.core;

import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.acs.datalayer.dao.ZangConfigDAO;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.enums.SpacesStatus;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;

import javax.ws.rs.core.Response;

/**
 * SpacesAlarm class allows users to raise/clear alarms related to Spaces,
 * additionally it allows users to create CE exceptions from the original exception.
 * 
 * This class does not provide an extension point to create any custom SpacesException
 */

public class SpacesAlarm {

	/**
	 * Logger for the Spaces alarms
	 */
	private static final Logger LOGGER = LoggerManager.getLogger(SpacesAlarm.class.getName());

	private final Alarm invalidCertsAlarm = new Alarm(EventCodes.SPACES_INVALID_CERTS_ALARM_RAISE,
			EventCodes.SPACES_INVALID_CERTS_ALARM_CLEAR);
	
	private final Alarm hostUnreachable = new Alarm(EventCodes.SPACES_NOT_REACHABLE_ALARM_RAISE,
			EventCodes.SPACES_NOT_REACHABLE_ALARM_CLEAR);
	
	private final Alarm connectionIssue = new Alarm(EventCodes.SPACES_NOT_CONNECTED_ALARM_RAISE,
			EventCodes.SPACES_NOT_CONNECTED_ALARM_CLEAR);
	
	
	/**
	 * Fetched each time a SpacesAlarm is created, which forces the shared context and its Spring
	 * beans to load if they have not loaded yet.
	 */
	private ZangConfigDAO spacesStore = SpacesCfgServiceContext.getZangConfigDAO();
	
	public SpacesAlarm() {
		
	}


	public Alarm getInvalidCertsAlarm() {
		return invalidCertsAlarm;
	}


	public Alarm getHostUnreachable() {
		return hostUnreachable;
	}


	public Alarm getConnectionIssue() {
		return connectionIssue;
	}
	
	/**
	 * Catches the original ServerCommunicationException from Spaces Server and raises relevant alarms 
	 * depending upon the exception type and returns a CEException with relevant error CE_...
	 * 
	 * @param sce
	 * @return CEException
	 */
	public CEException raiseAlarm(ServerCommunicationException sce, String companyId, String spacesAPI){
		
		LOGGER.logBuilderError("from ", spacesAPI, " in SpacesAlarm. raiseAlarm : ", sce.getMessage());
		String statusMessage;
		// Keeps the message from the phrase "failed on" onward, the whole message if that phrase
		// is absent, or the cause's message when the exception has none; for example, "POST to
		// server failed on read timeout" becomes "failed on read timeout".
		statusMessage = sce.getMessage() != null ?(sce.getMessage().contains("failed on") ? 
				 sce.getMessage().substring(sce.getMessage().indexOf("failed on")) : sce.getMessage()) : sce.getCause().getMessage();
		
		// A failure to store the status is only logged, so the alarm and the exception below are
		// still produced.
		try {
			spacesStore.setSpacesConnectionStatus(companyId, SpacesStatus.OFFLINE,statusMessage);
		} catch (CEException e) {
			LOGGER.logBuilderError("Exception while setting Space Status :", e.getMessage(),e);
		}
		
		// The message checks run before the status check, so a 401 or handshake message wins even
		// when the status is 500.
		if(sce.getMessage() != null && sce.getMessage().contains("Remote host closed connection during handshake")){
			hostUnreachable.raise(sce, "Raising alram due to Spaces unreachble or invalid host address");
			invalidCertsAlarm.clear("Clearing invalid certificates alarm");
			connectionIssue.clear("Clearing generic connection alarm");
			return new CEException(Error_CE.ERROR_CE_6000012,sce.getMessage() , sce);					
		}
		
		else if(sce.getMessage() != null && sce.getMessage().contains("HTTP authentication error, status 401")){
			invalidCertsAlarm.raise(sce, "Raising alram due to invalid certificates or invalid API key and secret");
			hostUnreachable.clear("Clearing host unreachable alarm");
			connectionIssue.clear("Clearing generic connection alarm");
			return new CEException(Error_CE.ERROR_CE_6000013,sce.getMessage() , sce);		
		}
		else if(sce.getStatus()!=null && sce.getStatus().equals(Response.Status.INTERNAL_SERVER_ERROR)){
			connectionIssue.raise(sce, "Generic connection issue with spaces");
			hostUnreachable.clear("Clearing host unreachable alarm");
			invalidCertsAlarm.clear("Clearing invalid certificates alarm");
			return new CEException(Error_CE.ERROR_CE_6000004, sce.getMessage(), sce);
		}
		else{
			connectionIssue.raise(sce, "Generic connection issue with spaces");
			hostUnreachable.clear("Clearing host unreachable alarm");
			invalidCertsAlarm.clear("Clearing invalid certificates alarm");
			return new CEException(Error_CE.ERROR_CE_6000001, sce.getMessage(), sce);
		}
	}
	
	/**
	 * Clears all the alarms raised for Spaces
	 */
	public void clearAlarm(String companyID,String spacesAPI){
		LOGGER.logBuilderFinest("From ", spacesAPI," Clearing alarms for Spaces Company :" , companyID);
		// Clears only the alarms that are raised, whereas raiseAlarm clears the other two without
		// checking.
		if(hostUnreachable.isAlarmRaised()){
			hostUnreachable.clear("Clearing host unreachable alarm");
		}
		if(invalidCertsAlarm.isAlarmRaised()){
			invalidCertsAlarm.clear("Clearing invalid certificates alarm");
		}
		if(connectionIssue.isAlarmRaised()){
			connectionIssue.clear("Clearing generic connection alarm");
		}
		
		try {
			// Sets ONLINE even when no alarm was raised, and a failure to store the status is only
			// logged.
			spacesStore.setSpacesConnectionStatus(companyID, SpacesStatus.ONLINE,"CONNECTED");
		}  catch (CEException e) {
			LOGGER.logBuilderError("Exception while setting Space Status :", e.getMessage(),e);
		}
		
	}
}
