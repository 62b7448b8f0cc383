/*
 * Lets each per-source tracker report its current PersonSearchStateEnum value.
 */
package com.jaltatia.acs.services.directory.mapper;

public interface State {
	public PersonSearchStateEnum getState();
}
