/*
 * Declares a one-method command contract that acts on a message map, a contact, and a file
 * location.
 */
package com.jaltatia.acs.services.directory.core.handler;

import com.jaltatia.acs.messages.DirectoryContact;

import java.util.List;
import java.util.Map;

/**
 * Command Interface
 * 
 *
 */
public interface Command {
	/**
	 * Returns nothing, so any result has to come through side effects.
	 */
	public void execute(Map<String,List<String>> messageMap, DirectoryContact rulesContact,
			String filePath,String fileName);
}
