/*
 * Holds the completion state of one contact search that fans out to directory, SMGR and local
 * searches, and of the mapping stage that follows each of them. Search tasks and mappers call the
 * update and set methods as they finish. A poller reads isSearchCompleted and isMapperCompleted,
 * which combine the flags. Directory progress is counted by removing ids from two lists, one for
 * searches and one for mappers, each copied at construction from the configured contact-search
 * directories.
 */
package com.jaltatia.cas.directory.searchmanager;

import com.jaltatia.cas.common.dto.ErrorInfo;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.ArrayList;
import java.util.List;

public class SearchStateTracker
{
	private boolean directorySearchCompleted = false;
	private boolean smgrSearchCompleted = false;
	/**
	 * Starts true, so isSearchCompleted waits only on the directory and SMGR searches unless a
	 * caller sets this to false.
	 */
	private boolean localContactSearchCompleted = true;
	/**
	 * Each list is its own copy, so removals never touch the provider's list or the other list.
	 * List.remove drops only the first match, so an id listed twice needs two updates, and an
	 * unknown id changes nothing.
	 */
	private final List<String> dirList = new ArrayList<>(
			DirectoryInfraProvider.getInstance().getContactSearchDirectoryList());
	private final List<String> dirListMapperRemained = new ArrayList<>(
			DirectoryInfraProvider.getInstance().getContactSearchDirectoryList());
	private static final Logger LOGGER = LoggerManager.getLogger(SearchStateTracker.class.getName());
	private boolean localSearchMappercompleted = false;
	private boolean smgrSearchMappercompleted = false;
	private boolean ldapSearchMappercompleted = false;
	private boolean iViewSearchMappercompleted = false;

	/**
	 * getErrors returns this list itself, so callers see later additions and can change it.
	 */
	private List<ErrorInfo> errors = new ArrayList<>();

	public synchronized void updateDirectoryMapperStatus(String dirId)
	{
		// The LDAP mapper flag becomes true when the last pending id is removed. With dirs a and
		// b, updating a leaves b pending, and updating b sets the flag.
		dirListMapperRemained.remove(dirId);
		if (dirListMapperRemained.isEmpty())
		{
			ldapSearchMappercompleted = true;
		}
		
		LOGGER.logBuilderFiner(" updateDirectorySearchStatus ", dirId, " dirList ", dirList, " updateDirectorySearchStatus", 
				" dirListMapperRemained "+dirListMapperRemained );
	}

	/**
	 * Marks the LDAP mapping stage complete at once, whatever ids are still pending.
	 */
	public synchronized void updateDirectoryMapperStatus()
	{
		ldapSearchMappercompleted = true;
	}

	public synchronized void setDirectorySearchCompleted(boolean directorySearchCompleted)
	{
		this.directorySearchCompleted = directorySearchCompleted;
	}

	/**
	 * Package-private and called by DirectorySearchThread when each directory task ends, whether
	 * it succeeded or not. Called on an already empty list, it still sets the flag.
	 */
	synchronized void updateDirectorySearchStatus(String dirId)
	{
		dirList.remove(dirId);
		LOGGER.logBuilderFiner(" updateDirectorySearchStatus ", dirId, " dirList ", dirList, " updateDirectorySearchStatus");
		if (dirList.isEmpty() == true)
		{
			this.directorySearchCompleted = true;
		}

	}

	public List<ErrorInfo> getErrors()
	{
		return errors;
	}

	public void addError(ErrorInfo error)
	{
		this.errors.add(error);
	}

	public synchronized void updateSmgrSearchStatus()
	{
		this.smgrSearchCompleted = true;
	}

	public synchronized boolean isSmgrSearchCompleted()
	{
		return this.smgrSearchCompleted;
	}

	public synchronized boolean isDirectorySearchCompleted()
	{
		return this.directorySearchCompleted;
	}

	public synchronized boolean isSearchCompleted()
	{
		LOGGER.logBuilderFinest("isSearchCompleted state of directory, smgr and local ", directorySearchCompleted,
				this.smgrSearchCompleted, localContactSearchCompleted);
		// True only when all three search flags are set; the mapper flags are not consulted.
		return this.directorySearchCompleted && this.smgrSearchCompleted && this.localContactSearchCompleted;
	}

	public synchronized void setLocalContactSearchCompleted(boolean localContactSearchCompleted)
	{
		this.localContactSearchCompleted = localContactSearchCompleted;
	}

	public synchronized boolean isLocalContactSearchCompleted()
	{
		return this.localContactSearchCompleted;
	}

	public synchronized boolean isLocalSearchMappercompleted()
	{
		return localSearchMappercompleted;
	}

	public synchronized void setLocalSearchMappercompleted(boolean localSearchMappercompleted)
	{
		this.localSearchMappercompleted = localSearchMappercompleted;
	}

	public synchronized boolean isSmgrSearchMappercompleted()
	{
		return smgrSearchMappercompleted;
	}

	public synchronized void setSmgrSearchMappercompleted(boolean smgrSearchMappercompleted)
	{
		this.smgrSearchMappercompleted = smgrSearchMappercompleted;
	}

	public synchronized void setSmgrSearchCompleted(boolean smgrSearchCompleted)
	{
		this.smgrSearchCompleted = smgrSearchCompleted;
	}

	public boolean isiViewSearchMappercompleted()
	{
		return iViewSearchMappercompleted;
	}

	public void setiViewSearchMappercompleted(boolean iViewSearchMappercompleted)
	{
		this.iViewSearchMappercompleted = iViewSearchMappercompleted;
	}

	public boolean hasErrors()
	{
		return (errors.isEmpty() == false);
	}

	public synchronized boolean isMapperCompleted()
	{
		LOGGER.logBuilderFinest("isMapperCompleted state of directory, smgr and local ", ldapSearchMappercompleted,
				this.smgrSearchMappercompleted, localSearchMappercompleted);
		// Needs all four mapper flags, including the iView flag, which starts false and is set
		// only through its unsynchronized setter.
		return ldapSearchMappercompleted && smgrSearchMappercompleted && localSearchMappercompleted && iViewSearchMappercompleted;
	}

	@Override
	public String toString()
	{
		return "SearchStateTracker [directorySearchCompleted=" + directorySearchCompleted + ", smgrSearchCompleted="
				+ smgrSearchCompleted + ", localContactSearchCompleted=" + localContactSearchCompleted + ", dirList="
				+ dirList + ", dirListMapperRemained=" + dirListMapperRemained + ", localSearchMappercompleted="
				+ localSearchMappercompleted + ", smgrSearchMappercompleted=" + smgrSearchMappercompleted
				+ ", LDAPSearchMappercompleted=" + ldapSearchMappercompleted + "]";
	}
}
