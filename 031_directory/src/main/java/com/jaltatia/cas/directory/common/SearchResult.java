/*
 * Gathers the outcome of a search: directory entries and SMGR data objects appended into two
 * separate lists, plus the id of the directory searched.
 */
package com.jaltatia.cas.directory.common;

import com.jaltatia.cas.common.DirectoryDataObject;
import com.jaltatia.cas.drs.common.SMGRDataObject;

import java.util.ArrayList;
import java.util.List;

public class SearchResult
{
	private final List<DirectoryDataObject> directoryResultList = new ArrayList<>();
	private final List<SMGRDataObject> smgrResult = new ArrayList<SMGRDataObject>();
	private String dirId;
	/**
	 * Set only by the constructor and independent of the lists, so isEmpty reports this flag even
	 * after results have been added.
	 */
	private final boolean empty;

	public SearchResult() {
		this(false);
	}

	public SearchResult(boolean empty){
		this.empty = empty;
	}

	public boolean isEmpty() {
		return empty;
	}

	public String getDirId() {
		return dirId;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	public void addDirectoryResults(List<DirectoryDataObject> userSyncObjectList) {
		// Appends to the same live list that getDirectoryResult returns; a null argument throws
		// NullPointerException.
		this.directoryResultList.addAll(userSyncObjectList);
	}

	public void addSmgrResults(List<SMGRDataObject> dataObject) {
		this.smgrResult.addAll(dataObject);
	}

	public List<DirectoryDataObject> getDirectoryResult()	{
		return directoryResultList;
	}

	public List<SMGRDataObject> getDirectorySmgrResult ()	{
		return smgrResult;
	}

	@Override
	public String toString() {
		return "Directory results  : -" + directoryResultList.toString()
		+ " SMGR results : - " + smgrResult.toString();
	}
}
