/*
 * Keeps personal attribute values per source key and source id in personal_information, plus an
 * email_to_source_key_mapping table linking an email to the source keys it was saved under. Saving
 * writes each attribute in raw and normalized forms, and the email's local part, as separate rows.
 * The mapping rows let getPersonalInformationForEmail go from an email to its source keys and then
 * to every value stored under them. The constructor prepares all statements once, and each method
 * binds arguments by position. Deleting is split: attribute rows and mapping rows are removed by
 * separate calls.
 */
package com.jaltatia.cas.phonenumber.dao.impl;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.PersonalInformationStore;
import com.jaltatia.cas.phonenumber.dao.common.PersonalInformationDetails;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PersonalInformationStoreImpl extends AbstractCassandraDataStoreBase implements PersonalInformationStore {

    private static final Logger LOGGER = LoggerManager.getLogger(PersonalInformationStoreImpl.class.getName());

	// Table Columns Enumeration
	private static final String SOURCE_KEY = "source_key";
	private static final String SOURCE_ID = "source_id";
	private static final String ATTRIBUTE_VALUE = "attribute_value";
    private static final String KEY_SPACE = "cas_common_data";
    /**
     * Both tables carry the source_key column, which is what links an email's mapping rows to its
     * attribute rows.
     */
    private static final String PERSONAL_INFORMATION = "personal_information";
	private static final String EMAIL_TO_SOURCE_KEY_MAPPING = "email_to_source_key_mapping";
	private static final String EMAIL = "email";
	/**
	 * Every row written by savePersonalInformationAttributes gets the caller's deletedTime here;
	 * no statement in this class reads the column back.
	 */
	private static final String DELETED_TIME = "deleted_time";
	
	private CassandraPreparedStatement insertIntoPersonalInformation;
	private CassandraPreparedStatement insertMappingInformation;
	private CassandraPreparedStatement selectPersonalInformation;
	private CassandraPreparedStatement selectSourceKey;
	private CassandraPreparedStatement selectSourceKeyonEmailAndSourceId;
	private CassandraPreparedStatement deletePersonalInformation;
	private CassandraPreparedStatement selectPersonalInformationSourceKeyAndSourceId;
	private CassandraPreparedStatement deletePersonalInformationFromMappingTable;
	
	/**
	 * Adds personal_information with three text columns and a bigint deleted_time; the mapping
	 * table is added by createMappingTable as a separate step.
	 */
	public static UpgradeStep createInitialUpgradeSteps(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        return new AddTableUpgradeStep(sessionFactory, startingVersion, resultingVersion, KEY_SPACE, PERSONAL_INFORMATION, Arrays.asList(new ColumnDefinition(SOURCE_KEY, DataType.text()),
							                                                new ColumnDefinition(SOURCE_ID, DataType.text()),
							                                                new ColumnDefinition(ATTRIBUTE_VALUE, DataType.text()),
																			new ColumnDefinition(DELETED_TIME, DataType.bigint())),
                		Arrays.asList(SOURCE_KEY, SOURCE_ID, ATTRIBUTE_VALUE));
    }
	
	public static UpgradeStep createMappingTable(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        return new AddTableUpgradeStep(sessionFactory, startingVersion, resultingVersion, KEY_SPACE, EMAIL_TO_SOURCE_KEY_MAPPING, Arrays.asList(new ColumnDefinition(EMAIL, DataType.text()),
							                                                new ColumnDefinition(SOURCE_KEY, DataType.text())),
                		Arrays.asList(EMAIL, SOURCE_KEY));
    }
	
	public PersonalInformationStoreImpl(SessionFactory sessionFactory) {
		super(sessionFactory);
					
		// Bind order is source_key, source_id, attribute_value, deleted_time, and each Object[]
		// used with this statement in savePersonalInformationAttributes follows that order.
		insertIntoPersonalInformation = new CassandraPreparedStatement(sessionFactory,
				QueryBuilder.insertInto(KEY_SPACE, PERSONAL_INFORMATION)
				.value(SOURCE_KEY, QueryBuilder.bindMarker()).value(SOURCE_ID, QueryBuilder.bindMarker()).value(ATTRIBUTE_VALUE, QueryBuilder.bindMarker()).value(DELETED_TIME, QueryBuilder.bindMarker()));
							
		insertMappingInformation = new CassandraPreparedStatement(sessionFactory,
				QueryBuilder.insertInto(KEY_SPACE, EMAIL_TO_SOURCE_KEY_MAPPING)
				.value(EMAIL, QueryBuilder.bindMarker()).value(SOURCE_KEY, QueryBuilder.bindMarker()));
		
		selectSourceKey = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select(SOURCE_KEY).from(KEY_SPACE, EMAIL_TO_SOURCE_KEY_MAPPING)
                        .where(QueryBuilder.eq(EMAIL, QueryBuilder.bindMarker())));
		
		// Built the same way as selectSourceKey, filtering on the email alone with one bind
		// marker.
		selectSourceKeyonEmailAndSourceId = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select(SOURCE_KEY).from(KEY_SPACE, EMAIL_TO_SOURCE_KEY_MAPPING)
                        .where(QueryBuilder.eq(EMAIL, QueryBuilder.bindMarker())));
						
		// Returns every attribute_value under a source key across all its source ids, with raw
		// forms, normalized forms and email local parts mixed together.
		selectPersonalInformation = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select(ATTRIBUTE_VALUE).from(KEY_SPACE, PERSONAL_INFORMATION)
                        .where(QueryBuilder.eq(SOURCE_KEY, QueryBuilder.bindMarker())));
						
		deletePersonalInformation = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.delete().from(KEY_SPACE, PERSONAL_INFORMATION)
                        .where(QueryBuilder.eq(SOURCE_KEY, QueryBuilder.bindMarker())).and(
                				QueryBuilder.eq(SOURCE_ID, QueryBuilder.bindMarker())));		
								
		deletePersonalInformationFromMappingTable = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.delete().from(KEY_SPACE, EMAIL_TO_SOURCE_KEY_MAPPING)
                        .where(QueryBuilder.eq(EMAIL, QueryBuilder.bindMarker())).and(
                				QueryBuilder.eq(SOURCE_KEY, QueryBuilder.bindMarker())));								
		
		// Selects the bound source key back, so a returned row only signals that the key and id
		// pair exists.
		selectPersonalInformationSourceKeyAndSourceId = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select(SOURCE_KEY).from(KEY_SPACE, PERSONAL_INFORMATION)
                        .where(QueryBuilder.eq(SOURCE_KEY, QueryBuilder.bindMarker())).and(
                				QueryBuilder.eq(SOURCE_ID, QueryBuilder.bindMarker())));		
								
    }

	/**
	 * Iterate over the list of Personal Information object of every source key
	 * and store them into cassandra table
	 * 
	 * @param pDetails
	 * @throws CommonDataStoreException
	 */
	@Override
	public void savePersonalInformationAttributes(List<PersonalInformationDetails> pDetails, long deletedTime) throws CommonDataStoreException {
		for (PersonalInformationDetails infoDetail : pDetails) {
			// An entry lacking a source key or source id is skipped entirely, including its email
			// mapping.
			if (infoDetail.getSourceKey() != null && infoDetail.getSourceId() != null) {
				LOGGER.logBuilderFinest("Added entries in personal information table ", infoDetail.getPersonalAttributes().size());
				// The email mapping and local-part rows are written once per entry, also when it has no
				// attributes.
				for (String attribute : infoDetail.getPersonalAttributes()) {
					if (attribute != null) {
						// One attribute yields the raw value, the normalizeString form when
						// non-empty, and each value from stripAccentsAndNormalize, all in
						// attribute_value under the same key and id, so later reads cannot tell
						// which form a value came from.
						executeBase(insertIntoPersonalInformation,
								new Object[] { infoDetail.getSourceKey(), infoDetail.getSourceId(), attribute, deletedTime });
						// also store the normalized forms of the attribute
						String normalizedAttrValue = CommonUtils.normalizeString(attribute);
						if (!CommonUtils.isStringNullOrEmpty(normalizedAttrValue)) {
							executeBase(insertIntoPersonalInformation, new Object[] { infoDetail.getSourceKey(), infoDetail.getSourceId(),
									normalizedAttrValue, deletedTime });
						}
						List<String> newAttrValueList = CommonUtils.stripAccentsAndNormalize(attribute);
						if (CommonUtils.isCollectionNotNullOrEmpty(newAttrValueList)) {
							for (String normalizedValueFromList : newAttrValueList) {
								executeBase(insertIntoPersonalInformation, new Object[] { infoDetail.getSourceKey(), infoDetail.getSourceId(),
										normalizedValueFromList, deletedTime });
							}
						}
					}
				}
				// Insert new entry in Email to sourceKey Mapping
				// table and the email local part into Personal Information table
				if (!CommonUtils.isStringNullOrEmpty(infoDetail.getEmail())) {

					// The same email saved under other source keys gains further mapping rows, and
					// getPersonalInformationForEmail follows all of them.
					executeBase(insertMappingInformation, new Object[] { infoDetail.getEmail(), infoDetail.getSourceKey() });

					// An email without '@' gets only the mapping row; otherwise the text before
					// the first '@' is stored, for example "john.doe@host" stores "john.doe".
					if (infoDetail.getEmail().indexOf("@") != -1) {
						String emailSubString = infoDetail.getEmail().substring(0, infoDetail.getEmail().indexOf("@"));

						executeBase(insertIntoPersonalInformation,
								new Object[] { infoDetail.getSourceKey(), infoDetail.getSourceId(), emailSubString, deletedTime });
						try {
							// The encoded form is stored only when it differs from the local part
							// by more than case: "John" encodes to "john" and is skipped, while
							// "a+b" becomes "a%2bb" and is written as an extra row. Trimming
							// happens before encoding but the comparison uses the untrimmed text,
							// so surrounding spaces alone also produce an extra row.
							String urlEncodedAttribute = URLEncoder.encode(emailSubString.trim(), "UTF-8").toLowerCase();

							if (!emailSubString.equalsIgnoreCase(urlEncodedAttribute)) {
								executeBase(insertIntoPersonalInformation, new Object[] { infoDetail.getSourceKey(), infoDetail.getSourceId(),
										urlEncodedAttribute, deletedTime });
							}
						} catch (UnsupportedEncodingException uee) {
							// Only the encoded row is lost here; the raw local part was already
							// written.
							LOGGER.logBuilderInfo("Unsupported url encoding scheme");
						}
					}
				}
			}
		}

	}

	/**
	 * Fetch All the entries from Personal Information table.
	 * @throws CommonDataStoreException 
	 */
	@Override
	public Set<String> getEntriesFromPersonalInformatinTable() throws CommonDataStoreException {
		Set<String> anonymizationAttributeSet = new HashSet<String>();
		// Bounding the partition token by Long.MIN_VALUE and Long.MAX_VALUE covers every signed
		// 64-bit token, so this reads the whole table.
		RegularStatement stmt = QueryBuilder.select(ATTRIBUTE_VALUE).from(KEY_SPACE, PERSONAL_INFORMATION).where(QueryBuilder.gte(QueryBuilder.token(SOURCE_KEY), Long.MIN_VALUE))
				.and(QueryBuilder.lte(QueryBuilder.token(SOURCE_KEY), Long.MAX_VALUE));
		// The driver then pages results 1000 rows at a time as the loop iterates, rather than
		// loading the whole table at once.
		stmt.setFetchSize(1000);
		LOGGER.logBuilderInfo("Query for getEntriesFromPersonalInformatinTable ",stmt.getQueryString());
		for (Row row : executeBase(stmt)) {
			String attributeValue = getStringColumnValue(row, ATTRIBUTE_VALUE, null);
			// The set drops repeats, so a value stored under many source keys appears once.
			anonymizationAttributeSet.add(attributeValue);
		}
		return anonymizationAttributeSet;

	}
	
	/**
	 * Fetch All the entries from Personal Information table for a particular source key.
	 * @throws CommonDataStoreException 
	 */
	@Override
	public Set<String> getEntriesFromPersonalInformatinForSourceKey(String sourceKey) throws CommonDataStoreException {
		Set<String> anonymizationAttributeSet = new HashSet<String>();
		for(Row row : executeBase(selectPersonalInformation, new Object[]{sourceKey}))
		{
			String attributeValue = getStringColumnValue(row, ATTRIBUTE_VALUE, null);
			LOGGER.info("Attribute value found");
			anonymizationAttributeSet.add(attributeValue);
		}
		return anonymizationAttributeSet;

	}

	/**
	 * Fetch All the entries from Personal Information table based on a particular email provided.
	 * @throws CommonDataStoreException 
	 */
	@Override
	public Set<String> getPersonalInformationForEmail(String email) throws CommonDataStoreException {
		Set<String> anonymizationAttributeSet = new HashSet<String>();
		// Runs one extra query per source key found; an email with no mapping rows returns an
		// empty set.
		for(Row row : executeBase(selectSourceKey, new Object[]{email}))
		{
			String sourceKey = getStringColumnValue(row, SOURCE_KEY, null);
			LOGGER.info("Attribute value for deleted email source key  retrieved");
			// Null or empty source keys are skipped before the nested lookup.
			if (!CommonUtils.isStringNullOrEmpty(sourceKey)) {
				LOGGER.info("Adding it into set");
				anonymizationAttributeSet.addAll(getEntriesFromPersonalInformatinForSourceKey(sourceKey));
			}
		}
		return anonymizationAttributeSet;
	}
	
	
	/**
	 * Fetch All the source key based on a particular email provided.
	 * @throws CommonDataStoreException 
	 */
	@Override
	public Set<String> getPersonalInformationMappingOnEmail(String email) throws CommonDataStoreException {
		Set<String> deletionSet = new HashSet<String>();
		// Unlike getPersonalInformationForEmail, this stops at the source keys and runs no further
		// query.
		for(Row row : executeBase(selectSourceKeyonEmailAndSourceId, new Object[]{email}))
		{
			String sourceKey = getStringColumnValue(row, SOURCE_KEY, null);
			LOGGER.info("Attribute value for deleted email source key  retrieved");
			if (!CommonUtils.isStringNullOrEmpty(sourceKey)) {
				LOGGER.info("Adding it into set");
				deletionSet.add(sourceKey);
			}
			
		}
		return deletionSet;
	}
	
	
	/**
	 * Delete From personal information table on the basis of source key and source id 
	 * @throws CommonDataStoreException 
	 */
	@Override
	public void deletePersonalInformationOnSourceKey(String sourceKey, String sourceId) throws CommonDataStoreException {		
		// Removes every personal_information row for the key and id pair, raw, normalized and
		// local-part rows alike, but leaves the email mapping rows in place.
		executeBase(deletePersonalInformation, new Object[]{sourceKey, sourceId});	
	}
	
	/**
	 * Fetch all the source key based on a particular source key and source id  present in Personal Information table
	 * @throws CommonDataStoreException 
	 */
	@Override
	public Set<String> findPersonalInformationOnSourceKeyandSourceId(String sourceKey, String sourceId) throws CommonDataStoreException {
		// The set holds at most the bound sourceKey itself: empty when no row for the pair exists,
		// one element otherwise.
		Set<String> sourceKeySet = new HashSet<String>();
		for(Row row : executeBase(selectPersonalInformationSourceKeyAndSourceId, new Object[]{sourceKey, sourceId}))
		{
			String sourceKeyReturn = row.getString(SOURCE_KEY);
			if (sourceKeyReturn != null) {
				sourceKeySet.add(sourceKeyReturn);			
			}
		}
		return sourceKeySet;

	}
	
	@Override
	public void deletePersonalInformationFromMappingTable(String email, String sourceKey) throws CommonDataStoreException {		
		// Removes one email-to-source-key link; the attribute rows under that source key stay
		// until deletePersonalInformationOnSourceKey is called.
		executeBase(deletePersonalInformationFromMappingTable, new Object[]{email, sourceKey});	
	}

}
