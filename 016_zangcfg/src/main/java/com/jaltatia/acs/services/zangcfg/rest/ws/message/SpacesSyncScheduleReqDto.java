/*
 * Carries a sync schedule request as three strings (a date text, an interval and a unit), read
 * from the JSON keys sync_date_string, sync_interval and sync_unit. No parsing or checking happens
 * here, so any text, null included, is stored as sent. equals and hashCode both cover all three
 * fields.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SpacesSyncScheduleReqDto implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@JsonProperty("sync_date_string")
    private String syncDateString;
    
	@JsonProperty("sync_interval")
    private String syncInterval;
    
	@JsonProperty("sync_unit")
    private String syncUnit;

	public String getSyncDateString() {
		return syncDateString;
	}

	public void setSyncDateString(String syncDateString) {
		this.syncDateString = syncDateString;
	}

	public String getSyncInterval() {
		return syncInterval;
	}

	public void setSyncInterval(String syncInterval) {
		this.syncInterval = syncInterval;
	}

	public String getSyncUnit() {
		return syncUnit;
	}

	public void setSyncUnit(String syncUnit) {
		this.syncUnit = syncUnit;
	}
	
	@Override
    public int hashCode() {
        // With all three fields null the running result goes 31, then 961, then 29791. A non-null
        // field adds its String hash at its step before the next multiply by 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((syncDateString == null) ? 0 : syncDateString.hashCode());
        result = prime * result + ((syncInterval == null) ? 0 : syncInterval.hashCode());
        result = prime * result + ((syncUnit == null) ? 0 : syncUnit.hashCode());
        return result;
    }
	
	@Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to
        // this class.
        if (getClass() != obj.getClass())
            return false;
        SpacesSyncScheduleReqDto other = (SpacesSyncScheduleReqDto) obj;
        if (syncDateString == null) {
            if (other.syncDateString != null)
                return false;
        } else if (!syncDateString.equals(other.syncDateString))
            return false;
        if (syncInterval == null) {
        	if (other.syncInterval != null)
        		return false;
        } else if (!(syncInterval.equals(other.syncInterval)))
        	return false;
        if (syncUnit == null) {
        	if (other.syncUnit != null)
        		return false;
        } else if (!(syncUnit.equals(other.syncUnit)))
        	return false;
        return true;
    }

	@Override
	public String toString() {
		// Prints syncInterval under the label syncIntervalHours, so search log output for that
		// label rather than the field name.
		return "SpacesSyncScheduleReqDto [syncDateString=" + syncDateString + ", syncIntervalHours=" + syncInterval
				+ ", syncUnit=" + syncUnit + "]";
	}

	
   
   
}
