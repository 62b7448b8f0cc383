package com.jaltatia.acs.datalayer.dao.impl;

import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.KEYSPACE;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.ZANG_CONFIGURATION;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.acs.common.PojoMapper;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.datalayer.dao.ZangConfigDAO;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra store of the Spaces configurations (keyspace acs, table zang_configuration), one
 * JSON document per company.
 */
public class ZangConfigDaoImpl extends AbstractCassandraDataStoreBase implements ZangConfigDAO {

	private final CassandraPreparedStatement insert;
	private final CassandraPreparedStatement selectAll;
	private final CassandraPreparedStatement selectOne;

	public ZangConfigDaoImpl(SessionFactory sessionFactory) {
		super(sessionFactory);
		insert = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE, ZANG_CONFIGURATION)
				.value("company_id", QueryBuilder.bindMarker()).value("company_name", QueryBuilder.bindMarker())
				.value("data", QueryBuilder.bindMarker()));
		selectAll = new CassandraPreparedStatement(sessionFactory,
				QueryBuilder.select("company_id", "company_name").from(KEYSPACE, ZANG_CONFIGURATION));
		selectOne = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select("data")
				.from(KEYSPACE, ZANG_CONFIGURATION).where(QueryBuilder.eq("company_id", QueryBuilder.bindMarker())));
	}

	@Override
	public void save(ZangConfiguration configuration) throws CEException {
		try {
			executeBase(insert, configuration.getCompanyId(), configuration.getCompanyName(),
					PojoMapper.toJson(configuration, false));
		} catch (CommonDataStoreException | IOException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to save the Spaces configuration", e);
		}
	}

	@Override
	public Map<String, String> getAllCompanies() throws CEException {
		Map<String, String> companies = new LinkedHashMap<String, String>();
		try {
			for (Row row : executeBase(selectAll)) {
				companies.put(row.getString("company_id"), row.getString("company_name"));
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the Spaces companies", e);
		}
		return companies;
	}

	@Override
	public ZangConfiguration getZangDetails(String companyId) throws CEException {
		try {
			String json = getStringColumnValue(getSingleRowBase(executeBase(selectOne, companyId)), "data");
			return json == null ? null : PojoMapper.fromJson(json, ZangConfiguration.class);
		} catch (CommonDataStoreException | IOException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the Spaces configuration of " + companyId, e);
		}
	}
}
