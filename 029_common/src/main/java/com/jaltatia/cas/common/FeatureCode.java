/*
 * Pairs each licensed feature with two fixed strings, a data name and a license name, which are
 * exposed through the getters.
 */
package com.jaltatia.cas.common;

public enum FeatureCode
{
	/**
	 * Each data name equals its constant's name, while the license names differ.
	 */
	Base("Base", "FEAT_AADS_SERVER"), ServerNodeLicense("ServerNodeLicense", "VALUE_AADS_SERVER");

	private final String dataName;
	private final String licenseName;

	FeatureCode(String dataName, String licenseName)
	{
		this.dataName = dataName;
		this.licenseName = licenseName;
	}

	public String getDataName()
	{
		return dataName;
	}

	public String getLicenseName()
	{
		return licenseName;
	}
}
