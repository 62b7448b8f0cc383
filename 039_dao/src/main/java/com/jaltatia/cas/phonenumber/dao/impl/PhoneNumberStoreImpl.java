/*
 * Keeps a searchable cache of users' phone numbers in Cassandra and answers prefix, suffix and
 * exact searches on it. updatePhoneNumbers writes two index rows per number for each user, one as
 * given and one reversed, plus one row listing the numbers it indexed. deleteUser reads that list
 * back to remove exactly those index rows, so the two tables must stay in step. The find methods
 * normalize the query, turn it into a range on normalized_value and run one limited slice query
 * per source, mapping each row through toResult. The prepared statements are built once in the
 * constructor and shared by all calls.
 */
package com.jaltatia.cas.phonenumber.dao.impl;

import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttributeMappingsDataStoreImpl;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.json.PojoMapper;
import com.jaltatia.cas.drs.common.SMGRHandleData;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.PhoneNumberStore;
import com.jaltatia.cas.phonenumber.dao.common.LdapHandleDetails;
import com.jaltatia.cas.phonenumber.dao.common.PhoneNumberType;
import com.jaltatia.cas.phonenumber.dao.common.QuickSearchResult;
import com.jaltatia.cas.phonenumber.dao.common.SourceDataKey;
import com.jaltatia.cas.phonenumber.dao.common.UserPhoneNumberInfo;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.stores.cassandra.utils.DataStoreUtils;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cassandra store for the phone number cache in cas_common_data. Each number of a user is indexed
 * once as it is (is_serial true) and once reversed (is_serial false), so that searches by the
 * start and by the end of a number are both range scans. cache_phone_number keeps, per user,
 * the numbers that were indexed, so that they can be removed when the user changes;
 * cache_phone_number_last_sync keeps the time of the last sync of each directory.
 */
public class PhoneNumberStoreImpl extends AbstractCassandraDataStoreBase implements PhoneNumberStore {

	private static final Logger LOGGER = LoggerManager.getLogger(PhoneNumberStoreImpl.class.getName());

	/**
	 * These names come from HandleStoreImpl, so both stores address the same keyspace and tables.
	 */
	public static final String KEY_SPACE = HandleStoreImpl.KEY_SPACE;
	public static final String CACHE_PHONE_NUMBER = HandleStoreImpl.CACHE_PHONE_NUMBER;
	public static final String CACHE_PHONE_NUMBER_INDEX = HandleStoreImpl.CACHE_PHONE_NUMBER_INDEX;
	public static final String CACHE_PHONE_NUMBER_LAST_SYNC = "cache_phone_number_last_sync";

	public static final String DIR_ID = "dir_id";
	public static final String LAST_SYNC_TIME = "last_sync_time";
	public static final String ACTUAL_PHONE_NUMBERS = "actual_phone_numbers";

	/** Label of the attribute mapping that names a directory's unique user id attribute. */
	public static final String UNIQUE_ID_LABEL = "UniqueID";

	/** Row cap of one search in one source. */
	private static final int SEARCH_LIMIT = 300;
	private static final String MAX_CHAR = String.valueOf(Character.MAX_VALUE);

	/**
	 * Every bind must pass its values in the order of the columns or conditions listed where the
	 * statement is built in the constructor.
	 */
	private final CassandraPreparedStatement insertIndex;
	private final CassandraPreparedStatement deleteIndex;
	private final CassandraPreparedStatement selectIndexRange;
	private final CassandraPreparedStatement insertNumbers;
	private final CassandraPreparedStatement selectNumbers;
	private final CassandraPreparedStatement deleteNumbers;
	private final CassandraPreparedStatement insertLastSync;
	private final CassandraPreparedStatement selectAllLastSync;
	private final CassandraPreparedStatement deleteIndexForSource;
	private final CassandraPreparedStatement deleteNumbersForSource;
	private final CassandraPreparedStatement deleteLastSync;

	/**
	 * The index is keyed by source, then serial or reversed, then the normalized number, then the
	 * user, so one source's numbers starting with given digits are one slice. The dn columns are
	 * added by HandleStoreImpl.addDnColumnToCacheTableUpgradeSteps.
	 */
	public static Collection<UpgradeStep> createInitialUpgradeSteps(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
		// The three tables are created by steps chained through intermediate versions:
		// startingVersion to startingVersion_a, then to startingVersion_b, then to
		// resultingVersion. Each step expects the version the previous one left, so they must run
		// in this order.
		List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
		// In this table PHONE_NUMBERS is text holding the JSON of the user's numbers as received.
		// It is copied into every index row, so a search needs no second read.
		upgradeSteps.add(new AddTableUpgradeStep(sessionFactory, startingVersion, startingVersion + "_a", KEY_SPACE, CACHE_PHONE_NUMBER_INDEX,
				Arrays.asList(new ColumnDefinition(HandleStoreImpl.SOURCE_ID, DataType.text()),
						new ColumnDefinition(HandleStoreImpl.IS_SERIAL, DataType.cboolean()),
						new ColumnDefinition(HandleStoreImpl.NORMALIZED_VALUE, DataType.text()),
						new ColumnDefinition(HandleStoreImpl.SOURCE_KEY, DataType.text()),
						new ColumnDefinition(HandleStoreImpl.FIRST_NAME, DataType.text()),
						new ColumnDefinition(HandleStoreImpl.LAST_NAME, DataType.text()),
						new ColumnDefinition(HandleStoreImpl.HANDLES_AND_EMAILS, DataType.text()),
						new ColumnDefinition(HandleStoreImpl.PHONE_NUMBERS, DataType.text()),
						new ColumnDefinition(HandleStoreImpl.IS_PHOTO_PRESENT, DataType.cboolean()),
						new ColumnDefinition(HandleStoreImpl.ASCII_FIRST_NAME, DataType.text()),
						new ColumnDefinition(HandleStoreImpl.ASCII_LAST_NAME, DataType.text()),
						new ColumnDefinition(HandleStoreImpl.DISPLAY_NAME, DataType.text()),
						new ColumnDefinition(HandleStoreImpl.ALIAS, DataType.text())),
				Arrays.asList(HandleStoreImpl.SOURCE_ID, HandleStoreImpl.IS_SERIAL, HandleStoreImpl.NORMALIZED_VALUE, HandleStoreImpl.SOURCE_KEY)));
		// In this table PHONE_NUMBERS is a set of the numbers that were indexed, which deleteUser
		// walks to rebuild the index keys. ACTUAL_PHONE_NUMBERS holds the received numbers as
		// JSON.
		upgradeSteps.add(new AddTableUpgradeStep(sessionFactory, startingVersion + "_a", startingVersion + "_b", KEY_SPACE, CACHE_PHONE_NUMBER,
				Arrays.asList(new ColumnDefinition(HandleStoreImpl.SOURCE_ID, DataType.text()),
						new ColumnDefinition(HandleStoreImpl.SOURCE_KEY, DataType.text()),
						new ColumnDefinition(HandleStoreImpl.PHONE_NUMBERS, DataType.set(DataType.text())),
						new ColumnDefinition(ACTUAL_PHONE_NUMBERS, DataType.text())),
				Arrays.asList(HandleStoreImpl.SOURCE_ID, HandleStoreImpl.SOURCE_KEY)));
		// One row per directory holding the time of its last sync as a bigint.
		upgradeSteps.add(new AddTableUpgradeStep(sessionFactory, startingVersion + "_b", resultingVersion, KEY_SPACE, CACHE_PHONE_NUMBER_LAST_SYNC,
				Arrays.asList(new ColumnDefinition(DIR_ID, DataType.text()), new ColumnDefinition(LAST_SYNC_TIME, DataType.bigint())),
				Arrays.asList(DIR_ID)));
		return upgradeSteps;
	}

	public PhoneNumberStoreImpl() {
		this(new SessionFactory(KEY_SPACE));
	}

	public PhoneNumberStoreImpl(SessionFactory sessionFactory) {
		super(sessionFactory);
		// Fourteen markers for fourteen columns. insertIndexRow binds them in exactly this order,
		// with dn last.
		insertIndex = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEY_SPACE, CACHE_PHONE_NUMBER_INDEX)
				.values(new String[] { HandleStoreImpl.SOURCE_ID, HandleStoreImpl.IS_SERIAL, HandleStoreImpl.NORMALIZED_VALUE, HandleStoreImpl.SOURCE_KEY,
						HandleStoreImpl.FIRST_NAME, HandleStoreImpl.LAST_NAME, HandleStoreImpl.HANDLES_AND_EMAILS, HandleStoreImpl.PHONE_NUMBERS,
						HandleStoreImpl.IS_PHOTO_PRESENT, HandleStoreImpl.ASCII_FIRST_NAME, HandleStoreImpl.ASCII_LAST_NAME, HandleStoreImpl.DISPLAY_NAME,
						HandleStoreImpl.ALIAS, HandleStoreImpl.DN },
						markers(14)));
		// Deletes one index row by its full key. The caller must pass the same normalized or
		// reversed value that was written, or nothing matches.
		deleteIndex = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete().from(KEY_SPACE, CACHE_PHONE_NUMBER_INDEX)
				.where(QueryBuilder.eq(HandleStoreImpl.SOURCE_ID, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(HandleStoreImpl.IS_SERIAL, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(HandleStoreImpl.NORMALIZED_VALUE, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(HandleStoreImpl.SOURCE_KEY, QueryBuilder.bindMarker())));
		// Bind order: source_id, is_serial, lower and upper bound of normalized_value.
		selectIndexRange = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().from(KEY_SPACE, CACHE_PHONE_NUMBER_INDEX)
				.where(QueryBuilder.eq(HandleStoreImpl.SOURCE_ID, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(HandleStoreImpl.IS_SERIAL, QueryBuilder.bindMarker()))
				.and(QueryBuilder.gte(HandleStoreImpl.NORMALIZED_VALUE, QueryBuilder.bindMarker()))
				.and(QueryBuilder.lte(HandleStoreImpl.NORMALIZED_VALUE, QueryBuilder.bindMarker()))
				.limit(SEARCH_LIMIT));
		// Bind order is source id, source key, the set of indexed numbers, the JSON of the
		// received numbers, and dn.
		insertNumbers = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEY_SPACE, CACHE_PHONE_NUMBER)
				.values(new String[] { HandleStoreImpl.SOURCE_ID, HandleStoreImpl.SOURCE_KEY, HandleStoreImpl.PHONE_NUMBERS, ACTUAL_PHONE_NUMBERS,
						HandleStoreImpl.DN }, markers(5)));
		selectNumbers = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().from(KEY_SPACE, CACHE_PHONE_NUMBER)
				.where(QueryBuilder.eq(HandleStoreImpl.SOURCE_ID, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(HandleStoreImpl.SOURCE_KEY, QueryBuilder.bindMarker())));
		deleteNumbers = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete().from(KEY_SPACE, CACHE_PHONE_NUMBER)
				.where(QueryBuilder.eq(HandleStoreImpl.SOURCE_ID, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(HandleStoreImpl.SOURCE_KEY, QueryBuilder.bindMarker())));
		insertLastSync = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEY_SPACE, CACHE_PHONE_NUMBER_LAST_SYNC)
				.values(new String[] { DIR_ID, LAST_SYNC_TIME }, markers(2)));
		// Has no WHERE clause, so it reads the whole last-sync table, one row per directory.
		selectAllLastSync = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select(DIR_ID, LAST_SYNC_TIME)
				.from(KEY_SPACE, CACHE_PHONE_NUMBER_LAST_SYNC));
		// Deletes by source id alone, which removes all of a source's index rows, serial and
		// reversed, in one statement.
		deleteIndexForSource = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete().from(KEY_SPACE, CACHE_PHONE_NUMBER_INDEX)
				.where(QueryBuilder.eq(HandleStoreImpl.SOURCE_ID, QueryBuilder.bindMarker())));
		deleteNumbersForSource = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete().from(KEY_SPACE, CACHE_PHONE_NUMBER)
				.where(QueryBuilder.eq(HandleStoreImpl.SOURCE_ID, QueryBuilder.bindMarker())));
		deleteLastSync = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete().from(KEY_SPACE, CACHE_PHONE_NUMBER_LAST_SYNC)
				.where(QueryBuilder.eq(DIR_ID, QueryBuilder.bindMarker())));
	}

	/**
	 * Returns count bind markers for an insert. count must match the number of column names passed
	 * to values(): 14, 5 and 2 in the constructor.
	 */
	private static Object[] markers(int count) {
		Object[] markers = new Object[count];
		for (int i = 0; i < count; i++) {
			markers[i] = QueryBuilder.bindMarker();
		}
		return markers;
	}

	/**
	 * Replaces the indexed numbers of each user. Unless the tables were just truncated, the
	 * numbers indexed before for a user are removed first; a user given without numbers is only
	 * removed.
	 */
	@Override
	public void updatePhoneNumbers(List<UserPhoneNumberInfo> phoneNumbers, boolean truncateTables) throws CommonDataStoreException {
		// A null or empty list changes nothing, not even the deletes.
		if (CommonUtils.isCollectionNullOrEmpty(phoneNumbers)) {
			return;
		}
		// All old rows go before any new row is written: two users of one source may share a
		// number, and a later delete must not remove a row just written for another user.
		if (!truncateTables) {
			// A user whose dir id or key is empty is skipped by deleteUser with a warning, but is
			// still indexed in the loop below.
			for (UserPhoneNumberInfo info : phoneNumbers) {
				deleteUser(info.getDirId(), info.getDirKey());
			}
		}
		for (UserPhoneNumberInfo info : phoneNumbers) {
			// Duplicates and empty strings are dropped here. A user left with no numbers gets no
			// rows, so after the delete above that user is simply removed from the cache.
			Set<String> numbers = numbersToIndex(info);
			if (numbers.isEmpty()) {
				continue;
			}
			String phoneJson;
			try {
				// Serialized once and written to both tables, so the index rows and the numbers
				// row carry the same JSON. A failure here stops the update, and the users written
				// before this one stay written.
				phoneJson = PojoMapper.toJson(info.getActualPhoneNumbers(), false);
			} catch (IOException e) {
				throw new CommonDataStoreException("Json conversion failed for the phone numbers of " + info.getDirKey(), e);
			}
			for (String number : numbers) {
				// For 5551234 this writes a serial row 5551234 and a reversed row 4321555. A
				// prefix search for 555 hits the first row, and a suffix search for 1234 (reversed
				// to 4321) hits the second.
				insertIndexRow(info, true, number, phoneJson);
				insertIndexRow(info, false, CommonUtils.reverseString(number), phoneJson);
			}
			// Records exactly the set just indexed, so a later deleteUser can rebuild each index
			// key from it.
			executeBase(insertNumbers, info.getDirId(), info.getDirKey(), numbers, phoneJson, info.getDn());
			LOGGER.logBuilderFinest("Indexed phone numbers ", numbers, " of ", info.getDirKey(), " in ", info.getDirId());
		}
	}

	/** The user's numbers and additional numbers, without empty values. */
	private static Set<String> numbersToIndex(UserPhoneNumberInfo info) {
		// The LinkedHashSet keeps first-seen order and drops a number that appears in both lists,
		// so the number is indexed only once.
		Set<String> numbers = new LinkedHashSet<>();
		for (Collection<String> values : Arrays.asList(info.getPhoneNumbers(), info.getAdditionalNumbers())) {
			if (values != null) {
				for (String value : values) {
					if (!CommonUtils.isStringNullOrEmpty(value)) {
						numbers.add(value);
					}
				}
			}
		}
		return numbers;
	}

	/**
	 * When serial is false, normalizedValue must already be reversed. The values follow
	 * insertIndex's column order.
	 */
	private void insertIndexRow(UserPhoneNumberInfo info, boolean serial, String normalizedValue, String phoneJson) throws CommonDataStoreException {
		executeBase(insertIndex, info.getDirId(), serial, normalizedValue, info.getDirKey(), info.getFirstName(), info.getLastName(),
				info.getEmailAndHandlesStagingDataJSON(), phoneJson, info.isPhoto(), info.getAsciiFirstName(), info.getAsciiLastName(),
				info.getDisplayName(), info.getAlias(), info.getDn());
	}

	/** Removes the index rows and the numbers row of one user. */
	private void deleteUser(String dirId, String dirKey) throws CommonDataStoreException {
		// Without both keys no row can be addressed, so the user is logged and skipped.
		if (CommonUtils.isAnyStringsNullOrEmpty(dirId, dirKey)) {
			LOGGER.logBuilderWarn("Phone numbers not deleted: dir id ", dirId, " dir key ", dirKey);
			return;
		}
		// No numbers row means the user has no indexed numbers, so there is nothing to delete.
		Row row = getSingleRowBase(executeBase(selectNumbers, dirId, dirKey));
		if (row == null) {
			return;
		}
		// Rebuilds both keys of each indexed number, reversing the value for the false half as
		// updatePhoneNumbers did.
		for (String number : row.getSet(HandleStoreImpl.PHONE_NUMBERS, String.class)) {
			executeBase(deleteIndex, dirId, true, number, dirKey);
			executeBase(deleteIndex, dirId, false, CommonUtils.reverseString(number), dirKey);
		}
		// The numbers row goes last. If it went first and one of the deletes above failed, the
		// remaining index rows could no longer be found from it.
		executeBase(deleteNumbers, dirId, dirKey);
	}

	@Override
	public Map<String, Long> getAllDirectoriesLastSyncTime() throws CommonDataStoreException {
		// A directory whose row has no time maps to null, so containsKey returns true while get
		// returns null.
		Map<String, Long> result = new HashMap<>();
		for (Row row : executeBase(selectAllLastSync)) {
			result.put(row.getString(DIR_ID), row.isNull(LAST_SYNC_TIME) ? null : row.getLong(LAST_SYNC_TIME));
		}
		return result;
	}

	@Override
	public void setDirectoryLastSyncTime(String dirId, Long lastSyncTime) throws CommonDataStoreException {
		// A Cassandra insert overwrites a row with the same key, so this replaces any earlier time
		// for dirId.
		executeBase(insertLastSync, dirId, lastSyncTime);
	}

	/**
	 * The directory attribute that holds a user's unique id, as mapped under the label UniqueID
	 * in the directory's attribute mappings; null when none is mapped.
	 */
	public String getTypeUniqueIdForGivenDirectory(String dirId) {
		try {
			// A new mapping store is built on this store's session factory on every call.
			LdapAttribute attribute = new LdapAttributeMappingsDataStoreImpl(getSessionFactory()).getAttribute(dirId, UNIQUE_ID_LABEL);
			return attribute == null || CommonUtils.isStringNullOrEmpty(attribute.getAttrValue()) ? null : attribute.getAttrValue();
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Cannot read the unique id attribute of directory ", dirId);
			return null;
		}
	}

	/** Users of the given sources (in that order) with a number starting with the given digits. */
	@Override
	public List<QuickSearchResult> findPhoneNumberDetailsInSerial(String number, List<String> applicationNumbers) throws CommonDataStoreException {
		// For 555 the range runs from 555 to 555 + MAX_CHAR over the serial rows.
		String normalized = normalize(number);
		return find(true, normalized, normalized + MAX_CHAR, applicationNumbers);
	}

	/** Users of the given sources (in that order) with a number ending with the given digits. */
	@Override
	public List<QuickSearchResult> findPhoneNumberDetailsInRevese(String number, List<String> applicationNumbers) throws CommonDataStoreException {
		// Reversing the query matches it against the reversed rows. For 1234 the range runs from
		// 4321 to 4321 + MAX_CHAR, which finds the numbers ending in 1234.
		String reversed = CommonUtils.reverseString(normalize(number));
		return find(false, reversed, reversed + MAX_CHAR, applicationNumbers);
	}

	/** Users of the given sources (in that order) with exactly this number. */
	@Override
	public List<QuickSearchResult> findPhoneNumberExactlyForURI(String pattern, List<String> applicationNumberSet) throws CommonDataStoreException {
		String normalized = normalize(pattern);
		// Equal bounds shrink the range to a single value, so only whole-number matches come back.
		return find(true, normalized, normalized, applicationNumberSet);
	}

	/** The digits of the number (see CommonUtils.normalizePhoneNumber), or the trimmed text if it is not a plain number. */
	private static String normalize(String number) {
		String normalized = CommonUtils.normalizePhoneNumber(number);
		// A null number becomes the empty string, which find answers with an empty list.
		return normalized != null ? normalized : number == null ? "" : number.trim();
	}

	private List<QuickSearchResult> find(boolean serial, String from, String to, List<String> sources) throws CommonDataStoreException {
		List<QuickSearchResult> results = new ArrayList<>();
		// An empty query would match every row of a source, so it returns nothing instead. Null
		// sources also gives an empty list.
		if (from.isEmpty() || sources == null) {
			return results;
		}
		// Sources are queried in list order and their rows appended, so results are grouped by
		// source and ordered by the index key within each. Each query returns at most SEARCH_LIMIT
		// rows, so the total is at most 300 times the number of sources. A user with two numbers
		// in the range gives two results.
		for (String source : sources) {
			for (Row row : executeBase(selectIndexRange, source, serial, from, to)) {
				results.add(toResult(row));
			}
		}
		LOGGER.logBuilderFinest("Phone number search ", from, serial ? " from the start" : " from the end", " in ", sources, ": ", results.size(), " found");
		return results;
	}

	/** A result from an index row; the handles are read in the form of their source. */
	private QuickSearchResult toResult(Row row) throws CommonDataStoreException {
		QuickSearchResult result = new QuickSearchResult();
		// Kept in a local so it can choose how the handles are parsed below.
		String sourceId = getStringColumnValue(row, HandleStoreImpl.SOURCE_ID);
		result.setSourceId(sourceId);
		result.setSourceKey(getStringColumnValue(row, HandleStoreImpl.SOURCE_KEY));
		result.setFirstName(getStringColumnValue(row, HandleStoreImpl.FIRST_NAME));
		result.setLastName(getStringColumnValue(row, HandleStoreImpl.LAST_NAME));
		result.setAsciiFirstName(getStringColumnValue(row, HandleStoreImpl.ASCII_FIRST_NAME));
		result.setAsciiLastName(getStringColumnValue(row, HandleStoreImpl.ASCII_LAST_NAME));
		result.setDisplayName(getStringColumnValue(row, HandleStoreImpl.DISPLAY_NAME));
		result.setAlias(getStringColumnValue(row, HandleStoreImpl.ALIAS));
		result.setDn(getStringColumnValue(row, HandleStoreImpl.DN));
		result.setPhoto(getBooleanColumnValue(row, HandleStoreImpl.IS_PHOTO_PRESENT));
		String handles = getStringColumnValue(row, HandleStoreImpl.HANDLES_AND_EMAILS);
		try {
			// The index row's phone_numbers column holds the JSON list that updatePhoneNumbers
			// wrote.
			result.setPhoneNumbers(PojoMapper.fromJson(getStringColumnValue(row, HandleStoreImpl.PHONE_NUMBERS),
					new TypeReference<List<PhoneNumberType>>() {}));
			// Empty handles leave all three handle fields null.
			if (!CommonUtils.isStringNullOrEmpty(handles)) {
				// USER keeps the raw text. AURA is read as a JSON list of SMGRHandleData. Any
				// other source is read as one LdapHandleDetails object.
				if (HandleStoreImpl.USER.equals(sourceId)) {
					result.setUserHandles(handles);
				} else if (HandleStoreImpl.AURA.equals(sourceId)) {
					result.setSmgrHandleData(PojoMapper.fromJson(handles, new TypeReference<List<SMGRHandleData>>() {}));
				} else {
					result.setLdapHandleDetails(PojoMapper.fromJson(handles, LdapHandleDetails.class));
				}
			}
		} catch (IOException e) {
			// A row that cannot be parsed fails the whole search, not only this result.
			throw new CommonDataStoreException("Stored phone numbers or handles of " + result.getSourceKey() + " cannot be read", e);
		}
		return result;
	}

	@Override
	public void truncatePhoneRelatedData() throws CommonDataStoreException {
		// Clears all three tables, including the last sync times, so no directory has a recorded
		// sync afterwards.
		DataStoreUtils.truncateOrDeleteAllRowsInTable(KEY_SPACE, CACHE_PHONE_NUMBER_INDEX, getSessionFactory());
		DataStoreUtils.truncateOrDeleteAllRowsInTable(KEY_SPACE, CACHE_PHONE_NUMBER, getSessionFactory());
		DataStoreUtils.truncateOrDeleteAllRowsInTable(KEY_SPACE, CACHE_PHONE_NUMBER_LAST_SYNC, getSessionFactory());
		LOGGER.logBuilderFinest("Truncated tables ", CACHE_PHONE_NUMBER_INDEX, " ", CACHE_PHONE_NUMBER, " ", CACHE_PHONE_NUMBER_LAST_SYNC);
	}

	/** Removes every number of a source and its last sync time, so that its next sync is a full one. */
	@Override
	public void deleteBySourceId(String contactSource) throws CommonDataStoreException {
		// A null or empty source deletes nothing.
		if (CommonUtils.isStringNullOrEmpty(contactSource)) {
			return;
		}
		// Each delete uses the source as the key of the rows it removes. The last-sync delete uses
		// the same value as the dir id.
		executeBase(deleteIndexForSource, contactSource);
		executeBase(deleteNumbersForSource, contactSource);
		executeBase(deleteLastSync, contactSource);
	}

	@Override
	public Set<PhoneNumberType> findAllPhoneNumbersForSourceKey(SourceDataKey key) throws CommonDataStoreException {
		Set<PhoneNumberType> result = new HashSet<>();
		// Reads the numbers row that updatePhoneNumbers wrote. When there is no row, the result is
		// an empty set.
		Row row = getSingleRowBase(executeBase(selectNumbers, key.getDirId(), key.getKey()));
		if (row != null) {
			try {
				// actual_phone_numbers holds the numbers as received, with their types. The
				// HashSet merges entries that are equal in both number and type.
				List<PhoneNumberType> numbers = PojoMapper.fromJson(getStringColumnValue(row, ACTUAL_PHONE_NUMBERS),
						new TypeReference<List<PhoneNumberType>>() {});
				// A null parse result leaves the set empty.
				if (numbers != null) {
					result.addAll(numbers);
				}
			} catch (IOException e) {
				throw new CommonDataStoreException("Stored phone numbers of " + key.getKey() + " cannot be read", e);
			}
		}
		return result;
	}
}
