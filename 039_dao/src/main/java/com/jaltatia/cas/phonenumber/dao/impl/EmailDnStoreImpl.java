/*
 * Stores and reads pairings of an email address with DN strings in a Cassandra table. The table
 * comes from the step built by createInitialUpgradeSteps. The constructor prepares the insert,
 * delete and select statements once, and each public method binds its arguments into one of them
 * and runs it through executeBase. One email can be paired with several DNs, so a lookup returns a
 * list, and removing a pair needs both the email and the DN.
 */
package com.jaltatia.cas.phonenumber.dao.impl;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.EmailDnStore;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class EmailDnStoreImpl extends AbstractCassandraDataStoreBase implements EmailDnStore {

    private static final Logger LOGGER = LoggerManager.getLogger(EmailDnStoreImpl.class.getName());
	
	// Table Columns Enumeration
    public static final String KEY_SPACE = "cas_common_data";
	public static final String EMAIL_DN_MAPPING = "EMAIL_DN_MAPPING";
	public static final String EMAIL = "EMAIL_ADDRESS";
    public static final String DN = "DN";
	
	private CassandraPreparedStatement selectEmailDnMapping;
    private CassandraPreparedStatement insertEmailDnMapping;
	private CassandraPreparedStatement deleteEmailDnMapping;
    
	/**
	 * Returns a one-element list holding the step that adds the mapping table with two text
	 * columns; the second list names the same two columns that the delete statement matches on
	 * together.
	 */
	public static Collection<UpgradeStep> createInitialUpgradeSteps(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory, startingVersion, resultingVersion, KEY_SPACE,
                EMAIL_DN_MAPPING, Arrays.asList(new ColumnDefinition(EMAIL, DataType.text()),
                                                new ColumnDefinition(DN, DataType.text())),
                		Arrays.asList(EMAIL, DN)));
        return upgradeSteps;
    }
	
	public EmailDnStoreImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
					
        // Bind markers are filled by position, so every caller passes the email first and the DN
        // second.
        insertEmailDnMapping = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.insertInto(KEY_SPACE, EMAIL_DN_MAPPING)
                        .values(new String[]{EMAIL, DN},
                                new Object[]{QueryBuilder.bindMarker(), QueryBuilder.bindMarker()}));
							
		deleteEmailDnMapping = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.delete().from(KEY_SPACE, EMAIL_DN_MAPPING)
                        .where(QueryBuilder.eq(EMAIL, QueryBuilder.bindMarker())).and(
                				QueryBuilder.eq(DN, QueryBuilder.bindMarker())));						
							
		// Matches on the email alone and returns only the DN column, one row per stored pair.
		selectEmailDnMapping = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select(DN).from(KEY_SPACE, EMAIL_DN_MAPPING)
                        .where(QueryBuilder.eq(EMAIL, QueryBuilder.bindMarker())));
		
    }
	
	@Override
	public void saveEmailDNMapping(String email, String dn) throws
    CommonDataStoreException {
        executeBase(insertEmailDnMapping, new Object[]{email, dn});
    }
	
	@Override
    public List<String> findDN(String email) throws CommonDataStoreException {
        // A null email returns null without querying, while a non-null email with no stored pairs
        // returns an empty list.
        List<String> dnList = null;
        if (email != null) {
            dnList = new ArrayList<String>();
            ResultSet rs = executeBase(selectEmailDnMapping, new Object[]{email});
            for (Row row : rs) {
                String dn = row.getString(DN);
                LOGGER.logBuilderFinest("For Email", email, "DN is ", dn);
                dnList.add(dn);
            }
        }        
		return dnList;
    }
	
	@Override
	public void deleteEmailDNMapping(String email, String dn) throws CommonDataStoreException {
		// The message is logged before the delete runs, so it appears even when executeBase
		// throws.
		LOGGER.logBuilderFinest("Deleted email ", email, " from email dn mapping table");
		executeBase(deleteEmailDnMapping, new Object[]{email, dn});
	}

}
