/*
 * Maintains a Cassandra search cache of directory users in keyspace cas_common_data. It holds one
 * handle record per user, prefix and reversed-prefix index rows for handles and names, name data
 * keyed by DN, and an email-to-UUID mapping. Static methods return ordered schema upgrade steps
 * for these tables. updateHandlesAndNames is the write path: it can first delete a user's old rows
 * by reading back the stored cache_handle_data record, then addUserRelatedData writes the index
 * rows and, last, that record. Search methods run range queries on normalized values, use reversed
 * rows to match suffixes, and turn index rows into QuickSearchResult objects, all sharing the
 * prepared statements built in the constructor.
 */
package com.jaltatia.cas.phonenumber.dao.impl;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.json.PojoMapper;
import com.jaltatia.cas.dao.cassandra.helper.QueryExecutor;
import com.jaltatia.cas.dao.cassandra.helper.QueryExecutorImpl;
import com.jaltatia.cas.drs.common.SMGRHandleData;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.HandleStore;
import com.jaltatia.cas.phonenumber.dao.common.LdapHandleDetails;
import com.jaltatia.cas.phonenumber.dao.common.PhoneNumberType;
import com.jaltatia.cas.phonenumber.dao.common.QuickSearchResult;
import com.jaltatia.cas.phonenumber.dao.common.SourceDataKey;
import com.jaltatia.cas.phonenumber.dao.common.UserHandleInfo;
import com.jaltatia.cas.phonenumber.dao.common.UserNameData;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.stores.cassandra.utils.DataStoreUtils;
import com.jaltatia.cas.upgrade.step.AddColumnUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddIndexUpgradeNoRollBack;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.AlterTablePropertiesStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.DropColumnStep;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Every query runs through the executeBase methods inherited from AbstractCassandraDataStoreBase,
 * with either a prepared statement plus positional values or a statement built inline.
 */
public class HandleStoreImpl extends AbstractCassandraDataStoreBase implements HandleStore {
	
	private static final Logger LOGGER = LoggerManager.getLogger(HandleStoreImpl.class.getName());

	/**
	 * One row per user, keyed by source id and source key. Its handles_and_emails map is read back
	 * later to learn which index rows must be deleted for that user.
	 */
	public static final String CACHE_HANDLE_TABLE = "cache_handle_data";
	/**
	 * Handle index: each handle has a serial row under its normalized value and a row under the
	 * reverse of that value, plus quick-search rows. Every row carries a copy of the user's
	 * display data.
	 */
	public static final String CACHE_HANDLE_TABLE_INDEX = "cache_handle_data_index";
	
	/**
	 * Maps a generated UUID to a lower-cased email, keyed by the pair (ID, email).
	 */
	public static final String EMAIL_UNIQUE_ID_MAPPING = "email_unique_id_mapping";
	
	/**
	 * Name index using the same serial and reversed scheme as the handle index, but its key also
	 * holds the source key, so each user's name rows are kept apart.
	 */
	public static final String CACHE_NAME_TABLE_INDEX = "cache_name_data_index";

	/**
	 * Names keyed by DN, source key and source id; getNamesDataForDN reads it by DN alone.
	 */
	public static final String CACHE_NAME_DATA_TABLE = "cache_name_data";
	public static final String CACHE_NAME_DATA_KEY_TABLE = "cache_name_data_key";
	
	/**
	 * In this class these two tables appear only in the upgrade steps that add the dn column.
	 */
	public static final String CACHE_PHONE_NUMBER = "cache_phone_number";
	public static final String CACHE_PHONE_NUMBER_INDEX = "cache_phone_number_index";


	
	//Cache Handle Data
	//Cache Handle Data Index
	public static final String SOURCE_ID = "source_id";
    /**
     * type_of_value tells index rows apart; the values written here are email, imhandle,
     * smgr_login_name, quick_search, first_name, last_name and display_name.
     */
    public static final String TYPE_OF_VALUE = "type_of_value";
    /**
     * True marks a row keyed by the normalized value as written. False marks a row keyed by its
     * reverse, so a prefix range query on reversed rows finds values by their ending.
     */
    public static final String IS_SERIAL = "is_serial";
    public static final String NORMALIZED_VALUE = "normalized_value";
    /**
     * Holds the original value as a key column. A delete must rebuild exactly the string that was
     * inserted, or the row is not removed.
     */
    public static final String ACTUAL_VALUE = "actual_value";
    public static final String SOURCE_KEY = "source_key";
    public static final String SOURCE_DN = "source_dn";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    /**
     * In cache_handle_data this is a map from a label to a set of values. In both index tables it
     * is a text column holding the JSON string supplied by the caller.
     */
    public static final String HANDLES_AND_EMAILS = "handles_and_emails";
    
    public static final String PHONE_NUMBERS = "phone_numbers";
    
    
    /**
     * EMAIL, IM_HANDLE, QUICK_SERACH and SMGR_LOGIN_NAME are type_of_value markers in the index
     * tables; EMAIL is also the email column of the two UUID tables.
     */
    public static final String EMAIL = "email";
    public static final String IM_HANDLE = "imhandle";
    public static final String QUICK_SERACH = "quick_search";
    public static final String SMGR_LOGIN_NAME = "smgr_login_name";
    /**
     * Key under which login names sit inside the handles_and_emails map. It differs from the
     * smgr_login_name type marker used in the index.
     */
    public static final String SMGR_LOGIN_NAME_LABEL = "SMGRLoginname";
    
    public static final String IS_PHOTO_PRESENT = "is_photo_present";
    
    /**
     * addUserRelatedData stores the partner name here: the last name on a first-name row, the
     * first name on a last-name row, and the ASCII first name on a display-name row.
     */
    public static final String CORRESPONDING_FIRST_LAST_NAME = "corresponding_first_last_name";
    
    public static final String ASCII_FIRST_NAME = "ascii_first_name";
    public static final String ASCII_LAST_NAME = "ascii_last_name";
    public static final String DISPLAY_NAME = "display_name";
    public static final String ALIAS = "alias";
    public static final String DN = "dn";
    
    
	 // Identify access key space
    public static final String KEY_SPACE = "cas_common_data";
    /**
     * EMAIL_ADDRESS and IMHANDLE are keys of the handles_and_emails map. AURA, IVIEW and USER are
     * source id values that change how rows are written and read.
     */
    public static final String EMAIL_ADDRESS = "EmailAddress";
    public static final String IMHANDLE = "IMHandle";
    public static final String AURA = "AURA";
    public static final String IVIEW = "IVIEW";
    public static final String USER = "USER";
    
    /**
     * Caps each prefix query made through selectCacheNameIndexTable. getUsersDataOnPartialName
     * runs two such queries per source, so it reads at most 600 rows per source.
     */
    private static final int SEARCH_LIMIT = 300;
    
    /**
     * Read once when the class loads, from a system property with a default of 500. A non-numeric
     * value makes Integer.valueOf throw during class initialization.
     */
    private static final int PARTITION_SIZE = Integer.valueOf(System.getProperty("com.jaltatia.cas.managerdns.batch.size", "500"));
    
    /**
     * Column that holds the UUID in both email tables.
     */
    private static final String ID = "ID";
    /**
     * Table keyed by (email, ID), so the UUID for an email can be read without filtering.
     * addEmailToUniquIdTable writes its rows, and getUUIDByEmailOld back-fills it from the mapping
     * table.
     */
    public static final String EMAIL_UNIQUE_ID_LOOKUP = "email_unique_id_lookup";
    
    
	/**
	 * Each step's end version is the next step's start version (start, _a, _b, resultingVersion),
	 * which links the three table creations into one chain.
	 */
	public static Collection<UpgradeStep> createInitialUpgradeSteps(SessionFactory factory, String startingVersion, String resultingVersion) 
	{
		final List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
        // Here handles_and_emails is a map from text to a frozen set of text (the true flag),
        // unlike the plain text column of the same name in the index tables.
        List<ColumnDefinition> cacheHandleColumnDefinitions = Arrays.asList(
        		new ColumnDefinition(SOURCE_ID, DataType.text()),
        		new ColumnDefinition(SOURCE_KEY, DataType.text()),
        		new ColumnDefinition(HANDLES_AND_EMAILS, DataType.map(DataType.text(), DataType.set(DataType.text(), true))),
        		new ColumnDefinition(FIRST_NAME, DataType.text()),
        		new ColumnDefinition(LAST_NAME, DataType.text())
        );
        // Handle data
        upgradeSteps.add(new AddTableUpgradeStep(factory, startingVersion, startingVersion + "_a", KEY_SPACE, CACHE_HANDLE_TABLE, 
        		cacheHandleColumnDefinitions, Arrays.asList(SOURCE_ID, SOURCE_KEY)));
        
        //cache_handle_data_index
        List<ColumnDefinition> cacheHandleDataIndexColumnDefinitions = Arrays.asList(
        		new ColumnDefinition(SOURCE_ID, DataType.text()),
        		new ColumnDefinition(TYPE_OF_VALUE, DataType.text()),
        		new ColumnDefinition(IS_SERIAL, DataType.cboolean()),
        		new ColumnDefinition(NORMALIZED_VALUE, DataType.text()),
        		new ColumnDefinition(ACTUAL_VALUE, DataType.text()),
        		new ColumnDefinition(SOURCE_KEY, DataType.text()),
        		new ColumnDefinition(FIRST_NAME, DataType.text()),
        		new ColumnDefinition(LAST_NAME, DataType.text()),
        		new ColumnDefinition(HANDLES_AND_EMAILS, DataType.text())
        );
        // Key columns are source id, type, serial flag, normalized value and actual value. Every
        // delete or exact select on this table must bind all five.
        upgradeSteps.add(new AddTableUpgradeStep(factory, startingVersion + "_a", startingVersion + "_b", KEY_SPACE, CACHE_HANDLE_TABLE_INDEX, 
        		cacheHandleDataIndexColumnDefinitions, 
        		Arrays.asList(SOURCE_ID, TYPE_OF_VALUE, IS_SERIAL , NORMALIZED_VALUE, ACTUAL_VALUE )));
        
        
     // name data index
        List<ColumnDefinition> cacheNameDataColumnDefinitions = Arrays.asList(
           		new ColumnDefinition(SOURCE_ID, DataType.text()),
           		new ColumnDefinition(TYPE_OF_VALUE, DataType.text()),
           		new ColumnDefinition(IS_SERIAL, DataType.cboolean()),
           		new ColumnDefinition(NORMALIZED_VALUE, DataType.text()),
           		new ColumnDefinition(ACTUAL_VALUE, DataType.text()),
           		new ColumnDefinition(SOURCE_KEY, DataType.text())
           	);
           // Because source_key is in the key, the same name held by two users gives two separate
           // rows.
           upgradeSteps.add(new AddTableUpgradeStep(factory, startingVersion + "_b", resultingVersion, KEY_SPACE, CACHE_NAME_TABLE_INDEX, 
           		cacheNameDataColumnDefinitions, Arrays.asList(SOURCE_ID, TYPE_OF_VALUE, IS_SERIAL , NORMALIZED_VALUE, ACTUAL_VALUE, SOURCE_KEY) ));
       		return upgradeSteps;
	}
	

	
	/**
	 * Creates the mapping table keyed by (ID, email), then adds a secondary index on email, which
	 * the by-email query in getUUIDByEmailOld relies on.
	 */
	public static Collection<UpgradeStep> createEmailToUUIDMappingTable(final SessionFactory factory, 
			final String startingVersion,
			final String resultingVersion) {
		final List<UpgradeStep> upgradeSteps = new LinkedList<>();

		// email_unique_id_mapping
		final List<ColumnDefinition> emailTOUUIDMappingColumnDefinitions = Arrays.asList(
				new ColumnDefinition(ID, DataType.uuid()),
				new ColumnDefinition(EMAIL, DataType.text()));
		upgradeSteps
				.add(new AddTableUpgradeStep(factory, startingVersion, startingVersion + "_a", 
						KEY_SPACE, EMAIL_UNIQUE_ID_MAPPING,
						emailTOUUIDMappingColumnDefinitions, Arrays.asList(ID, EMAIL)));
		// The index step starts at the version where the table step ends, so it always runs after
		// the table exists.
		upgradeSteps.add(new AddIndexUpgradeNoRollBack(factory, startingVersion + "_a", resultingVersion, 
				KEY_SPACE, EMAIL_UNIQUE_ID_MAPPING, EMAIL));

		return upgradeSteps;
	}
	
	 /**
	  * Drops phone_numbers from both index tables and then adds it back as text. Dropping a column
	  * discards its stored values, so the column stays empty until users are written again.
	  */
	 public static Collection<UpgradeStep> updateTableColumn(final SessionFactory factory, final String startingVersion, final String resultingVersion) {
	    
	        final List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
	         
	        upgradeSteps.add(new DropColumnStep(factory, startingVersion, startingVersion+"_a", KEY_SPACE, CACHE_HANDLE_TABLE_INDEX, new ColumnDefinition(PHONE_NUMBERS, DataType.text())));
	        upgradeSteps.add(new DropColumnStep(factory, startingVersion+"_a", startingVersion+"_b", KEY_SPACE, CACHE_NAME_TABLE_INDEX, new ColumnDefinition(PHONE_NUMBERS, DataType.text())));
	        upgradeSteps.add(new AddColumnUpgradeStep(factory, startingVersion+"_b", startingVersion+"_c", KEY_SPACE, CACHE_HANDLE_TABLE_INDEX, new ColumnDefinition(PHONE_NUMBERS, DataType.text())));
	        upgradeSteps.add(new AddColumnUpgradeStep(factory, startingVersion+"_c", resultingVersion, KEY_SPACE, CACHE_NAME_TABLE_INDEX, new ColumnDefinition(PHONE_NUMBERS, DataType.text())));
	        return upgradeSteps;

	    }
	
	
	
    
    /**
     * A single step creates cache_name_data with key (source_dn, source_key, source_id), matching
     * the bind order of insertCacheNameTable and deleteCacheNameTable.
     */
    public static Collection<UpgradeStep> addCacheNameDataTable(final SessionFactory factory, 
    		final String startingVersion, 
    		final String resultingVersion) {
    	
    	final List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();


        List<ColumnDefinition> cacheNameDataColumnDefinitions = Arrays.asList(
        		new ColumnDefinition(SOURCE_DN, DataType.text()),
        		new ColumnDefinition(SOURCE_KEY, DataType.text()),
        		new ColumnDefinition(SOURCE_ID, DataType.text()),
        		new ColumnDefinition(DISPLAY_NAME, DataType.text()),
        		new ColumnDefinition(FIRST_NAME, DataType.text()),
        		new ColumnDefinition(LAST_NAME, DataType.text())
        );
        // cache_name_data
        upgradeSteps.add(new AddTableUpgradeStep(factory, startingVersion, resultingVersion, KEY_SPACE, CACHE_NAME_DATA_TABLE, 
        		cacheNameDataColumnDefinitions, Arrays.asList(SOURCE_DN, SOURCE_KEY, SOURCE_ID )));
    	return upgradeSteps;	
    }
    
  	/**
  	 * Adds source_dn to cache_handle_data; deleteUserRelatedOldData reads it to find the matching
  	 * cache_name_data row.
  	 */
  	public static Collection<UpgradeStep> addDnColumnToCacheHandleTable(final SessionFactory factory, final String startingVersion, final String resultingVersion) {  
          final List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();

      upgradeSteps.add(new AddColumnUpgradeStep(factory, startingVersion, resultingVersion, KEY_SPACE, CACHE_HANDLE_TABLE, new ColumnDefinition(SOURCE_DN, DataType.text())));
      return upgradeSteps;
     
     }
	
    
  	/**
  	 * Four add-column steps chained through _a, _b and _c. The name index gains the handles JSON
  	 * and partner-name columns that formReturnListForName reads.
  	 */
  	public static Collection<UpgradeStep> alterCacheTableUpgradeSteps( final SessionFactory factory, final String startingVersion, final String resultingVersion ) {
       	
  		final List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
       	upgradeSteps.add(new AddColumnUpgradeStep(factory, startingVersion, startingVersion+"_a", KEY_SPACE, CACHE_HANDLE_TABLE_INDEX, new ColumnDefinition(PHONE_NUMBERS, DataType.text())));
       	upgradeSteps.add(new AddColumnUpgradeStep(factory, startingVersion+"_a", startingVersion+"_b", KEY_SPACE, CACHE_NAME_TABLE_INDEX, new ColumnDefinition(PHONE_NUMBERS, DataType.text())));	
       	upgradeSteps.add(new AddColumnUpgradeStep(factory, startingVersion+"_b", startingVersion+"_c", KEY_SPACE, CACHE_NAME_TABLE_INDEX, new ColumnDefinition(HANDLES_AND_EMAILS, DataType.text())));
   		upgradeSteps.add(new AddColumnUpgradeStep(factory, startingVersion+"_c", resultingVersion, KEY_SPACE, CACHE_NAME_TABLE_INDEX, new ColumnDefinition(CORRESPONDING_FIRST_LAST_NAME, DataType.text())));
  		return upgradeSteps;
      }
   	
/**
 * Adds the photo flag that addNewHandlesToIndex writes and formReturnList reads back.
 */
public static Collection<UpgradeStep> addPhotoRelatedColumnInHandle(final SessionFactory factory, final String startingVersion, final String resultingVersion) {
        
       	final List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
       	
       	upgradeSteps.add(new AddColumnUpgradeStep(factory, startingVersion, resultingVersion, KEY_SPACE, CACHE_HANDLE_TABLE_INDEX, new ColumnDefinition(IS_PHOTO_PRESENT, DataType.cboolean())));	
       	
       	return upgradeSteps;
        }


	/**
	 * Adds ASCII names, display name and alias to the handle index; insertCacheHandleTableIndex
	 * writes all four.
	 */
	public static Collection<UpgradeStep> addColumnsCacheTableUpgradeSteps( final SessionFactory factory, final String startingVersion, final String resultingVersion ) {
       	
  		final List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
       	upgradeSteps.add(new AddColumnUpgradeStep(factory, startingVersion, startingVersion+"_a", 
       				KEY_SPACE, CACHE_HANDLE_TABLE_INDEX, new ColumnDefinition(ASCII_FIRST_NAME, DataType.text())));
       	upgradeSteps.add(new AddColumnUpgradeStep(factory, startingVersion+"_a", startingVersion+"_b", 
       				KEY_SPACE, CACHE_HANDLE_TABLE_INDEX, new ColumnDefinition(ASCII_LAST_NAME, DataType.text())));
       	upgradeSteps.add(new AddColumnUpgradeStep(factory, startingVersion+"_b", startingVersion+"_c", 
       				KEY_SPACE, CACHE_HANDLE_TABLE_INDEX, new ColumnDefinition(DISPLAY_NAME, DataType.text())));
  		upgradeSteps.add(new AddColumnUpgradeStep(factory, startingVersion+"_c", resultingVersion, 
  					KEY_SPACE, CACHE_HANDLE_TABLE_INDEX, new ColumnDefinition(ALIAS, DataType.text())));
  		return upgradeSteps;
    }
	
			/**
			 * Stores ASCII names on cache_handle_data so deleteUserRelatedOldData can later remove
			 * the ASCII name rows too.
			 */
			public static Collection<UpgradeStep> addAsciiNamesToCacheHandle( final SessionFactory factory, final String startingVersion, final String resultingVersion ) {
		       	
		  		final List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
		       	
		       	upgradeSteps.add(new AddColumnUpgradeStep(factory, startingVersion, startingVersion+"_a", 
		       			KEY_SPACE, CACHE_HANDLE_TABLE, new ColumnDefinition(ASCII_FIRST_NAME, DataType.text())));
		       	upgradeSteps.add(new AddColumnUpgradeStep(factory, startingVersion+"_a", resultingVersion, 
		       			KEY_SPACE, CACHE_HANDLE_TABLE, new ColumnDefinition(ASCII_LAST_NAME, DataType.text())));
		  		
		  		return upgradeSteps;
		  	}
		
	/**
	 * These statements are built once in the constructor and shared by every method. Values are
	 * bound by position, so each Object[] must follow the column order of that statement's where
	 * clause or values list.
	 */
	private CassandraPreparedStatement deleteCacheHandleIndexTableDelete;
	private CassandraPreparedStatement insertCacheHandleTableIndex;	
	private CassandraPreparedStatement selectCacheHandleTableIndex;
	private CassandraPreparedStatement selectCacheHandleTableIndexRange;



	private CassandraPreparedStatement deleteCacheHandleTable;
	private CassandraPreparedStatement insertCacheHandleTable;		
	private CassandraPreparedStatement selectCacheHandleTable;
	
	private CassandraPreparedStatement insertCacheNameTable;
	private CassandraPreparedStatement deleteCacheNameTable;
	private CassandraPreparedStatement selectCacheNameTable;
	
	private CassandraPreparedStatement deleteCacheNameIndexTableDelete;
	private CassandraPreparedStatement insertCacheNameIndexTableInsert;
	private CassandraPreparedStatement selectCacheNameIndexTable;
	
    private CassandraPreparedStatement selectUUIDByEmailStmt;
    private CassandraPreparedStatement insertIntoEmailToUUIDLookTable;
    
    private CassandraPreparedStatement selectCacheHandleTableIndexForEmail;

	public HandleStoreImpl(final SessionFactory sessionFactory) {
		super(sessionFactory);
		
		// Bind order is source id, type, serial flag, normalized value, actual value.
		deleteCacheHandleIndexTableDelete = new CassandraPreparedStatement(sessionFactory, 
				QueryBuilder
				.delete()
				.from(KEY_SPACE, CACHE_HANDLE_TABLE_INDEX)
				.where(QueryBuilder.eq(SOURCE_ID, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(TYPE_OF_VALUE, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(IS_SERIAL, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(NORMALIZED_VALUE, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(ACTUAL_VALUE, QueryBuilder.bindMarker())));
		

		// Sixteen columns, most of them copies of user data. Deletes rebuild only the five key
		// values.
		insertCacheHandleTableIndex = new CassandraPreparedStatement(sessionFactory, 
				QueryBuilder.insertInto(KEY_SPACE, CACHE_HANDLE_TABLE_INDEX)
				.values(
						new String[] {SOURCE_ID,  TYPE_OF_VALUE, IS_SERIAL, NORMALIZED_VALUE, ACTUAL_VALUE, SOURCE_KEY, FIRST_NAME, LAST_NAME, HANDLES_AND_EMAILS, PHONE_NUMBERS, IS_PHOTO_PRESENT, ASCII_FIRST_NAME, ASCII_LAST_NAME, DISPLAY_NAME, ALIAS, DN },
						new Object[] { QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), 
						QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker() } 
						));		

		// Bind order is source id, source key, type, serial flag, normalized value, actual value.
		// This differs from the handle index delete, which has no source key.
		deleteCacheNameIndexTableDelete = new CassandraPreparedStatement(sessionFactory, 
			QueryBuilder.delete()
				.from(KEY_SPACE, CACHE_NAME_TABLE_INDEX)
				.where(QueryBuilder.eq(SOURCE_ID, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(SOURCE_KEY, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(TYPE_OF_VALUE, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(IS_SERIAL, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(NORMALIZED_VALUE, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(ACTUAL_VALUE, QueryBuilder.bindMarker())));
		
		
		insertCacheNameIndexTableInsert = new CassandraPreparedStatement(sessionFactory, 
				QueryBuilder.insertInto(KEY_SPACE, CACHE_NAME_TABLE_INDEX)
				.values(
						new String[] {SOURCE_ID, SOURCE_KEY, TYPE_OF_VALUE, IS_SERIAL, NORMALIZED_VALUE, ACTUAL_VALUE, CORRESPONDING_FIRST_LAST_NAME, HANDLES_AND_EMAILS, PHONE_NUMBERS },
						new Object[] { QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), 
										QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker() } 
						));		
		
		// Bind order is DN, source key, source id, display name, first name, last name.
		insertCacheNameTable = new CassandraPreparedStatement(sessionFactory, 
				QueryBuilder.insertInto(KEY_SPACE, CACHE_NAME_DATA_TABLE)
				.values(
						new String[] {SOURCE_DN, SOURCE_KEY, SOURCE_ID, DISPLAY_NAME, FIRST_NAME, LAST_NAME },
						new Object[] { QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker()
									} 
				));					
		
		deleteCacheNameTable = new CassandraPreparedStatement(sessionFactory, 
			QueryBuilder.delete()
			.from(KEY_SPACE, CACHE_NAME_DATA_TABLE)
				.where(QueryBuilder.eq(SOURCE_DN, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(SOURCE_KEY, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(SOURCE_ID, QueryBuilder.bindMarker())));	
		
		
		// Removes a user's record by both of its key columns.
		deleteCacheHandleTable = new CassandraPreparedStatement(sessionFactory, 
				QueryBuilder
				.delete()
				.from(KEY_SPACE, CACHE_HANDLE_TABLE)
				.where(QueryBuilder.eq(SOURCE_ID, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(SOURCE_KEY, QueryBuilder.bindMarker()))
				);
		
		
		insertCacheHandleTable = new CassandraPreparedStatement(sessionFactory, 
				QueryBuilder.insertInto(KEY_SPACE, CACHE_HANDLE_TABLE)
				.values(
						new String[] {SOURCE_ID, SOURCE_KEY, HANDLES_AND_EMAILS, FIRST_NAME, LAST_NAME, ASCII_FIRST_NAME, ASCII_LAST_NAME, SOURCE_DN},
						new Object[] { QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), 
										QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker() } 
						));	
		
		
		// Binds source id, then serial flag, then type, which differs from the delete.
		// getDisplayNameForUser and findUsersOnHandleStrictMatch pass values in this order.
		selectCacheHandleTableIndex = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().from(KEY_SPACE, CACHE_HANDLE_TABLE_INDEX)
				.where(QueryBuilder.eq(SOURCE_ID, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(IS_SERIAL, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(TYPE_OF_VALUE, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(NORMALIZED_VALUE, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(ACTUAL_VALUE, QueryBuilder.bindMarker()))
				);	
		
		// Same bind order, with a lower and an upper bound on normalized_value, for partial handle searches.
		selectCacheHandleTableIndexRange = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().from(KEY_SPACE, CACHE_HANDLE_TABLE_INDEX)
				.where(QueryBuilder.eq(SOURCE_ID, QueryBuilder.bindMarker())).and(QueryBuilder.eq(IS_SERIAL, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(TYPE_OF_VALUE, QueryBuilder.bindMarker())).and(QueryBuilder.gte(NORMALIZED_VALUE, QueryBuilder.bindMarker()))
				.and(QueryBuilder.lte(NORMALIZED_VALUE, QueryBuilder.bindMarker())));
		
		selectCacheHandleTableIndexForEmail = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().from(KEY_SPACE, CACHE_HANDLE_TABLE_INDEX)
				.where(QueryBuilder.eq(SOURCE_ID, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(SOURCE_KEY, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(TYPE_OF_VALUE, QueryBuilder.bindMarker()))
				);	
		
		// Lists columns explicitly, including source_dn and the ASCII names that
		// deleteUserRelatedOldData and findDnFromSourceKey read.
		selectCacheHandleTable = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select(SOURCE_ID, SOURCE_KEY, HANDLES_AND_EMAILS, FIRST_NAME, LAST_NAME, ASCII_FIRST_NAME, ASCII_LAST_NAME, SOURCE_DN)
				.from(KEY_SPACE, CACHE_HANDLE_TABLE)
				.where(QueryBuilder.eq(SOURCE_ID, QueryBuilder.bindMarker())) 
				.and(QueryBuilder.eq(SOURCE_KEY, QueryBuilder.bindMarker()))
				);	
		
		
		// Prefix range on normalized_value, capped at SEARCH_LIMIT rows. Bind order is source id,
		// type, serial flag, lower bound, upper bound.
		selectCacheNameIndexTable = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().from(KEY_SPACE, CACHE_NAME_TABLE_INDEX)
				.where(QueryBuilder.eq(SOURCE_ID, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(TYPE_OF_VALUE, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(IS_SERIAL, QueryBuilder.bindMarker()))
				.and(QueryBuilder.gte(NORMALIZED_VALUE, QueryBuilder.bindMarker()))
				.and(QueryBuilder.lte(NORMALIZED_VALUE, QueryBuilder.bindMarker())).limit(SEARCH_LIMIT)
				);	
		
		// Selects by DN alone and may return several rows when one DN appears with different
		// source keys or ids.
		selectCacheNameTable = new CassandraPreparedStatement(sessionFactory,  QueryBuilder.select().from(KEY_SPACE, CACHE_NAME_DATA_TABLE)
				.where(QueryBuilder.eq(SOURCE_DN, QueryBuilder.bindMarker()))
				);	
		
		// Fast path for reading an email's UUID; the email is bound as the first key column.
		selectUUIDByEmailStmt = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select(ID)
				.from(KEY_SPACE, EMAIL_UNIQUE_ID_LOOKUP).where(QueryBuilder.eq(EMAIL, QueryBuilder.bindMarker())));
		// Bind order is email, then UUID; getUUIDByEmailOld uses it to copy a mapping row into the
		// lookup table.
		insertIntoEmailToUUIDLookTable = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEY_SPACE,
				EMAIL_UNIQUE_ID_LOOKUP).value(EMAIL, QueryBuilder.bindMarker()).value(ID,QueryBuilder.bindMarker()));
		
	}
	
	/**
	 * Writes a batch of users. When ignoreExistingDataCheck is false, it first removes everything
	 * stored for each user, then inserts fresh rows.
	 */
	@Override
	public void updateHandlesAndNames(final List<UserHandleInfo> batchOfUsers, 
			boolean ignoreExistingDataCheck,final Map<String,String> uuidCache) throws CommonDataStoreException {
		
		// A null or empty batch returns without touching the store.
		if (CommonUtils.isCollectionNullOrEmpty(batchOfUsers)) {
			return;
		}
		
		LOGGER.logBuilderFinest("batch of users for handles ", batchOfUsers);
		
		// All deletes finish before any insert. A user listed twice in one batch is therefore not
		// wiped by its own second delete after its first insert.
		if(! ignoreExistingDataCheck)
		{
			// For each user, delete all the data in all DBs
			for (UserHandleInfo userHandleInfo : batchOfUsers) 
			{
				deleteUserRelatedOldData(userHandleInfo);
			}
		}

		// now just insert the data	
		for (UserHandleInfo userHandleInfo : batchOfUsers) 
		{
				try {
					// The same uuidCache is passed to every user. Once an email's UUID is created
					// it sits in the map, and later users with that email skip creation.
					addUserRelatedData(userHandleInfo,ignoreExistingDataCheck,uuidCache);
				}
				catch (IOException ioException){
					// Only IOException from JSON conversion is wrapped. Any exception stops the
					// loop, leaving the users already processed written.
					throw new CommonDataStoreException("Json conversion failed ", ioException);
				}	
		}
	}

	/**
	 * Mirrors addNewHandlesToIndex step by step. Each normalized form removes a serial row and a
	 * reversed row; for a form "abc" these are (dirId, type, true, "abc", handle) and (dirId,
	 * type, false, "cba", handle).
	 */
	private void deleteOldHandlesFromIndex(final String typeOfValue, final String handleId, 
			final String dirId,final QueryExecutor batchOfStatements) throws CommonDataStoreException {

		// normalize the handle 
		List<String> normalizeHandleIdList = CommonUtils.stripAccentsAndNormalize(handleId);

		for (String normalizeHandleId : normalizeHandleIdList) {

			executeBase(deleteCacheHandleIndexTableDelete, new Object[] { dirId, typeOfValue, true, normalizeHandleId, handleId });

			String reversenormalizeHandleId = CommonUtils.reverseString(normalizeHandleId);
			executeBase(deleteCacheHandleIndexTableDelete, new Object[] { dirId, typeOfValue, false, reversenormalizeHandleId, handleId });
		}

		// Delete removable elements from Quick Search before searching
		String handleValueForQuickSearch = handleId.toLowerCase();		
		// Lower-cased and passed through allProtocolRemoverFromStart exactly as on insert. The
		// processed string, not the original handle, is the stored actual_value.
		handleValueForQuickSearch = CommonUtils.allProtocolRemoverFromStart(handleValueForQuickSearch);

		// normalize the quick search 
		List<String> normalizedHandleValueForQuickSearchList = CommonUtils.stripAccentsAndNormalize(handleValueForQuickSearch);

		for (String normalizedHandleValueForQuickSearch : normalizedHandleValueForQuickSearchList) {
			// Only serial quick-search rows are ever written, so there is no reversed delete here.
			executeBase(deleteCacheHandleIndexTableDelete, new Object[] { dirId, QUICK_SERACH, true, normalizedHandleValueForQuickSearch, handleValueForQuickSearch });
		}
	}

	/**
	 * The name index key holds the source key, so only this user's name rows are removed. The name
	 * must equal the stored actual_value exactly.
	 */
	private void deleteOldNamesFromIndex(final String typeOfValue, final String name, 
			final String dirId, final String dirKey,final QueryExecutor batchOfStatements) throws CommonDataStoreException {

		List<String> normalizeNameList = CommonUtils.stripAccentsAndNormalize(name);

		for (String normalizeName : normalizeNameList) {

			executeBase(deleteCacheNameIndexTableDelete, new Object[] { dirId, dirKey, typeOfValue, true, normalizeName, name });

			String reverseNormalizeName = CommonUtils.reverseString(normalizeName);
			executeBase(deleteCacheNameIndexTableDelete, new Object[] { dirId, dirKey, typeOfValue, false, reverseNormalizeName, name });
		}
		
	}
	/**
	 * Values follow the delete's where order: DN, source key, source id.
	 */
	private void deleteOldNamesFromNamesData(final String sourceKey, final String sourceDN,
			final String sourceId,final QueryExecutor batchOfStatements) throws CommonDataStoreException {
		executeBase(deleteCacheNameTable, new Object[] {  sourceDN, sourceKey, sourceId  });
	}
		
	/**
	 * Collects the available names data in cache related to DN and returns 
	 * the results in a Map.
	 */
	@Override
	public Map<String, UserNameData> getNamesDataForDN(final Set<String> userDNs) 
			throws CommonDataStoreException {
		// Runs one query per DN. Results are keyed by the row's source_dn, so when several rows
		// share a DN the last row read wins. Null or empty input gives an empty map.
		final Map<String, UserNameData> dnNamesDataMap = new HashMap<String, UserNameData>();
		if(CommonUtils.isCollectionNotNullOrEmpty(userDNs)) {
			for(String userDn : userDNs) {
					for (Row result : executeBase(selectCacheNameTable, new Object[] { userDn })) {
						final UserNameData userNameData = new UserNameData();
						userNameData.setSourceDN(getStringColumnValue(result, SOURCE_DN));
						userNameData.setSourceKey(getStringColumnValue(result, SOURCE_KEY));
						userNameData.setSourceId(getStringColumnValue(result, SOURCE_ID));
						userNameData.setDisplayName(getStringColumnValue(result, DISPLAY_NAME));
						userNameData.setFirstName(getStringColumnValue(result, FIRST_NAME));
						userNameData.setLastName(getStringColumnValue(result, LAST_NAME));
						dnNamesDataMap.put(userNameData.getSourceDN(), userNameData);
					}
				
				
			}
		}
		return dnNamesDataMap;
	}
	
	private void deleteOldHandlesFromCache(

			final String dirId,  final String dirKey,final QueryExecutor batchOfStatements) throws CommonDataStoreException {
		// Removes the stored record that the other deletes were driven from.
		executeBase(deleteCacheHandleTable, new Object[] { dirId, dirKey});
	}

	/**
	 * Deletes are driven by the stored cache_handle_data row, not by incoming data. Rows written
	 * for old handles or names are still found after the user's data has changed.
	 */
	@Override
	public void deleteUserRelatedOldData(final UserHandleInfo userHandleInfo) throws CommonDataStoreException {
		
		String dirId = userHandleInfo.getDirId();
		String dirKey = userHandleInfo.getDirKey();
		
		Iterator<Row> resultIterator = null;
		// If either id is null or empty, nothing is read and the method only logs, leaving any
		// existing rows in place.
		if (!CommonUtils.isAnyStringsNullOrEmpty(dirId, dirKey)) {

			resultIterator = executeBase(selectCacheHandleTable, new Object[] { dirId, dirKey}).iterator();
		} else {
			LOGGER.logBuilderWarn("in Handle delete Dir id ", dirId, "  dirkey ", dirKey, " is coming null ... ");
		}

		if (resultIterator != null) {

			while (resultIterator.hasNext()) {
				QueryExecutorImpl impl = new QueryExecutorImpl(super.getSessionFactory());
				Row resultOfOneUser = resultIterator.next();
				
				// Maps labels such as EmailAddress, IMHandle and SMGRLoginname to the value sets
				// written by insertHandlesToCache.
				Map<String, Set<String>> oldHandlesOfGivenUser = resultOfOneUser.getMap( 
								HANDLES_AND_EMAILS, 
								TypeToken.of(String.class), 
								new TypeToken<Set<String>>(){});
				
				Set<String>	emailAddress = oldHandlesOfGivenUser.get(HandleStoreImpl.EMAIL_ADDRESS);
				Set<String>	imHandle = oldHandlesOfGivenUser.get(HandleStoreImpl.IMHANDLE);
				Set<String> smgrLoginNameSet = oldHandlesOfGivenUser.get(HandleStoreImpl.SMGR_LOGIN_NAME_LABEL);//AURA smgrLoginName
				
				String displayName = null;
				
				// The display name is looked up before this type's index rows are deleted, because
				// getDisplayNameForUser reads those rows. In the other order the display-name rows
				// would stay in the name index.
				if (!CommonUtils.isCollectionNullOrEmpty(emailAddress)) {
					displayName = getDisplayNameForUser(EMAIL, displayName,emailAddress,dirId);
					for (String eachEmail : emailAddress) {
						deleteOldHandlesFromIndex(EMAIL, eachEmail, dirId, impl);
					}
				}
				
				if (!CommonUtils.isCollectionNullOrEmpty(imHandle)) {
					// getDisplayNameForUser returns the passed name unchanged when it is
					// non-empty, so IM handles are searched only when the emails gave no display
					// name.
					displayName = getDisplayNameForUser(IM_HANDLE, displayName,imHandle,dirId);
					for (String eachIM : imHandle) {
						deleteOldHandlesFromIndex(IM_HANDLE, eachIM, dirId, impl);
					}
				}
				LOGGER.logBuilderInfo("SMGR login name  ", smgrLoginNameSet);
				// dirId is known to be non-empty here, because rows are only iterated when both
				// ids passed the check above.
				if (!CommonUtils.isCollectionNullOrEmpty(smgrLoginNameSet) && !dirId.equals(HandleStoreImpl.AURA)) {
					displayName = getDisplayNameForUser(SMGR_LOGIN_NAME, displayName, smgrLoginNameSet, dirId);
					for (String eachSMGRLogingName : smgrLoginNameSet) {
						LOGGER.logBuilderInfo("Going to delete the smgrloginname " ,eachSMGRLogingName);
						deleteOldHandlesFromIndex(SMGR_LOGIN_NAME, eachSMGRLogingName, dirId, impl);
					}
				}
				else if (dirId.equals(HandleStoreImpl.AURA))
				{
					// For AURA, addUserRelatedData indexes dirKey itself as the SMGR login name,
					// so that row is removed here instead of any stored login names.
					deleteOldHandlesFromIndex(SMGR_LOGIN_NAME, dirKey, dirId, impl);
				}
				else
					LOGGER.logBuilderWarn("SmgrLoginName row is not deleted from Cache_Handles_Data_Index table");

				// Plain and ASCII names are both indexed under first_name and last_name types, so
				// both forms are removed. Identical forms simply delete the same rows twice.
				String firstName = resultOfOneUser.getString(FIRST_NAME);
				String lastName = resultOfOneUser.getString(LAST_NAME);
				
				if (!CommonUtils.isStringNullOrEmpty(firstName)) {
					deleteOldNamesFromIndex(FIRST_NAME, firstName, dirId, dirKey, impl);
				}

				if (!CommonUtils.isStringNullOrEmpty(lastName)) {
					deleteOldNamesFromIndex(LAST_NAME, lastName, dirId, dirKey, impl);
				}
				
				// ascii names
				String asciiFirstName = resultOfOneUser.getString(ASCII_FIRST_NAME);
				String asciiLastName = resultOfOneUser.getString(ASCII_LAST_NAME);
				
				if (!CommonUtils.isStringNullOrEmpty(asciiFirstName)) {
					deleteOldNamesFromIndex(FIRST_NAME, asciiFirstName, dirId, dirKey, impl);
				}

				if (!CommonUtils.isStringNullOrEmpty(asciiLastName)) {
					deleteOldNamesFromIndex(LAST_NAME, asciiLastName, dirId, dirKey, impl);
				}
				
				//********** Display name delete
				if (!CommonUtils.isStringNullOrEmpty(displayName)) {
					deleteOldNamesFromIndex(DISPLAY_NAME, displayName, dirId, dirKey, impl);	
				}
				
				// addUserRelatedData writes a cache_name_data row only when it had a DN, so
				// records without source_dn skip this delete.
				String sourceDN = resultOfOneUser.getString(SOURCE_DN);
				if (!CommonUtils.isStringNullOrEmpty(sourceDN)) {
					deleteOldNamesFromNamesData(dirKey, sourceDN, dirId, impl);	
				}
								
				// Deleted last because this row lists what to remove. If an earlier delete throws,
				// the row survives and a later call can repeat the whole cleanup.
				deleteOldHandlesFromCache(dirId, dirKey, impl);
			}
		}			
	}
	
	@Override
	public Set<String> findEmailsForDirKey(UserHandleInfo userHandleInfo ) throws CommonDataStoreException {
		// Both overloads feed the same helper with a directory id and a directory key.
		return findEmailsForDirKeyHelper(userHandleInfo.getDirId(), userHandleInfo.getDirKey());
	}
	
	@Override
	public Set<String> findEmailsForDirKey(SourceDataKey sourceKey ) throws CommonDataStoreException {
		return findEmailsForDirKeyHelper(sourceKey.getDirId(), sourceKey.getKey());
	}
	
	/**
	 * Collects non-null values under the EmailAddress label of each matching record. Returns an
	 * empty set when either id is empty or no record exists.
	 */
	private Set<String> findEmailsForDirKeyHelper(final String dirId, final String dirKey) throws CommonDataStoreException {


		Set<String> emailAddress = new HashSet<String>();
		Iterator<Row> resultIterator = null;
		LOGGER.logBuilderFine("Executing Query to get users by dir id", selectCacheHandleTable.getQueryString(), "with values", dirId, dirKey);
		if (!CommonUtils.isAnyStringsNullOrEmpty(dirId, dirKey)) {

			resultIterator = executeBase(selectCacheHandleTable, new Object[] { dirId, dirKey}).iterator();
		} else {
			LOGGER.logBuilderWarn("in get email for Dir id ", dirId, "  dirkey ", dirKey, " is coming null ... ");
		}

		if (resultIterator != null) {

			while (resultIterator.hasNext()) {

				Row resultOfOneUser = resultIterator.next();
				Map<String, Set<String>> handlesAndEmails = resultOfOneUser.getMap( 
								HANDLES_AND_EMAILS, 
								TypeToken.of(String.class), 
								new TypeToken<Set<String>>(){});
				
				if(handlesAndEmails.containsKey(HandleStoreImpl.EMAIL_ADDRESS)) {
					Set<String> emailsSet = handlesAndEmails.get(HandleStoreImpl.EMAIL_ADDRESS);
					
					if (!emailsSet.isEmpty()) {
						for(String emailValue : emailsSet) {
							if(null != emailValue) {
								emailAddress.add(emailValue);
							}
						}
					}						
				}
			}

		}
		return emailAddress;
	}
	
	/**
	 * Returns displayName unchanged when it is already set. Otherwise it searches the serial index
	 * rows of each value and stops at the first non-empty display_name, breaking out of all three
	 * loops.
	 */
	private String getDisplayNameForUser(final String type,String displayName,final Set<String> valueSet, final String dirId) throws CommonDataStoreException {
		
		//Email/IM to find display Name
		if (CommonUtils.isStringNullOrEmpty(displayName)) {

			for (String value : valueSet) {

				List<String> normalizedValues = CommonUtils.stripAccentsAndNormalize(value);
				for (String normalizedValue : normalizedValues) {
					
					LOGGER.logBuilderInfo("Selecting Display Name using : ", selectCacheHandleTableIndex.getQueryString(), " with : ",
							dirId, ",true,", type, ",", normalizedValue, ",", value);
					// Bind order follows selectCacheHandleTableIndex: id, serial flag, type,
					// normalized, actual. If emails a and b both have rows and only b's holds a
					// name, that name is returned; Set order is not defined, so with two differing
					// names either may come back.
					Iterator<Row> resultIterator = executeBase(selectCacheHandleTableIndex, new Object[] { dirId, true, type, normalizedValue, value }).iterator();
				while (resultIterator.hasNext()) {

						Row result = resultIterator.next();
						
						displayName = getStringColumnValue(result, DISPLAY_NAME, null);
						if (!CommonUtils.isStringNullOrEmpty(displayName)) {
							LOGGER.logBuilderInfo("Got displayName : ", displayName);
                        	break;
                        }
					}
					if (!CommonUtils.isStringNullOrEmpty(displayName)) {
						break;
					}

				}
				if (!CommonUtils.isStringNullOrEmpty(displayName)) {
					break;
				}
			}

		}

		LOGGER.logBuilderFinest("Returning Displayname - ", displayName);

		return displayName;
	}
	
	/**
	 * Writes a serial and a reversed row for each normalized form, plus serial quick-search rows.
	 * Each row copies the user's names, handles JSON, phone JSON, photo flag, alias and DN, so a
	 * search result needs no second read.
	 */
	private void addNewHandlesToIndex(final String typeOfValue, final String handleId, 
			final String dirId, final String dirKey,final String firstName,
			final String lastName,final String emailAndHandlesStagingDataJSON,
			final List<PhoneNumberType> newNumbers,final boolean isPhoto,
			final String asciiFirstName,final String asciiLastName,
			final String displayName,final String alias, final QueryExecutor batchOfStatements,final String dn) throws CommonDataStoreException , IOException{	

		List<String> normalizeHandleIdList = CommonUtils.stripAccentsAndNormalize(handleId);
		// Phone numbers are serialized once and the same JSON string goes into every row written
		// below.
		String phoneJson = PojoMapper.toJson(newNumbers,false);
		for (String normalizeHandleId : normalizeHandleIdList) {
			
			executeBase(insertCacheHandleTableIndex, new Object[] {dirId, typeOfValue, true, normalizeHandleId, handleId ,dirKey, firstName, lastName, emailAndHandlesStagingDataJSON, phoneJson, isPhoto,
					asciiFirstName, asciiLastName, displayName, alias, dn});

			String reversenormalizeHandleId = CommonUtils.reverseString(normalizeHandleId);
			executeBase(insertCacheHandleTableIndex, new Object[] { dirId, typeOfValue, false, reversenormalizeHandleId, handleId, dirKey, firstName, 
					lastName, emailAndHandlesStagingDataJSON, phoneJson, isPhoto, asciiFirstName, asciiLastName, displayName, alias, dn });
		}

		// Delete removable elements from Quick Search before searching
		String handleValueForQuickSearch = handleId.toLowerCase();
		// This processing must stay in step with deleteOldHandlesFromIndex, or quick-search rows
		// will outlive the user's data.
		handleValueForQuickSearch = CommonUtils.allProtocolRemoverFromStart(handleValueForQuickSearch);

		// normalize the quick search
		List<String> normalizedHandleValueForQuickSearchList = CommonUtils.stripAccentsAndNormalize(handleValueForQuickSearch);

		for (String normalizedHandleValueForQuickSearch : normalizedHandleValueForQuickSearchList) {
			executeBase(insertCacheHandleTableIndex, 
					new Object[] { dirId, QUICK_SERACH, true, normalizedHandleValueForQuickSearch, handleValueForQuickSearch,
							dirKey, firstName, lastName, emailAndHandlesStagingDataJSON, phoneJson, isPhoto,
							asciiFirstName, asciiLastName, displayName, alias, dn });
		}
		
	}
	
	
	/**
	 * For each normalized form, writes a serial row and a reversed row keyed also by dirKey; the
	 * partner name and handles and phone JSON ride along for formReturnListForName.
	 */
	private void insertNamesIntoIndex(final String typeOfValue, final String name,final String correspondingFirstLastName, 
			final String dirId, final  String dirKey,final  List<PhoneNumberType> newNumbers,final String emailAndHandlesStagingDataJSON, 
			final QueryExecutor batchOfStatements) throws CommonDataStoreException , IOException{

		List<String> normalizeNameList = CommonUtils.stripAccentsAndNormalize(name);

		LOGGER.logBuilderInfo("Printing new numbers object ", newNumbers);
		LOGGER.logBuilderInfo("Printing new numbers ", PojoMapper.toJson(newNumbers,false));
		
		for (String normalizeName : normalizeNameList) {
			
			// The phone list is serialized again for each row written.
			executeBase(insertCacheNameIndexTableInsert, new Object[] { dirId, dirKey, typeOfValue, true, normalizeName, name, 
					correspondingFirstLastName, emailAndHandlesStagingDataJSON, PojoMapper.toJson(newNumbers,false)});

			String reverseNormalizeName = CommonUtils.reverseString(normalizeName);
			executeBase(insertCacheNameIndexTableInsert, new Object[] { dirId, dirKey, typeOfValue, false, reverseNormalizeName, name,
					 correspondingFirstLastName, emailAndHandlesStagingDataJSON, PojoMapper.toJson(newNumbers,false) });
		}
		
	}
	
	private void saveNamesData(final String sourceDN, final String sourceKey, final String sourceId,final String displayName,
			final String firstName,final String lastName,final QueryExecutor batchOfStatements) throws CommonDataStoreException {
		// Values follow insertCacheNameTable: DN, source key, source id, display name, first name,
		// last name.
		executeBase(insertCacheNameTable , new Object[] {sourceDN, sourceKey, sourceId, displayName, 
				firstName, lastName});
	}

	private void insertHandlesToCache(final  String dirId, final String sourceDN, 
			final  String dirKey, final Map<String, Set<String>> emailAndHandles, 
			final String firstName,final String lastName,final String asciiFirstName,
			final String asciiLastName,final QueryExecutor batchOfStatements) throws CommonDataStoreException {

		// Entries with empty value sets are removed from the passed map before the write, so the
		// stored record lists only labels that have values.
		if (emailAndHandles != null) {
		Iterator<Map.Entry<String, Set<String>>> it = emailAndHandles.entrySet().iterator();
		while (it.hasNext()) {
		     Map.Entry<String, Set<String>> entry = it.next();
		     if (entry.getValue().isEmpty())
		          it.remove();
		}
		}

		// A null map is written as is, giving a record with no handles.
		executeBase( insertCacheHandleTable, new Object[] {dirId, dirKey, emailAndHandles, firstName, lastName, asciiFirstName, asciiLastName, sourceDN});	
	}

	private void addUserRelatedData(final UserHandleInfo user, final boolean ignoreExistingDataCheck, final Map<String,String> uuidCache) throws CommonDataStoreException 
			, IOException
	{	
		// Builds the user's index rows first and the cache_handle_data record last. Each kind of
		// write sets flagToAddToCache, so the record exists only when something was indexed for
		// the user.
		QueryExecutorImpl impl = new QueryExecutorImpl(super.getSessionFactory());

		String dirId = user.getDirId();
		String dirKey = user.getDirKey();
		String firstName = user.getFirstName();
		String lastName = user.getLastName();
		String dn = user.getDn();
		Map<String, Set<String>> emailAndHandles = user.getEmailIMHandles(); 
		String emailAndHandlesStagingDataJSON = user.getEmailAndHandlesStagingDataJSON();
		List<PhoneNumberType> newNumbers = user.getActualPhoneNumbers();

		Set<String>	emailAddress = null;
    	Set<String>	imHandle = null;
    	Set<String> smgrLoginNameSet = null;
    	
    	// When the map is null or empty, all three sets stay null and every handle loop below is
    	// skipped.
    	if (CommonUtils.isMapNotNullOrEmpty(emailAndHandles)) {
    		emailAddress = emailAndHandles.get(HandleStoreImpl.EMAIL_ADDRESS);
	    	imHandle = emailAndHandles.get(HandleStoreImpl.IMHANDLE);
	    	smgrLoginNameSet = emailAndHandles.get(HandleStoreImpl.SMGR_LOGIN_NAME_LABEL);
    	}
    	boolean isPhoto = user.isPhoto();
		
    	String asciiFirstName = user.getAsciiFirstName();
    	String asciiLastName = user.getAsciiLastName();
    	String alias = user.getAlias();
    	final String displayName = user.getDisplayName();
    	
		boolean flagToAddToCache = false;

    	

		if (!CommonUtils.isCollectionNullOrEmpty(emailAddress)) {
			for (String eachEmail : emailAddress) {
				
				addNewHandlesToIndex(EMAIL, eachEmail, dirId, dirKey, firstName, 
						lastName, emailAndHandlesStagingDataJSON, newNumbers, isPhoto, 
						asciiFirstName, asciiLastName, displayName, alias, impl, dn);
				LOGGER.logBuilderFinest( "Is Email already in cache ", uuidCache.containsKey(eachEmail) );
				// the cache is keyed by lower case email
				if(!(dirId.equalsIgnoreCase(HandleStoreImpl.AURA))
						&& !(dirId.equalsIgnoreCase(HandleStoreImpl.IVIEW))
						&& !uuidCache.containsKey(normalizeEmail(eachEmail)) 
						&& !CommonUtils.isStringNullOrEmpty(eachEmail)) {  
					// UUIDs are created only for sources other than AURA and IVIEW, and only for
					// emails whose lower-cased form is not yet in uuidCache.
					// addEmailToUniquIdTable puts that form into the map, so repeats are skipped.
					addEmailToUniquIdTable(eachEmail,uuidCache);
				}
				flagToAddToCache = true;
			}
		}

		if (!CommonUtils.isCollectionNullOrEmpty(imHandle)) {
			for (String eachIM : imHandle) {
				addNewHandlesToIndex(IM_HANDLE, eachIM, dirId, dirKey, firstName, 
						lastName, emailAndHandlesStagingDataJSON, newNumbers, isPhoto, 
						asciiFirstName, asciiLastName, displayName, alias, impl,dn);
				flagToAddToCache = true;
			}
		}
		
		//Add smgrLoginName as primary handle
		if ((!CommonUtils.isCollectionNullOrEmpty(imHandle) || !CommonUtils.isCollectionNullOrEmpty(emailAddress)) && dirId.equals(HandleStoreImpl.AURA))
		{
			// For AURA, dirKey itself is indexed as the login name, and only when the user has an
			// email or IM handle. deleteUserRelatedOldData removes that dirKey row for AURA.
			addNewHandlesToIndex(SMGR_LOGIN_NAME, dirKey, dirId, dirKey, firstName, 
					lastName, emailAndHandlesStagingDataJSON, newNumbers, isPhoto, 
					asciiFirstName, asciiLastName, displayName, alias, impl, dn);
			flagToAddToCache = true;
		}


		// For other sources, each login name stored under SMGRLoginname is indexed like any other
		// handle.
		if (!CommonUtils.isCollectionNullOrEmpty(smgrLoginNameSet) && !dirId.equals(HandleStoreImpl.AURA)) {
			for (String eachSMGRLogingName : smgrLoginNameSet) {
				addNewHandlesToIndex(SMGR_LOGIN_NAME, eachSMGRLogingName, dirId, dirKey, firstName, 
						lastName, emailAndHandlesStagingDataJSON, newNumbers, isPhoto, 
						asciiFirstName, asciiLastName, displayName, alias, impl,dn);
				flagToAddToCache = true;
			}
		}

		if (!CommonUtils.isStringNullOrEmpty(firstName)) {
			// A first-name row stores the last name as its partner, and a last-name row stores the
			// first name, so a name search can show both names.
			insertNamesIntoIndex(FIRST_NAME, firstName, lastName, dirId, dirKey, newNumbers, emailAndHandlesStagingDataJSON, impl);
			flagToAddToCache = true;
		}

		if (!CommonUtils.isStringNullOrEmpty(lastName)) {
			insertNamesIntoIndex(LAST_NAME, lastName, firstName , dirId, dirKey, newNumbers, emailAndHandlesStagingDataJSON, impl);
			flagToAddToCache = true;
		}
		
		// ascii names
		
		if (!CommonUtils.isStringNullOrEmpty(asciiFirstName)) {
			// ASCII names go under the same first_name and last_name types, so a search matches
			// either form of a name.
			insertNamesIntoIndex(FIRST_NAME, asciiFirstName, asciiLastName , dirId, dirKey, newNumbers, emailAndHandlesStagingDataJSON, impl);
			flagToAddToCache = true;
		}

		if (!CommonUtils.isStringNullOrEmpty(asciiLastName)) {
			insertNamesIntoIndex(LAST_NAME, asciiLastName, asciiFirstName , dirId, dirKey, newNumbers, emailAndHandlesStagingDataJSON, impl);
			flagToAddToCache = true;
		}
		
		//********* Display Name 
		if (!CommonUtils.isStringNullOrEmpty(displayName)) {
			// Display-name rows carry the ASCII first name as their partner value.
			insertNamesIntoIndex(DISPLAY_NAME, displayName, asciiFirstName , dirId, dirKey, newNumbers, emailAndHandlesStagingDataJSON, impl);
			flagToAddToCache = true;
		}
		
		//**************Follow the same logic for writing user_name_data as for other indexes
		if((!CommonUtils.isStringNullOrEmpty(displayName) || !CommonUtils.isStringNullOrEmpty(firstName) || !CommonUtils.isStringNullOrEmpty(lastName) ) && 
				!CommonUtils.isStringNullOrEmpty(dn) && !CommonUtils.isStringNullOrEmpty(dirKey) && !CommonUtils.isStringNullOrEmpty(dirId)){
			// Needs DN, source key and source id all non-empty plus at least one of display, first
			// or last name. Otherwise no cache_name_data row is written.
			saveNamesData(dn, dirKey, dirId, displayName, firstName, lastName, impl);			
			flagToAddToCache = true;
		}

		if(flagToAddToCache) {
			// Written last and only when flagToAddToCache is set. A user with no handles, names or
			// saved name data gets no record, and nothing was indexed for such a user either.
			insertHandlesToCache( dirId, dn, dirKey, emailAndHandles, firstName, lastName, asciiFirstName, asciiLastName, impl);
		}
		
	}
	
	private void addEmailToUniquIdTable(String eachEmail, Map<String,String> uuidCache)
			throws CommonDataStoreException {

		LOGGER.logBuilderInfo("Inserting email and uuid, " , eachEmail);
		// QueryBuilder.uuid() emits the CQL uuid() function, which Cassandra evaluates. The client
		// never sees the value and must read it back.
		Object uuid = QueryBuilder.uuid();
		String lowerCaseEmail =  eachEmail.toLowerCase(Locale.getDefault());
		RegularStatement insert_lookup = QueryBuilder.insertInto(KEY_SPACE,
				EMAIL_UNIQUE_ID_LOOKUP).value(EMAIL, lowerCaseEmail).value(ID, uuid);
		
		// The lookup key is (email, ID), so inserting the same email again adds another row
		// instead of replacing one.
		executeBase(insert_lookup);

		// findUUIDForEmail returns the first non-null UUID it reads for the email, and the same
		// UUID goes into the mapping table.
		String uuidString = findUUIDForEmail(lowerCaseEmail);

		if (!CommonUtils.isStringNullOrEmpty(uuidString)) {
			UUID uuidValue = UUID.fromString(uuidString);
			RegularStatement insert_mapping = QueryBuilder.insertInto(KEY_SPACE,
					EMAIL_UNIQUE_ID_MAPPING).value(ID, uuidValue).value(EMAIL,
							lowerCaseEmail);
			executeBase(insert_mapping);
			// uuidCache is updated only when the read-back found a UUID. Otherwise neither the
			// mapping row nor the map entry is written.
			uuidCache.put(lowerCaseEmail, uuidString);
			LOGGER.logBuilderInfo("Inserted record for email, ", eachEmail);

		} else {
			LOGGER.logBuilderFinest("The UUID obtained from email_unique_id_lookup table is null");
		}
	}

	/**
	 * Prefix and suffix search over names. Searching "son" reads serial rows from "son" up to
	 * "son" plus U+FFFF, and reversed rows starting with "nos", which are names ending in "son".
	 */
	@Override
	public Set<String> getUsersDataOnPartialName(final String nameType,final String searchValueInStraightForm, final List<String> sources) 
				throws CommonDataStoreException 
	{

		
		// Null or empty input returns an empty set without querying.
		if(CommonUtils.isStringNullOrEmpty(searchValueInStraightForm))
			return new HashSet<>();
		
		
		//Straight Values 
		LOGGER.logBuilderFinest( "getUserDataQuery ", selectCacheNameIndexTable);
		// The search value is not normalized here. The caller must pass it in the form stored in
		// normalized_value.
		Set<String> valuesGotFromStraight = getNames(selectCacheNameIndexTable, sources, nameType, true, searchValueInStraightForm);
		
		
		
		String searchValueInReverseForm = CommonUtils.reverseString(searchValueInStraightForm);
		
		//Reverse Values
		LOGGER.logBuilderFinest( "getUserDataQuery ", selectCacheNameIndexTable);
		Set<String> valuesGotFromReverse = getNames(selectCacheNameIndexTable, sources, nameType, false, searchValueInReverseForm);
		
		// Results are actual_value strings in a set, so a name matched both ways appears once.
		valuesGotFromStraight.addAll(valuesGotFromReverse);
		LOGGER.logBuilderFinest( "values got are ", valuesGotFromStraight);

		return valuesGotFromStraight;			
	}
	
	//min max end value in partial match
	public Set<String> getNames(final CassandraPreparedStatement stmt, final List<String> sources, final String nameType,boolean isSerial,
			final String searchValue) throws CommonDataStoreException
	{
		Set<String> valuesFound = new HashSet<>();
		// Casting Integer.MAX_VALUE to char keeps the low 16 bits, giving U+FFFF, the highest
		// char. The range from "ann" to "ann" plus U+FFFF covers "anna" and "annie" but not "anm"
		// or "ano".
		String searchValueEnd =  searchValue + new Character((char)Integer.MAX_VALUE).toString();
	
		for(String source : sources)
		{   
			// Runs one query per source, binding source, type, serial flag, lower and upper bound
			// in selectCacheNameIndexTable order.
			for(Row row : executeBase( stmt, new Object[] { source, nameType, isSerial, searchValue, searchValueEnd  } )  )
			{
				valuesFound.add(getStringColumnValue(row, ACTUAL_VALUE));
		
			}
			
		}
	
		return valuesFound;
	}
	
	@Override
	public void truncateHandleRelatedData() throws CommonDataStoreException {
		// Empties four tables: the phone sync table, the handle record table and both index
		// tables. The email mapping tables and cache_name_data are left as they are.
		DataStoreUtils.truncateOrDeleteAllRowsInTable(
				KEY_SPACE, "cache_phone_number_last_sync", getSessionFactory());
		DataStoreUtils.truncateOrDeleteAllRowsInTable(
				KEY_SPACE, CACHE_HANDLE_TABLE, getSessionFactory());
		DataStoreUtils.truncateOrDeleteAllRowsInTable(
				KEY_SPACE, CACHE_HANDLE_TABLE_INDEX, getSessionFactory());
		DataStoreUtils.truncateOrDeleteAllRowsInTable(
				KEY_SPACE, CACHE_NAME_TABLE_INDEX, getSessionFactory());
		LOGGER.logBuilderFinest("Truncated tables ", "cache_phone_number_last_sync", " ", CACHE_HANDLE_TABLE, " ", CACHE_HANDLE_TABLE_INDEX, " ", CACHE_NAME_TABLE_INDEX);
	}
	
	@Override
	public List<QuickSearchResult> findUsersOnName(String name, List<String> sources,String typeOfName)
			throws CommonDataStoreException {

		// Like getUsersDataOnPartialName, but builds statements with inline values and no row
		// limit, and returns full results as a list. A name that both starts and ends with the
		// search text (search "ann", name "ann") is added twice.
		List<QuickSearchResult> list = new ArrayList<>();
		
		LOGGER.logBuilderFiner("Searching ", name," quick search on", typeOfName, " sources ", sources);
		List<String> listOfNormalValue = CommonUtils.stripAccentsAndNormalize(name);
			
		for(String normalValueString : listOfNormalValue) {
			
			// Adding U+FFFF turns the normalized value into the upper bound of a prefix range.
			String maxNormalValue = normalValueString + new Character((char)Integer.MAX_VALUE).toString();

			String reverseName = CommonUtils.reverseString(normalValueString);
			
			String maxReverseName = reverseName + new Character((char)Integer.MAX_VALUE).toString();
			
			for (String source : sources) {
			com.datastax.driver.core.querybuilder.Select.Where stmt = QueryBuilder.select().from(KEY_SPACE, CACHE_NAME_TABLE_INDEX)
						.where(QueryBuilder.eq(SOURCE_ID, source))
						.and(QueryBuilder.eq(IS_SERIAL, true))
						.and(QueryBuilder.eq(TYPE_OF_VALUE, typeOfName))
						.and(QueryBuilder.gte(NORMALIZED_VALUE, normalValueString))
						.and(QueryBuilder.lte(NORMALIZED_VALUE, maxNormalValue));
			LOGGER.logBuilderFinest(" Query String for name data ", stmt);
			// Serial rows match names that start with the search text.
			Iterator<Row> resultIterator = executeBase(stmt).iterator();

			list.addAll(formReturnListForName(resultIterator));

			com.datastax.driver.core.querybuilder.Select.Where stmtReverse = QueryBuilder.select().from(KEY_SPACE, CACHE_NAME_TABLE_INDEX)
					.where(QueryBuilder.eq(SOURCE_ID, source))
					.and(QueryBuilder.eq(IS_SERIAL, false))
					.and(QueryBuilder.eq(TYPE_OF_VALUE, typeOfName))
					.and(QueryBuilder.gte(NORMALIZED_VALUE, reverseName))
					.and(QueryBuilder.lte(NORMALIZED_VALUE, maxReverseName));
			LOGGER.logBuilderFinest(" Query String for reverse name data ",
					stmtReverse);
			// Reversed rows match names that end with the search text.
			Iterator<Row> reverseResultIterator = executeBase(stmtReverse).iterator();
			list.addAll(formReturnListForName(reverseResultIterator));
			}

		}
		return list;
	}
	
	 
	@Override 
	public List<QuickSearchResult> findUsersOnHandleStrictMatch(final String value , final List<String> sources) throws CommonDataStoreException {
		// Exact match on quick-search rows. Each normalized form is bound as normalized_value, and
		// value as actual_value.
		LOGGER.logBuilderFinest("Quick search exact match come on  ", value, "  in sources ", sources);
				
		List<QuickSearchResult> returnList = new ArrayList<>();
		// type_of_value = quick_search, is_serial = TRUE, actual_value = value
    	List<String> removeAccentedList = CommonUtils.stripAccentsAndNormalize(value);
		for (String removeAccented : removeAccentedList) {
			for (String source : sources) {
				// Quick-search rows store the lower-cased, protocol-stripped handle as
				// actual_value, so value must already be in that form for a row to match.
				ResultSet rs = executeBase(selectCacheHandleTableIndex, new Object[] { source, true, QUICK_SERACH,
						removeAccented, value });
				LOGGER.logBuilderFinest(" Query String exact quick search on handle ", selectCacheHandleTableIndex, "for source-", source);

				Iterator<Row> resultIterator = rs.iterator();
				returnList.addAll(formReturnList(resultIterator));
			}
			
		}
		return returnList;
	}
	
	@Override 
	public List<QuickSearchResult> findUsersOnHandle(final String handle,final List<String> sources,final String type,final boolean isSearialSearch) throws CommonDataStoreException {
		// When isSearialSearch is true, handles starting with the text match. When false, the
		// normalized text is reversed and matched against reversed rows, so handles ending with it
		// match.
		LOGGER.logBuilderFiner("Searching ", type, " quick search reverse -  ", handle, " sources ", sources);
			
		List<QuickSearchResult> returnList = new ArrayList<>();
    	List<String> searchStringList = Collections.emptyList();
    	String handleProcessing= handle;
		
    	if(isSearialSearch) {
    		
			searchStringList = CommonUtils.stripAccentsAndNormalize(handleProcessing);

    		for(String searchString : searchStringList) {
    			
    			String handleWithMaxValueChar = searchString + new Character((char)Integer.MAX_VALUE).toString();		 	
				LOGGER.logBuilderFinest(" Query String ", selectCacheHandleTableIndexRange);
		    	for (String source : sources) {
		    		
					// Bind order follows selectCacheHandleTableIndexRange: source, serial flag,
					// type, lower, upper.
					returnList.addAll(formReturnList(executeBase(selectCacheHandleTableIndexRange, 
							new Object[] { source, isSearialSearch, type, searchString, handleWithMaxValueChar }).iterator()));
			    }
			}
    	} else {
    		searchStringList = CommonUtils.stripAccentsAndNormalize(handleProcessing);
    		for(String searchString : searchStringList) {
    			
    			// Reversing makes a suffix search a prefix search. For "ith" the range starts at
    			// "hti", which covers the reversed row "htims" of "smith".
    			handleProcessing = new StringBuilder(searchString).reverse().toString();
    			String handleWithMaxValueChar = handleProcessing + new Character((char)Integer.MAX_VALUE).toString();
			 	
				LOGGER.logBuilderFinest(" Query String ", selectCacheHandleTableIndexRange);
			   	for (String source : sources) {
					returnList.addAll(formReturnList(executeBase(selectCacheHandleTableIndexRange,
							new Object[] { source, isSearialSearch, type, handleProcessing, handleWithMaxValueChar }).iterator()));
				}
    		}

    	}

		return returnList;
	}
	
	/**
	 * Turns name index rows into QuickSearchResult objects. The first name comes from actual_value
	 * and the last name from the partner column, and both JSON columns are parsed.
	 */
	private List<QuickSearchResult> formReturnListForName(Iterator<Row> resultIterator) throws CommonDataStoreException {
		List<QuickSearchResult> list = new ArrayList<>();
		while (resultIterator.hasNext()) {

			Row result = resultIterator.next();
			LOGGER.logBuilderFiner("Setting the values on QuickSearchResult -  ");
			String typeOfValue = getStringColumnValue(result, HandleStoreImpl.TYPE_OF_VALUE );
			String sourceId = getStringColumnValue(result, HandleStoreImpl.SOURCE_ID, null );
			String firstName = null, lastName =null;
			if(typeOfValue.equalsIgnoreCase(HandleStoreImpl.FIRST_NAME)) {
				firstName = getStringColumnValue(result, HandleStoreImpl.ACTUAL_VALUE, null );
				lastName = getStringColumnValue(result, HandleStoreImpl.CORRESPONDING_FIRST_LAST_NAME, null );
			}
			else {
				firstName = getStringColumnValue(result, HandleStoreImpl.ACTUAL_VALUE, null );
				lastName = getStringColumnValue(result, HandleStoreImpl.CORRESPONDING_FIRST_LAST_NAME, null );
			}
			String sourceKey = getStringColumnValue(result, HandleStoreImpl.SOURCE_KEY, null );
			String handles = getStringColumnValue(result, HandleStoreImpl.HANDLES_AND_EMAILS, null);
			String phoneNumbers = getStringColumnValue(result, HandleStoreImpl.PHONE_NUMBERS, null);
			
			
			QuickSearchResult quickSearchResult = new QuickSearchResult();
			quickSearchResult.setFirstName(firstName);
			quickSearchResult.setLastName(lastName);
			quickSearchResult.setSourceId(sourceId);
			quickSearchResult.setSourceKey(sourceKey);

			List<com.jaltatia.cas.phonenumber.dao.common.PhoneNumberType > phoneNumberList = null;
			try {
				// Phone JSON is parsed into PhoneNumberType objects. A parse failure aborts the
				// whole search with CommonDataStoreException.
				phoneNumberList = PojoMapper.fromJson(phoneNumbers,new TypeReference<List<com.jaltatia.cas.phonenumber.dao.common.PhoneNumberType>>(){} );
				quickSearchResult.setPhoneNumbers(phoneNumberList);
			} catch (IOException e1) {
				LOGGER.logBuilderError("IO Exception while converting json objects", e1);
				throw new CommonDataStoreException(e1);
			}
		
			LOGGER.logBuilderFinest("Quick Search result ", quickSearchResult);

			// The handles text is read by source: USER keeps the raw string, AURA parses a list of
			// SMGRHandleData, and any other source parses LdapHandleDetails.
			if (!CommonUtils.isStringNullOrEmpty(handles)) {
				if (sourceId.equals(HandleStoreImpl.USER)) {
					quickSearchResult.setUserHandles(handles);
				} else if(sourceId.equals(HandleStoreImpl.AURA)) {
					List<SMGRHandleData> listOfSMGRHandleData;
					try {
						listOfSMGRHandleData = PojoMapper.fromJson(handles,new TypeReference<List<SMGRHandleData>>() {});
						quickSearchResult.setSmgrHandleData(listOfSMGRHandleData);
					} catch (IOException e) {
						throw new CommonDataStoreException( "Unable to convert to SMGR handle details", e);
					}
				} else {
					LdapHandleDetails ldapHandleDetails;
					try {
						ldapHandleDetails = PojoMapper.fromJson(handles, LdapHandleDetails.class);
						quickSearchResult.setLdapHandleDetails(ldapHandleDetails);
					} catch (IOException e) {

						throw new CommonDataStoreException( "Unable to convert to ldap handle details",	e);					
					}
				}
			} else {
				LOGGER.logBuilderFinest(
						"No handles present for the for the user having fistname ",
						firstName, " from the source ", sourceKey);
			}
			list.add(quickSearchResult);
			
		}

		return list;
		
	}
	
	private List<QuickSearchResult> formReturnList(Iterator<Row> resultIterator) throws CommonDataStoreException
	{
		// Reads the full copy of user data that addNewHandlesToIndex stored on each handle index
		// row. No other table is consulted.
		List<QuickSearchResult> list = new ArrayList<>();
		while (resultIterator.hasNext()) {

			Row result = resultIterator.next();
			LOGGER.logBuilderFiner("Setting the values on QuickSearchResult -  ");
					
			String sourceId = getStringColumnValue(result, HandleStoreImpl.SOURCE_ID, null );
			String firstName = getStringColumnValue(result, HandleStoreImpl.FIRST_NAME, null );
			String lastName = getStringColumnValue(result, HandleStoreImpl.LAST_NAME, null );
			String sourceKey = getStringColumnValue(result, HandleStoreImpl.SOURCE_KEY, null );
			String handles = getStringColumnValue(result, HandleStoreImpl.HANDLES_AND_EMAILS, null);
			String phoneNumbers = getStringColumnValue(result, HandleStoreImpl.PHONE_NUMBERS, null);
			boolean isPhoto = getBooleanColumnValue(result, HandleStoreImpl.IS_PHOTO_PRESENT);
			String asciiFirstName = getStringColumnValue(result, HandleStoreImpl.ASCII_FIRST_NAME, null );
			String asciiLastName = getStringColumnValue(result, HandleStoreImpl.ASCII_LAST_NAME, null );
			String displayName = getStringColumnValue(result, HandleStoreImpl.DISPLAY_NAME, null );
			String alias = getStringColumnValue(result, HandleStoreImpl.ALIAS, null );
			String dn = getStringColumnValue(result, HandleStoreImpl.DN, null );
			
			
			QuickSearchResult quickSearchResult = new QuickSearchResult();
			quickSearchResult.setFirstName(firstName);
			quickSearchResult.setLastName(lastName);
			quickSearchResult.setSourceId(sourceId);
			quickSearchResult.setSourceKey(sourceKey);
			quickSearchResult.setDn(dn);
			List<com.jaltatia.cas.phonenumber.dao.common.PhoneNumberType > phoneNumberTypeList=null;
			try {
				// A failure to parse the phone JSON stops the search instead of skipping the row.
				phoneNumberTypeList = PojoMapper.fromJson(phoneNumbers,new TypeReference<List<com.jaltatia.cas.phonenumber.dao.common.PhoneNumberType>>(){} );
			} catch (IOException e1) {
				LOGGER.logBuilderError("IO Exception while converting json objects", e1);
				throw new CommonDataStoreException(e1);
			}
			quickSearchResult.setPhoneNumbers(phoneNumberTypeList);
			quickSearchResult.setPhoto(isPhoto);
			quickSearchResult.setAsciiFirstName(asciiFirstName);
			quickSearchResult.setAsciiLastName(asciiLastName);
			quickSearchResult.setDisplayName(displayName);
			quickSearchResult.setAlias(alias);
			LOGGER.logBuilderFinest("Quick Search result ", quickSearchResult);

						
			// The same source-based reading of the handles text as in formReturnListForName, but
			// parse errors are logged before being thrown.
			if (!CommonUtils.isStringNullOrEmpty(handles)) {
				if (sourceId.equals(HandleStoreImpl.USER)) {
					quickSearchResult.setUserHandles(handles);
				} else if(sourceId.equals(HandleStoreImpl.AURA)) {
					List<SMGRHandleData> listOfSMGRHandleData;
					try {
						listOfSMGRHandleData = PojoMapper.fromJson(handles,new TypeReference<List<SMGRHandleData>>() {});
						quickSearchResult.setSmgrHandleData(listOfSMGRHandleData);
					} catch (IOException e) {

						LOGGER.logException(e, "Unable to convert to SMGR handle details", e);
						throw new CommonDataStoreException( "Unable to convert to SMGR handle details", e);
					}
				} else {
					LdapHandleDetails ldapHandleDetails;
					try {
						ldapHandleDetails = PojoMapper.fromJson(handles, LdapHandleDetails.class);
						quickSearchResult.setLdapHandleDetails(ldapHandleDetails);
					} catch (IOException e) {

						LOGGER.logException(e, "Unable to convert to LDAP handle details", e);
						throw new CommonDataStoreException( "Unable to convert to ldap handle details",	e);					
					}
				}
			} else {
				LOGGER.logBuilderFinest(
						"No handles present for the for the user having fistname ",
						firstName, " from the source ", sourceKey);
			}
			list.add(quickSearchResult);
			
		}

		return list;
	}
	
	@Override
	public void deleteHandlesByDirectory(final String dirId) throws CommonDataStoreException {
		
		// Finds a directory's users through the name index and runs the per-user delete for each.
		// Null or empty dirId does nothing.
		if(!CommonUtils.isStringNullOrEmpty(dirId)) {
			
			com.datastax.driver.core.querybuilder.Select.Where stmt = QueryBuilder
					.select(SOURCE_KEY)
					.from(KEY_SPACE, CACHE_NAME_TABLE_INDEX)
					.where(QueryBuilder.eq(SOURCE_ID, dirId));
			
			Iterator<Row> resultIterator = executeBase(stmt).iterator();
			Set<String> uniqUserIdsToDelete = new HashSet<String>();
			while (resultIterator.hasNext()) {
				
				Row result = resultIterator.next();
				String dirKey = getStringColumnValue(result, SOURCE_KEY, null);
				
				// The name index holds several rows per user (serial, reversed, each name type),
				// so the set keeps each source key to one delete.
				if (uniqUserIdsToDelete.add(dirKey)) {
                    // Only the directory id and key of this object matter, because
                    // deleteUserRelatedOldData reads nothing else from it.
                    UserHandleInfo userInfo = new UserHandleInfo(null, null,
                               dirId, dirKey, null, null, null, false, null, null, null, null, null);					
					deleteUserRelatedOldData(userInfo);
				}
			}
		}		
	}
	
	@Override
	public String findEmailForUUID(String  uuid)
			throws CommonDataStoreException {
		
	    LOGGER.logBuilderFine("Find Email for   , ", uuid);
		
		// UUID.fromString throws IllegalArgumentException for a malformed string. The method
		// returns the first non-null email, or null when none is found.
		RegularStatement select = QueryBuilder
				.select("email")
				.from(KEY_SPACE, EMAIL_UNIQUE_ID_MAPPING)
                .where(QueryBuilder.eq(ID,
                           UUID.fromString(uuid)));
		
		Iterator<Row> resultIterator = executeBase(select).iterator();
		while (resultIterator.hasNext()) {
			Row result = resultIterator.next();
			String email = getStringColumnValue(result, EMAIL, null);
			if(email != null) {
				return email;
			}
		}

		return null;
	}

	@Override
	public String findUUIDForEmail(String email) throws CommonDataStoreException {

		// Lower-cases the email with the default locale, reads the lookup table, and falls back to
		// the mapping table. Null or empty input returns null.
		String uuidString = null;
		if (!CommonUtils.isStringNullOrEmpty(email)) {
			for (Row row : executeBase(selectUUIDByEmailStmt,
					new Object[] { email.toLowerCase(Locale.getDefault()) })) {
				
				UUID uuid = row.getUUID(ID);
				LOGGER.logBuilderInfo("UUID found   , ", uuid);
				if (uuid != null) {
					uuidString = uuid.toString();
					break;
				}
			}
			
			if (CommonUtils.isStringNullOrEmpty(uuidString)) {
				// Reached when the lookup table has no row, as for mappings written before the
				// lookup table was filled.
				uuidString = getUUIDByEmailOld(email);
			}
			
		}
		return uuidString;
	}

	@Deprecated
	private String getUUIDByEmailOld(String email) throws CommonDataStoreException {
		// Filters the mapping table by email, using its secondary index and ALLOW FILTERING, and
		// takes at most one row. On a hit it writes the pair into the lookup table, so later calls
		// take the fast path.
		LOGGER.logBuilderInfo("Find UUID for   , ", email);

		String uuidString = null;
		RegularStatement select = QueryBuilder.select(ID)
				.from(KEY_SPACE, EMAIL_UNIQUE_ID_MAPPING)
				.where(QueryBuilder.eq(EMAIL,
						email.toLowerCase(Locale.getDefault()))).limit(1).allowFiltering();

		Iterator<Row> resultIterator = executeBase(select).iterator();
		while (resultIterator.hasNext()) {
			Row result = resultIterator.next();
			UUID uuid = result.getUUID(ID);
			LOGGER.logBuilderInfo("UUID found   , ", uuid);
			if (uuid != null) {
				uuidString = uuid.toString();
				executeBase(insertIntoEmailToUUIDLookTable, new Object[] { email.toLowerCase(Locale.getDefault()), uuid });
				break;
			}

		}
		return uuidString;

	}


//Loads the existing mapping that is present in the DB
	@Override
	public Map<String,String> loadEntriesToCache() throws CommonDataStoreException
	{

		//Temporary map used to store mapping
		Map<String,String> emailToUUIDMap = new HashMap<String,String>();
				
		// Pages through the mapping table by token, 1000 rows a page, starting at the lowest long.
		// Each page starts at the last token read, and the loop ends after a page with fewer than
		// 1000 rows.
		long longTokenValue = Long.MIN_VALUE;

        while (longTokenValue != 0) { 
        	
			LOGGER.logBuilderInfo("Long value token  ", longTokenValue);
		
		//Query to be executed
			RegularStatement stmt = QueryBuilder.select("ID", "email", QueryBuilder.token("ID")).from(KEY_SPACE, EMAIL_UNIQUE_ID_MAPPING)
				.where(QueryBuilder.gte(QueryBuilder.token(ID), longTokenValue)).limit(1000);
		
			 LOGGER.logBuilderInfo("Query ", stmt.getQueryString());
			 LOGGER.logBuilderInfo("Current token for query ", longTokenValue);
	
		 int index = 0;
		//Execute the query

		         for (Row row : executeBase(stmt)) {
						   index = index + 1;
						  String uuid = row.getUUID(ID).toString();						  
						  String email = getStringColumnValue(row, EMAIL, null);
						  // Column 2 is token(ID), the third selected column; the last value read
						  // becomes the next page's lower bound.
						  longTokenValue =  row.getLong(2);
						  LOGGER.logBuilderFinest("Token value in process for UUID mapping table ", longTokenValue);
						  if(email != null) {
							
							emailToUUIDMap.put(email.toLowerCase(Locale.getDefault()), uuid);	  
						  }
				}             
         // A full page repeats from its last token. Because the bound uses gte, that row is read
         // again, which only overwrites the same map key.
         if(index < 1000) {
         	longTokenValue = 0;
         }
		
		}
        LOGGER.logBuilderInfo("Size of the cache returning ", emailToUUIDMap.size());
		return emailToUUIDMap;
		
	}
	
	@Override
	public void removeEmailToUniquIdForDeletedUsers(final String email) throws CommonDataStoreException {
		// Neither the lookup nor the deletes lower-case the email, so the caller must pass the
		// stored lower-cased form. Only the first lookup row is used.
		UUID uuid = null;
	
		Row row = executeBase(selectUUIDByEmailStmt, new Object[] { email }).one();
		if (row != null)
		{
			uuid = row.getUUID(ID);
			if (uuid != null) {
				// Both key columns are bound, so only the row pairing this UUID with this email is
				// removed from each table.
				executeBase(QueryBuilder
						.delete()
						.from(KEY_SPACE, EMAIL_UNIQUE_ID_MAPPING)
						.where(QueryBuilder.eq(ID, uuid))
						.and(QueryBuilder.eq(EMAIL, email)));
				
				executeBase(QueryBuilder
						.delete()
						.from(KEY_SPACE, EMAIL_UNIQUE_ID_LOOKUP)
						.where(QueryBuilder.eq(EMAIL, email))
						.and(QueryBuilder.eq(ID, uuid)));
			}
			
		}
	}
	
	/**
	 * Alters cache_handle_data_index, setting size-tiered compaction with a max_threshold of 20.
	 */
	public static Collection<UpgradeStep> modifyPropertyForCacheHandleDataTable(final SessionFactory factory, final String startingVersion, final String resultingVersion) {
	        
	        final List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
	        
	        Map<String, String> propertiesMap = new HashMap<String,String>();
	        propertiesMap.put("compaction",
	        		"{'class': 'org.apache.cassandra.db.compaction.SizeTieredCompactionStrategy', 'max_threshold': '20'}");
	        upgradeSteps.add(new AlterTablePropertiesStep(factory, startingVersion, resultingVersion, KEY_SPACE, CACHE_HANDLE_TABLE_INDEX, propertiesMap));
	      
	        return upgradeSteps;

	    }
	
	/**
	 * Creates the lookup table keyed by (email, ID), which findUUIDForEmail reads before falling
	 * back to filtering.
	 */
	public static Collection<UpgradeStep> createEmailToUUIDLookUpTable(final SessionFactory factory, 
			final String startingVersion,
			final String resultingVersion) {
		final List<UpgradeStep> upgradeSteps = new LinkedList<>();

		// email_unique_id_lookup
		final List<ColumnDefinition> emailTOUUIDMappingColumnDefinitions = Arrays.asList(
				new ColumnDefinition(EMAIL, DataType.text()),
                new ColumnDefinition(ID, DataType.uuid()));
		upgradeSteps
				.add(new AddTableUpgradeStep(factory, startingVersion, resultingVersion, 
						KEY_SPACE, EMAIL_UNIQUE_ID_LOOKUP,
						emailTOUUIDMappingColumnDefinitions, Arrays.asList(EMAIL, ID)));
		return upgradeSteps;
	}

	@Override
	public Map<String, Map<String, SourceDataKey>> getEntriesFromCacheHandleTable() throws CommonDataStoreException {
		// Passing false keeps emails as stored, without lower-casing.
		return getEntriesFromCacheHandleTable(false);
	}


	//method to get Map of <email, sourceKey> both for AURA and LADP directories
	@Override
	public Map<String, Map<String, SourceDataKey>> getEntriesFromCacheHandleTable(boolean normalizeEmails) throws CommonDataStoreException {
		
		//Proessing for EmailsHandlesAndEmails
		
        RegularStatement stmt = QueryBuilder.select(SOURCE_KEY, SOURCE_ID, SOURCE_DN, HANDLES_AND_EMAILS).from(KEY_SPACE, CACHE_HANDLE_TABLE)
                .where(QueryBuilder.gte(QueryBuilder.token(SOURCE_ID), Long.MIN_VALUE))
                .and(QueryBuilder.lte(QueryBuilder.token(SOURCE_ID), Long.MAX_VALUE));
        
		// Scans every row over the full token range, paging 1000 rows per fetch. Rows from USER
		// and IVIEW are skipped, AURA emails go to one map and all other sources to the map under
		// "LDAP".
		stmt.setFetchSize(1000);
		
		//Temporary list used to store records
		final Map<String, SourceDataKey> mapForAura = new HashMap<String, SourceDataKey>();
		final Map<String, SourceDataKey> mapForLdap = new HashMap<String, SourceDataKey>();
		final Map<String, Map<String,SourceDataKey>> mapOfEmails = new HashMap<String, Map<String, SourceDataKey>>();
		
		LOGGER.logBuilderInfo("Query for getEntriesFromCacheHandleTable ", stmt.getQueryString());
		
		for (Row row : executeBase(stmt)) {

			String source_id = getStringColumnValue(row, SOURCE_ID, null);
			String source_key = getStringColumnValue(row, SOURCE_KEY, null);
			String source_dn = getStringColumnValue(row, SOURCE_DN, null);
			if ( (!source_id.equalsIgnoreCase(USER)) && (!source_id.equalsIgnoreCase(IVIEW)) )
			{
				Map<String, Set<String>> handles_and_emails = row.getMap( 
						HANDLES_AND_EMAILS, 
						TypeToken.of(String.class), 
						new TypeToken<Set<String>>() {
						});
				if(handles_and_emails.containsKey(HandleStoreImpl.EMAIL_ADDRESS)) {
					Set<String> emailsSet = handles_and_emails.get(HandleStoreImpl.EMAIL_ADDRESS);
					if (!emailsSet.isEmpty()) {
						for(String emailValue : emailsSet) {
							if(null != emailValue) {
								SourceDataKey sourceDataKey = new SourceDataKey(source_key, source_id, source_dn);
								// With normalizeEmails set, keys are lower-cased, so "Ann" and
								// "ann" forms collapse into one key. A repeated key keeps the row
								// read last.
								String emailKeyFormap = normalizeEmails ? normalizeEmail(emailValue) : emailValue;
								if(source_id.equalsIgnoreCase(AURA)) {
									mapForAura.put(emailKeyFormap, sourceDataKey);
								}else {
									mapForLdap.put(emailKeyFormap, sourceDataKey);
								}
							}
						}
					}
				}
				else
					LOGGER.logBuilderFinest("No email found for source dn    ", source_dn);
			}

		}
		mapOfEmails.put(AURA, mapForAura);
		mapOfEmails.put("LDAP", mapForLdap);
		return mapOfEmails;
	}
	
	@Override
	public String findDnFromSourceKey(final String dirKey,  final String dirId) throws CommonDataStoreException {

		// Returns the source_dn of the first record for the pair, or an empty string when either
		// id is empty or no record exists.
		if (!CommonUtils.isAnyStringsNullOrEmpty(dirId, dirKey)) {
			Iterator<Row> resultIterator = executeBase(selectCacheHandleTable, new Object[] { dirId, dirKey}).iterator();
			if (resultIterator != null) {

				while (resultIterator.hasNext()) {

					Row resultOfOneUser = resultIterator.next();
					return resultOfOneUser.getString(SOURCE_DN);
				}
			}
			else LOGGER.logBuilderInfo("No DN found for ", dirKey);
		} 
		return "";
	}
	
	@Override
	public String normalizeEmail(String emailValue) {
		// Null passes through. Lower-casing uses the default locale, the same rule used for
		// uuidCache keys and UUID lookups.
		if (emailValue == null) {
			return null;
		}
		return emailValue.toLowerCase(Locale.getDefault());
	}

	/**
	 * Adds a dn text column to the handle index, the phone number index and the phone number
	 * table, chained through _a and _b.
	 */
	public static Collection<UpgradeStep> addDnColumnToCacheTableUpgradeSteps( final SessionFactory factory, final String startingVersion, final String resultingVersion ) {
     
		final List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
     	upgradeSteps.add(new AddColumnUpgradeStep(factory, startingVersion, startingVersion+"_a", 
     				KEY_SPACE, CACHE_HANDLE_TABLE_INDEX, new ColumnDefinition(DN, DataType.text())));
     	upgradeSteps.add(new AddColumnUpgradeStep(factory, startingVersion+"_a", startingVersion+"_b", 
     				KEY_SPACE, CACHE_PHONE_NUMBER_INDEX, new ColumnDefinition(DN, DataType.text())));
     	upgradeSteps.add(new AddColumnUpgradeStep(factory, startingVersion+"_b", resultingVersion, 
     				KEY_SPACE, CACHE_PHONE_NUMBER, new ColumnDefinition(DN, DataType.text())));
		return upgradeSteps;
    }
	
}
