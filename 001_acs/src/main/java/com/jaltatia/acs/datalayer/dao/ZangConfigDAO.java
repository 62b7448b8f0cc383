package com.jaltatia.acs.datalayer.dao;

import java.util.Map;

import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.exceptions.CEException;

/**
 * The Spaces configurations of the companies.
 */
public interface ZangConfigDAO {

	void save(ZangConfiguration configuration) throws CEException;

	/** Company id to company name of every configured company. */
	Map<String, String> getAllCompanies() throws CEException;

	/** The configuration of the company, or null. */
	ZangConfiguration getZangDetails(String companyId) throws CEException;
}
