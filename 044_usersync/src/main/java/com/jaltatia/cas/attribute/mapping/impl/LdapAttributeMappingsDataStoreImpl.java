/*
 * Stores attribute mappings in Cassandra. Every read and write goes through six prepared
 * statements built once in the constructor and bound by position in the column order they were
 * built with. setAttributeMappings replaces a directory's rows with a delete followed by one
 * logged batch of inserts. The timestamp and default-attribute queries are computed in memory from
 * the per-directory select. The selected directory type is one row of the setting table under a
 * fixed key. Two static factories supply upgrade steps that create the keyspace and tables and
 * seed default mappings for every directory type.
 */
package com.jaltatia.cas.attribute.mapping.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import com.datastax.driver.core.BatchStatement;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.common.DirectoryTypesEnum;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.InsertInitialValuesUpgradeStep;
import com.jaltatia.cas.upgrade.step.UpgradeStep;

/**
 * LdapAttributeMappingsDataStore in Cassandra: table ldap_attribute_mapping (one row per
 * directory and application field) and ldap_attribute_setting (the selected directory type).
 */
public class LdapAttributeMappingsDataStoreImpl extends AbstractCassandraDataStoreBase
        implements LdapAttributeMappingsDataStore {

    public static final String KEYSPACE = "cas_common_data";
    static final String MAPPING_TABLE = "ldap_attribute_mapping";
    static final String SETTING_TABLE = "ldap_attribute_setting";
    /**
     * These column names are shared by the statements, the upgrade steps and toAttribute, so
     * renaming one means changing all three.
     */
    private static final String DIRECTORY_ID = "directory_id";
    private static final String ATTR_LABEL = "attr_label";
    private static final String ATTR_VALUE = "attr_value";
    private static final String IS_DEFAULT = "is_default";
    private static final String MODIFIED = "modified_timestamp";
    private static final String SETTING_KEY = "setting_key";
    private static final String SETTING_VALUE = "setting_value";
    /**
     * This is the setting-table key under which the selected directory type is stored.
     */
    private static final String SELECTED_DIRECTORY = "selectedDirectory";

    /**
     * Default mappings of each directory type (rows keyed by the type name), which the LDAP
     * screen's save copies to a new directory: application field, inetOrgPerson attribute,
     * Active Directory attribute.
     */
    private static final String[][] DEFAULT_MAPPINGS = { { "EmailAddress", "mail", "mail" }, { "EmailAddress-1", "mail", "mail" },
            { "NativeGivenname", "givenName", "givenName" }, { "NativeSurname", "sn", "sn" },
            { "Givenname", "givenName", "givenName" }, { "Surname", "sn", "sn" }, { "Displayname", "displayName", "displayName" },
            { "UIDAttribute", "uid", "sAMAccountName" }, { "BusinessPhone", "telephoneNumber", "telephoneNumber" },
            { "HomePhone", "homePhone", "homePhone" }, { "MobilePhone", "mobile", "mobile" },
            { "Fax", "facsimileTelephoneNumber", "facsimileTelephoneNumber" }, { "Pager", "pager", "pager" },
            { "Department", "departmentNumber", "department" }, { "CompanyName", "o", "company" },
            { "StreetAddress", "street", "streetAddress" }, { "City", "l", "l" }, { "State", "st", "st" },
            { "PostalCode", "postalCode", "postalCode" }, { "Id", "employeeNumber", "employeeID" },
            { "ManagerName", "manager", "manager" }, { "Language", "preferredLanguage", "preferredLanguage" },
            { "PictureURL", "jpegPhoto", "thumbnailPhoto" }, { "LastUpdatedTime", "modifyTimestamp", "whenChanged" } };

    /**
     * Bind values must follow each builder's column order; for example, insert takes directory,
     * label, value, default flag and timestamp, in that order.
     */
    private final CassandraPreparedStatement selectForDirectory;
    private final CassandraPreparedStatement selectOne;
    private final CassandraPreparedStatement insert;
    private final CassandraPreparedStatement deleteForDirectory;
    private final CassandraPreparedStatement selectSetting;
    private final CassandraPreparedStatement insertSetting;

    public LdapAttributeMappingsDataStoreImpl() {
        // The no-argument form opens a session factory on the fixed keyspace.
        this(new SessionFactory(KEYSPACE));
    }

    public LdapAttributeMappingsDataStoreImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
        selectForDirectory = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select()
                .from(KEYSPACE, MAPPING_TABLE).where(QueryBuilder.eq(DIRECTORY_ID, QueryBuilder.bindMarker())));
        selectOne = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().from(KEYSPACE, MAPPING_TABLE)
                .where(QueryBuilder.eq(DIRECTORY_ID, QueryBuilder.bindMarker()))
                .and(QueryBuilder.eq(ATTR_LABEL, QueryBuilder.bindMarker())));
        insert = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE, MAPPING_TABLE)
                .values(new String[] { DIRECTORY_ID, ATTR_LABEL, ATTR_VALUE, IS_DEFAULT, MODIFIED },
                        new Object[] { QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(),
                                QueryBuilder.bindMarker(), QueryBuilder.bindMarker() }));
        deleteForDirectory = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete()
                .from(KEYSPACE, MAPPING_TABLE).where(QueryBuilder.eq(DIRECTORY_ID, QueryBuilder.bindMarker())));
        selectSetting = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().from(KEYSPACE, SETTING_TABLE)
                .where(QueryBuilder.eq(SETTING_KEY, QueryBuilder.bindMarker())));
        insertSetting = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE, SETTING_TABLE)
                .values(new String[] { SETTING_KEY, SETTING_VALUE },
                        new Object[] { QueryBuilder.bindMarker(), QueryBuilder.bindMarker() }));
    }

    @Override
    public List<LdapAttribute> getAttributeMappingsForDirectory(String directoryId) throws CommonDataStoreException {
        List<LdapAttribute> attributes = new ArrayList<LdapAttribute>();
        // A null id returns an empty list without querying. The result is always a new mutable
        // list, even when no rows match.
        if (directoryId == null) {
            return attributes;
        }
        for (Row row : executeBase(selectForDirectory, directoryId)) {
            attributes.add(toAttribute(row));
        }
        return attributes;
    }

    @Override
    public LdapAttribute getAttribute(String directoryId, String attrLabel) throws CommonDataStoreException {
        if (directoryId == null || attrLabel == null) {
            return null;
        }
        // Both key columns are bound, so at most one row matches. No row gives null.
        Row row = getSingleRowBase(executeBase(selectOne, directoryId, attrLabel));
        return row == null ? null : toAttribute(row);
    }

    @Override
    public void setAttributeMappings(List<LdapAttribute> attributes, String directoryId) throws CommonDataStoreException {
        if (directoryId == null) {
            throw new CommonDataStoreException("No directory given for the attribute mappings");
        }
        // The directory's rows are deleted before the empty check, so passing a null or empty list
        // clears all mappings of the directory.
        executeBase(deleteForDirectory, directoryId);
        if (attributes == null || attributes.isEmpty()) {
            return;
        }
        // A logged batch applies the inserts together. All rows share the one timestamp taken
        // here, so the timestamp held by each LdapAttribute is not stored.
        BatchStatement batch = new BatchStatement(BatchStatement.Type.LOGGED);
        long now = System.currentTimeMillis();
        for (LdapAttribute attribute : attributes) {
            // A null label is skipped because the label is part of the row key.
            if (attribute.getAttrLabel() != null) {
                batch.add(insert.bind(directoryId, attribute.getAttrLabel(), attribute.getAttrValue(),
                        attribute.isDefaultMapping(), now));
            }
        }
        executeBase(batch);
    }

    @Override
    public void deleteAllAttributes(String directoryId) throws CommonDataStoreException {
        if (directoryId != null) {
            executeBase(deleteForDirectory, directoryId);
        }
    }

    @Override
    public Long getAttributeMappingsModifiedTimestamp(String directoryId) throws CommonDataStoreException {
        // This takes the newest timestamp among the directory's rows: rows at 100, 250 and 180
        // give 250. No rows give null, and seeded rows without a stored timestamp count as 0.
        Long latest = null;
        for (LdapAttribute attribute : getAttributeMappingsForDirectory(directoryId)) {
            if (latest == null || attribute.getModifiedTimestamp() > latest) {
                latest = attribute.getModifiedTimestamp();
            }
        }
        return latest;
    }

    @Override
    public Set<String> getDefaultAttrsSet(String directoryType) throws CommonDataStoreException {
        // The LinkedHashSet keeps first-seen order and drops repeats: NativeGivenname and
        // Givenname both map to givenName, which appears once. Null and empty values are skipped.
        Set<String> values = new LinkedHashSet<String>();
        for (LdapAttribute attribute : getAttributeMappingsForDirectory(directoryType)) {
            if (attribute.getAttrValue() != null && !attribute.getAttrValue().isEmpty()) {
                values.add(attribute.getAttrValue());
            }
        }
        return values;
    }

    @Override
    public String getSelectedDirectory() throws CommonDataStoreException {
        // The selection is the one row keyed by SELECTED_DIRECTORY, and "" is passed as the
        // fallback for the value.
        return getStringColumnValue(getSingleRowBase(executeBase(selectSetting, SELECTED_DIRECTORY)), SETTING_VALUE, "");
    }

    @Override
    public void setSelectedDirectory(String directoryType) throws CommonDataStoreException {
        // The insert writes to the same single key every time, so only the latest selection is
        // kept.
        executeBase(insertSetting, SELECTED_DIRECTORY, directoryType);
    }

    private LdapAttribute toAttribute(Row row) {
        // A missing modified_timestamp, as on rows seeded by insertDefaultAttributeMappings, is
        // read as 0.
        return new LdapAttribute(row.getString(ATTR_LABEL), row.getString(ATTR_VALUE), getBooleanColumnValue(row, IS_DEFAULT),
                row.getString(DIRECTORY_ID), row.isNull(MODIFIED) ? 0L : row.getLong(MODIFIED));
    }

    /** The keyspace and the two tables. */
    public static Collection<UpgradeStep> createInitialUpgradeSteps(SessionFactory sessionFactory, String startingVersion,
            String resultingVersion) {
        // Each step's resulting version is the next step's starting version: startingVersion leads
        // to resultingVersion_a, then _b, then resultingVersion. The steps must therefore run in
        // list order.
        List<UpgradeStep> steps = new LinkedList<UpgradeStep>();
        steps.add(new AddKeyspaceUpgradeStep(sessionFactory, startingVersion, resultingVersion + "_a", KEYSPACE));
        // The mapping table is keyed on directory_id and attr_label. That is why selectOne binds
        // both, while selectForDirectory and deleteForDirectory bind only the directory.
        steps.add(new AddTableUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion + "_b", KEYSPACE,
                MAPPING_TABLE,
                Arrays.asList(new ColumnDefinition(DIRECTORY_ID, DataType.text()),
                        new ColumnDefinition(ATTR_LABEL, DataType.text()), new ColumnDefinition(ATTR_VALUE, DataType.text()),
                        new ColumnDefinition(IS_DEFAULT, DataType.cboolean()),
                        new ColumnDefinition(MODIFIED, DataType.bigint())),
                Arrays.asList(DIRECTORY_ID, ATTR_LABEL)));
        // The setting table is keyed by setting_key alone and holds one value per setting.
        steps.add(new AddTableUpgradeStep(sessionFactory, resultingVersion + "_b", resultingVersion, KEYSPACE, SETTING_TABLE,
                Arrays.asList(new ColumnDefinition(SETTING_KEY, DataType.text()),
                        new ColumnDefinition(SETTING_VALUE, DataType.text())),
                Arrays.asList(SETTING_KEY)));
        return steps;
    }

    /** The default mappings of every directory type the LDAP screen offers; rows already there are kept. */
    public static UpgradeStep insertDefaultAttributeMappings(SessionFactory sessionFactory, String startingVersion,
            String resultingVersion) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (DirectoryTypesEnum type : DirectoryTypesEnum.values()) {
            // Active Directory types take the third column and all other types the second. For
            // example, UIDAttribute becomes sAMAccountName for an Active Directory type and uid
            // otherwise.
            int column = DirectoryTypesEnum.isActiveDirectoryType(type.toString()) ? 2 : 1;
            for (String[] mapping : DEFAULT_MAPPINGS) {
                // Each of the 24 template rows is written under the type name as directory id and
                // flagged as default, with no modified timestamp. Every directory type therefore
                // gets 24 rows.
                rows.add(new Object[] { type.toString(), mapping[0], mapping[column], true });
            }
        }
        return new InsertInitialValuesUpgradeStep(sessionFactory, startingVersion, resultingVersion, KEYSPACE, MAPPING_TABLE,
                new String[] { DIRECTORY_ID, ATTR_LABEL, ATTR_VALUE, IS_DEFAULT }, rows.toArray(new Object[0][]));
    }
}
