/*
 * Collects every person id in the person photo table into a caller-supplied set by paging through
 * partition tokens, re-running one prepared statement from the last token seen until a short page
 * ends the scan; store failures surface as CEException.
 */
package com.jaltatia.acs.datalayer.dao.impl;

import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.KEYSPACE;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.PERSON_PHOTO;

import java.util.Set;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.acs.datalayer.dao.PersonPhotoDAO;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra store of the person photos (keyspace acs, table person_photo).
 */
public class PersonPhotoDAOImpl extends AbstractCassandraDataStoreBase implements PersonPhotoDAO {

	private final CassandraPreparedStatement selectIdsAfterToken;

	public PersonPhotoDAOImpl(SessionFactory sessionFactory) {
		super(sessionFactory);
		// Bound values are the exclusive lower token, then the row limit; the token is returned as
		// tk so the next page can resume from it.
		selectIdsAfterToken = new CassandraPreparedStatement(sessionFactory,
				QueryBuilder.select().column("person_id").fcall("token", QueryBuilder.column("person_id")).as("tk")
						.from(KEYSPACE, PERSON_PHOTO)
						.where(QueryBuilder.gt(QueryBuilder.token("person_id"), QueryBuilder.bindMarker()))
						.limit(QueryBuilder.bindMarker()));
	}

	@Override
	public Set<Long> getAllPersonIdsUsingToken(Set<Long> ids, long token, int batchSize) throws CEException {
		try {
			long last = token;
			while (true) {
				int read = 0;
				for (Row row : executeBase(selectIdsAfterToken, last, batchSize)) {
					ids.add(row.getLong("person_id"));
					last = row.getLong("tk");
					read++;
				}
				// Only a page shorter than batchSize ends the scan: with 250 rows and batch 100,
				// pages of 100, 100 and 50 are read.
				if (read < batchSize) {
					return ids;
				}
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the person photo ids", e);
		}
	}
}
