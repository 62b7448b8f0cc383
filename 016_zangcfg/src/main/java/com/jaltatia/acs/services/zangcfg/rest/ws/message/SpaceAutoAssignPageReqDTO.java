/*
 * Holds the single flag a client sends when it requests the auto-assign page. Jackson reads it
 * from the JSON property is_del_users_removed through the creator constructor, and it stays
 * read-only afterwards.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class SpaceAutoAssignPageReqDTO {
	
	private final boolean isdelusers;

	@JsonCreator
	public SpaceAutoAssignPageReqDTO(@JsonProperty("is_del_users_removed") boolean isdelusers) {
		super();
		this.isdelusers = isdelusers;
	}
     
	public boolean isIsdelusers() {
		return isdelusers;
	}

	@Override
	public String toString() {
		return "SpaceAutoAssignPageReqDTO [isdelusers=" + isdelusers + "]";
	}
	
}
