/*
 * Keeps a two-way lookup between list positions and bundle names, so a selected index can be
 * turned into a bundle name and back; add fills both maps together.
 */
package com.jaltatia.cas.oamp.client.logging;

import com.jaltatia.cas.common.LoggerConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Class with responsibility to map log names and theirs indexes 
 * in appropriate enum/listbox used in GUI.
 */
public class LogNameIndexMapper {
	
	private final Map<Integer, LoggerConstants.BundleName> logNameIndexBundleNameMap;
	private final Map<LoggerConstants.BundleName, Integer> bundleNameLogNameIndexMap;
	
	public LogNameIndexMapper() {
		logNameIndexBundleNameMap = new HashMap<Integer, LoggerConstants.BundleName>(10);
		bundleNameLogNameIndexMap = new HashMap<LoggerConstants.BundleName, Integer>(10);
	}
	
	/**
	 * Writes both directions at once; reusing an index or a name overwrites that key but leaves
	 * the other map's earlier entry in place.
	 */
	public void add(int index, LoggerConstants.BundleName bundleName) {
		logNameIndexBundleNameMap.put(index, bundleName);
		bundleNameLogNameIndexMap.put(bundleName, index);
	}
	
	public LoggerConstants.BundleName getBundleName(int index) {
		return logNameIndexBundleNameMap.get(index);
	}

	/**
	 * The name must have been added first, since a missing entry comes back null and unboxing it
	 * to int throws NullPointerException.
	 */
	public int getLogNameIndex(LoggerConstants.BundleName bundleName) {
		return bundleNameLogNameIndexMap.get(bundleName);
	}
}
