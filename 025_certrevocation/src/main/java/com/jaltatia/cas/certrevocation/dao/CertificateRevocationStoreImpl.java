/*
 * Keeps per-server certificate revocation results, the global revocation configuration and the
 * revocation sync status in three Cassandra tables of one keyspace, with every row written under
 * the fixed system id. The constructor builds each prepared statement once, and the public methods
 * bind values to them through executeBase, turning status sets, communication status and CRL
 * detail lists into JSON text on write and back into typed objects on read. Static factory methods
 * build the upgrade steps that create the tables, add the communication_status column and seed the
 * configuration row; those tables and columns must exist before the statements that name them are
 * executed. Data store errors are logged and rethrown, and JSON errors are wrapped in
 * CommonDataStoreException.
 */
package com.jaltatia.cas.certrevocation.dao;

import com.jaltatia.cas.certrevocation.common.CertificateRevocationConfigurationDto;
import com.jaltatia.cas.common.CertRevocationServerCommunicationStatus;
import com.jaltatia.cas.common.CertificateRevocationConfigMethod;
import com.jaltatia.cas.common.CertificateRevocationConfigValidation;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.ServerCertificateRevocationStatus;
import com.jaltatia.cas.common.dto.CertificateRevocationServerDto;
import com.jaltatia.cas.common.dto.CertificateRevocationSyncDto;
import com.jaltatia.cas.common.dto.RevocationCertificateAndCrlDetailsDto;
import com.jaltatia.cas.common.file.PropertiesUtils;
import com.jaltatia.cas.common.json.PojoMapper;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddColumnUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.InsertInitialValuesUpgradeStep;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class CertificateRevocationStoreImpl extends AbstractCassandraDataStoreBase implements CertificateRevocationStore {

    /**
     * Install root, read once at class load from a system property with a fixed default; the
     * static block below builds the install.properties path from it.
     */
    private static final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");
    private final static Logger LOGGER = LoggerManager.getLogger(CertificateRevocationStoreImpl.class.getName());

    /**
     * Any value other than exactly "n" is treated as upgrade mode by
     * setDefaultValuesCertRevocConfig, so an unset property means a fresh install.
     */
    public static final String IS_UPGRADE_MODE = System.getProperty("com.jaltatia.cas.upgradeMode", "n");
    /**
     * Assigned in the static block; it is null when install.properties has no FIPS_ENABLED entry,
     * and that null takes the non-"n" branches below.
     */
    private static final String IS_FIPS_ENABLED;

    public static final String KEY_SPACE = "CAS_Common_Data";
    /**
     * Every row in all three tables is written with this system id, and every read and delete
     * filters on it, so the store sees only this system's rows.
     */
    public static final String SYSTEM_ID = "JaltatiaMsg-1";
    /**
     * Written into the type column both by the configuration update and by every seed step, so
     * callers cannot change it.
     */
    public static final String TYPE_VALUE = "CRL";
    public static final String SYSTEM_ID_COL = "systemId";
    public static final String SERVER_NAME = "server";
    public static final String SERVER_FQDN = "server_fqdn";
    public static final String CERTIFICATE_NOT_VALID = "certificate_not_valid";
    public static final String CERTIFICATE_STATUS = "certificate_status";
    public static final String MINIMUM_CRL_NEXT_UPDATE = "cert_crl_min_nextupdate";
    public static final String CERT_CRL_DETAILS = "cert_crl_details";
    public static final String COMMUNICATION_STATUS = "communication_status";
    public static final String TYPE = "type";
    public static final String VALIDATION = "validation";
    public static final String METHOD = "method";
    public static final String LAST_SYNC_STATUS = "last_sync_status";
    public static final String SYNC_AUDIT_INTERVAL = "sync_audit_interval";
    public static final String SYNC_STATUS_TIME = "sync_status_time";

    /**
     * Prepared statements are built once in the constructor and shared by all calls; the values
     * each method passes must follow the order of that statement's bind markers.
     */
    private CassandraPreparedStatement insertServerStatus;
    private CassandraPreparedStatement getAllServers;
    private CassandraPreparedStatement getbyServer;
    private CassandraPreparedStatement getbyServerandServerFqdn;
    private CassandraPreparedStatement deleteByServer;
    private CassandraPreparedStatement deleteByServerAndServerFqdn;
    private CassandraPreparedStatement deleteAllRowsServerStatus;
    private CassandraPreparedStatement deleteAllRowsCertRevocationSyncConfig;
    private CassandraPreparedStatement getCertificateRevocationConfiguration;
    private CassandraPreparedStatement updateCertificateRevocationConfiguration;
    private CassandraPreparedStatement updateServerExternalBlockStatus;
    private CassandraPreparedStatement getSyncDetails ;
    private CassandraPreparedStatement saveSyncDetails;

    public static final String SERVER_REVOCATION_STATUS = "server_revocation_status";
    public static final String CERT_REVOCATION_CONFIGURATION = "certificate_revocation_configuration";
    public static final String CERT_REVOCATION_SYNC_CONFIG = "certificate_revocation_sync_configuration";

    //Spaces Component name
    public static final String SPACES_COMPONENT = "Spaces";
    //LDAP Component name
    public static final String LDAP_COMPONENT = "LDAP";
    //IVIEW Component name
    public static final String IVIEW_COMPONENT = "iView";
    //SMGR Component name
    public static final String SMGR_COMPONENT = "SMGR";

    static {
        // Runs at class load, before any factory method reads IS_FIPS_ENABLED; with the default
        // install root on a Unix system the file read is /opt/Jaltatia/config/install.properties.
        Properties installProperties = PropertiesUtils.loadProperties(INSTALL_DIR + File.separator + "config" + File.separator + "install.properties");
        IS_FIPS_ENABLED = installProperties.getProperty("FIPS_ENABLED");
    }

    public CertificateRevocationStoreImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
        // Statements are created here and not lazily, so every instance method can use them right
        // after construction.
        initPreparedStatements(sessionFactory);
    }

    private void initPreparedStatements(SessionFactory sessionFactory) {

        // The system id is fixed, so callers bind seven values in this order: server, fqdn,
        // not-valid flag, status JSON, minimum CRL next update, communication status JSON and CRL
        // details JSON. Because server and fqdn are key columns, a second insert for the same pair
        // replaces the earlier row.
        insertServerStatus = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.insertInto(KEY_SPACE, SERVER_REVOCATION_STATUS)
                        .value(SYSTEM_ID_COL, SYSTEM_ID)
                        .value(SERVER_NAME, QueryBuilder.bindMarker())
                        .value(SERVER_FQDN, QueryBuilder.bindMarker())
                        .value(CERTIFICATE_NOT_VALID, QueryBuilder.bindMarker())
                        .value(CERTIFICATE_STATUS, QueryBuilder.bindMarker())
                        .value(MINIMUM_CRL_NEXT_UPDATE, QueryBuilder.bindMarker())
                        .value(COMMUNICATION_STATUS, QueryBuilder.bindMarker())
                        .value(CERT_CRL_DETAILS, QueryBuilder.bindMarker())
        );

        // The SET marker comes before the WHERE markers, so the values bind as communication
        // status JSON, then server, then fqdn; as a Cassandra update it also creates the row if
        // none exists for that key.
        updateServerExternalBlockStatus = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.update(KEY_SPACE, SERVER_REVOCATION_STATUS)
                        .with(QueryBuilder.set(COMMUNICATION_STATUS, QueryBuilder.bindMarker()))
                        .where(QueryBuilder.eq(SYSTEM_ID_COL, SYSTEM_ID))
                        .and(QueryBuilder.eq(SERVER_NAME, QueryBuilder.bindMarker()))
                        .and(QueryBuilder.eq(SERVER_FQDN, QueryBuilder.bindMarker()))

        );

        // Unlike the other server queries, the system id here is a bind marker, so callers pass
        // SYSTEM_ID explicitly.
        getAllServers = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select().all()
                    .from(KEY_SPACE, SERVER_REVOCATION_STATUS)
                    .where(QueryBuilder.eq(SYSTEM_ID_COL, QueryBuilder.bindMarker()))
        );

        // Only two of the three key columns are restricted, so one server name can return several
        // rows, one per fqdn.
        getbyServer = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select().all()
                    .from(KEY_SPACE, SERVER_REVOCATION_STATUS)
                    .where(QueryBuilder.eq(SYSTEM_ID_COL, SYSTEM_ID))
                    .and(QueryBuilder.eq(SERVER_NAME, QueryBuilder.bindMarker()))
        );

        // All three key columns are restricted, so this returns at most one row.
        getbyServerandServerFqdn = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select().all()
                    .from(KEY_SPACE, SERVER_REVOCATION_STATUS)
                    .where(QueryBuilder.eq(SYSTEM_ID_COL, SYSTEM_ID))
                    .and(QueryBuilder.eq(SERVER_NAME, QueryBuilder.bindMarker()))
                    .and(QueryBuilder.eq(SERVER_FQDN, QueryBuilder.bindMarker()))
        );

        // Removes every fqdn row stored for the given server name in a single statement.
        deleteByServer = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.delete()
                    .from(KEY_SPACE, SERVER_REVOCATION_STATUS)
                    .where(QueryBuilder.eq(SYSTEM_ID_COL, SYSTEM_ID))
                    .and(QueryBuilder.eq(SERVER_NAME, QueryBuilder.bindMarker()))
        );

        deleteByServerAndServerFqdn = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.delete()
                    .from(KEY_SPACE, SERVER_REVOCATION_STATUS)
                    .where(QueryBuilder.eq(SYSTEM_ID_COL, SYSTEM_ID))
                    .and(QueryBuilder.eq(SERVER_NAME, QueryBuilder.bindMarker()))
                    .and(QueryBuilder.eq(SERVER_FQDN, QueryBuilder.bindMarker()))
        );

        // Binding only the system id removes every server row stored under it.
        deleteAllRowsServerStatus = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.delete()
                        .from(KEY_SPACE, SERVER_REVOCATION_STATUS)
                        .where(QueryBuilder.eq(SYSTEM_ID_COL, QueryBuilder.bindMarker()))
        );

        // Removes the single sync row kept for the bound system id.
        deleteAllRowsCertRevocationSyncConfig = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.delete()
                        .from(KEY_SPACE, CERT_REVOCATION_SYNC_CONFIG)
                        .where(QueryBuilder.eq(SYSTEM_ID_COL, QueryBuilder.bindMarker()))
        );

        getSyncDetails  = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select().all()
                        .from(KEY_SPACE, CERT_REVOCATION_SYNC_CONFIG)
                        .where(QueryBuilder.eq(SYSTEM_ID_COL, QueryBuilder.bindMarker()))
        );

        // The sync table's only key column is the system id, so each save overwrites the previous
        // sync row instead of adding history.
        saveSyncDetails = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.insertInto(KEY_SPACE, CERT_REVOCATION_SYNC_CONFIG)
                        .value(SYSTEM_ID_COL, SYSTEM_ID)
                        .value(LAST_SYNC_STATUS, QueryBuilder.bindMarker())
                        .value(SYNC_AUDIT_INTERVAL, QueryBuilder.bindMarker())
                        .value(SYNC_STATUS_TIME, QueryBuilder.bindMarker()));

        getCertificateRevocationConfiguration = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select().all()
                        .from(KEY_SPACE, CERT_REVOCATION_CONFIGURATION)
                        .where(QueryBuilder.eq(SYSTEM_ID_COL, QueryBuilder.bindMarker()))
        );

        // Type is always set to "CRL"; callers bind validation first, then method.
        updateCertificateRevocationConfiguration = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.update(KEY_SPACE, CERT_REVOCATION_CONFIGURATION).where(QueryBuilder.eq(SYSTEM_ID_COL, SYSTEM_ID))
                        .with(QueryBuilder.set(TYPE, TYPE_VALUE))
                        .and(QueryBuilder.set(VALIDATION, QueryBuilder.bindMarker()))
                        .and(QueryBuilder.set(METHOD, QueryBuilder.bindMarker())));


    }

    /**
     * The three table steps form a version chain through two intermediate labels. For a
     * resultingVersion of "X" the versions run startingVersion to "Xa", "Xa" to "Xb", then "Xb" to
     * "X", so the steps must be applied in list order.
     */
    public static Iterable<UpgradeStep> createCertificateRevocationTables(final SessionFactory sessionFactory, final String startingVersion, final String resultingVersion) {
        final List<UpgradeStep> stepList = new ArrayList<>();

        // The key columns are systemId, server and server_fqdn in that order; the by-server
        // queries restrict the first two, and communication_status is not created here but added
        // later by addBlockStatusColumninServerRevocationStatus.
        stepList.add(new AddTableUpgradeStep(sessionFactory, startingVersion, resultingVersion + "a", KEY_SPACE, SERVER_REVOCATION_STATUS,
                Arrays.asList(new ColumnDefinition(SYSTEM_ID_COL, DataType.text()), new ColumnDefinition(SERVER_NAME, DataType.text()),
                        new ColumnDefinition(SERVER_FQDN, DataType.text()), new ColumnDefinition(CERTIFICATE_NOT_VALID, DataType.cboolean()),
                        new ColumnDefinition(CERTIFICATE_STATUS, DataType.text()), new ColumnDefinition(MINIMUM_CRL_NEXT_UPDATE, DataType.bigint()),
                        new ColumnDefinition(CERT_CRL_DETAILS, DataType.text())),
                Arrays.asList(SYSTEM_ID_COL, SERVER_NAME, SERVER_FQDN)));

        // The configuration table is keyed only by systemId, so it holds one configuration row per
        // system.
        stepList.add(new AddTableUpgradeStep(sessionFactory, resultingVersion + "a", resultingVersion + "b", KEY_SPACE, CERT_REVOCATION_CONFIGURATION,
                Arrays.asList(new ColumnDefinition(SYSTEM_ID_COL, DataType.text()) , new ColumnDefinition(TYPE, DataType.text()),
                        new ColumnDefinition(VALIDATION, DataType.text()), new ColumnDefinition(METHOD, DataType.text())),
                Arrays.asList(SYSTEM_ID_COL)));

        // The sync table stores the audit interval and status time as bigint values, read back
        // with getLong.
        stepList.add(new AddTableUpgradeStep(sessionFactory, resultingVersion + "b", resultingVersion, KEY_SPACE, CERT_REVOCATION_SYNC_CONFIG,
                Arrays.asList(new ColumnDefinition(SYSTEM_ID_COL, DataType.text()) , new ColumnDefinition(LAST_SYNC_STATUS, DataType.text()),
                        new ColumnDefinition(SYNC_AUDIT_INTERVAL, DataType.bigint()), new ColumnDefinition(SYNC_STATUS_TIME, DataType.bigint())) ,
                Arrays.asList(SYSTEM_ID_COL)));

        return stepList;
    }

    public static InsertInitialValuesUpgradeStep insertDefaultValuesCertRevocationConfig(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        // Seeds validation NONE and method ONLY_END_ENTITY whatever the install or FIPS settings
        // are.
        return  new InsertInitialValuesUpgradeStep(sessionFactory, startingVersion, resultingVersion, KEY_SPACE, CERT_REVOCATION_CONFIGURATION,
                new String[]{SYSTEM_ID_COL, TYPE, VALIDATION, METHOD}, new Object[]{SYSTEM_ID, TYPE_VALUE, CertificateRevocationConfigValidation.NONE.toString(), CertificateRevocationConfigMethod.ONLY_END_ENTITY.toString()});
    }

    public static InsertInitialValuesUpgradeStep setDefaultValuesCertRevocConfig(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        // Chooses the seeded validation from two flags, and the method is ONLY_END_ENTITY in every
        // branch. With upgrade mode "n": FIPS "n" gives BEST_EFFORT, anything else gives
        // MANDATORY. In upgrade mode: FIPS "n" gives NONE, anything else gives MANDATORY. A
        // missing FIPS_ENABLED entry counts as "anything else", so it gives MANDATORY.
        if ("n".equals(IS_UPGRADE_MODE)) {
            if ("n".equals(IS_FIPS_ENABLED))
                return new InsertInitialValuesUpgradeStep(sessionFactory, startingVersion, resultingVersion, KEY_SPACE, CERT_REVOCATION_CONFIGURATION,
                        new String[]{SYSTEM_ID_COL, TYPE, VALIDATION, METHOD}, new Object[]{SYSTEM_ID, TYPE_VALUE, CertificateRevocationConfigValidation.BEST_EFFORT.toString(), CertificateRevocationConfigMethod.ONLY_END_ENTITY.toString()});
            else
                return new InsertInitialValuesUpgradeStep(sessionFactory, startingVersion, resultingVersion, KEY_SPACE, CERT_REVOCATION_CONFIGURATION,
                        new String[]{SYSTEM_ID_COL, TYPE, VALIDATION, METHOD}, new Object[]{SYSTEM_ID, TYPE_VALUE, CertificateRevocationConfigValidation.MANDATORY.toString(), CertificateRevocationConfigMethod.ONLY_END_ENTITY.toString()});
        } else {
            if ("n".equals(IS_FIPS_ENABLED))
                return new InsertInitialValuesUpgradeStep(sessionFactory, startingVersion, resultingVersion, KEY_SPACE, CERT_REVOCATION_CONFIGURATION,
                        new String[]{SYSTEM_ID_COL, TYPE, VALIDATION, METHOD}, new Object[]{SYSTEM_ID, TYPE_VALUE, CertificateRevocationConfigValidation.NONE.toString(), CertificateRevocationConfigMethod.ONLY_END_ENTITY.toString()});
            else
                return new InsertInitialValuesUpgradeStep(sessionFactory, startingVersion, resultingVersion, KEY_SPACE, CERT_REVOCATION_CONFIGURATION,
                        new String[]{SYSTEM_ID_COL, TYPE, VALIDATION, METHOD}, new Object[]{SYSTEM_ID, TYPE_VALUE, CertificateRevocationConfigValidation.MANDATORY.toString(), CertificateRevocationConfigMethod.ONLY_END_ENTITY.toString()});

        }
    }

    public static Iterable<UpgradeStep> insertInitialValuesCertRevocConfigTable(SessionFactory sessionFactory,
                                                                        String startingVersion, String resultingVersion) {
        final List<UpgradeStep> stepList = new ArrayList<>();
        // Uses the fixed NONE seed, not the mode-dependent one from
        // setDefaultValuesCertRevocConfig.
        stepList.add(insertDefaultValuesCertRevocationConfig(sessionFactory, startingVersion, resultingVersion));
        return stepList;

    }

    public static UpgradeStep addBlockStatusColumninServerRevocationStatus(final SessionFactory sessionFactory, final String startingVersion, final String resultingVersion) {
        // Adds the column that insertServerStatus and updateServerExternalBlockStatus write, so
        // this step must be applied before either statement is executed.
        return new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion, KEY_SPACE, SERVER_REVOCATION_STATUS, new ColumnDefinition(COMMUNICATION_STATUS));
    }

    @Override
    public void saveServerRevocationDet(CertificateRevocationServerDto certRevoCompDto) throws CommonDataStoreException {
        try {
            LOGGER.logBuilderFinest("Saving Server Revocation Details : ", certRevoCompDto.toString());
            // Validation runs before anything is written. Its IllegalArgumentException is not
            // caught by the handler below, so it reaches the caller unwrapped.
            validateComponentStatusValues(certRevoCompDto);

            // Values follow the bind order of insertServerStatus; the three object fields are
            // stored as JSON text and rebuilt in getCertificateRevocationServerDTO.
            executeBase(insertServerStatus,
                    certRevoCompDto.getServer(),
                    certRevoCompDto.getServerFqdn(),
                    certRevoCompDto.isCertNotValid(),
                    PojoMapper.toJson(certRevoCompDto.getCertStatus(), false),
                    certRevoCompDto.getCertMinimumCRLNextUpdate(),
                    PojoMapper.toJson(certRevoCompDto.getServerCommStatus(), false),
                    PojoMapper.toJson(certRevoCompDto.getServerCertCRLDet(), false)
                    );
        } catch (CommonDataStoreException | IOException e) {
            LOGGER.logException(e, "Failed to save server revocation status ", e);
            // Both data store and JSON serialization failures leave as a new
            // CommonDataStoreException wrapping the cause.
            throw new CommonDataStoreException(e);
        }
    }

    @Override
    public List<CertificateRevocationServerDto> getAllServers() throws CommonDataStoreException {
        // An empty list, never null, is returned when the system has no server rows.
        List<CertificateRevocationServerDto> certRevoComponentDtoList = new ArrayList<>();
        try {
            ResultSet rs = executeBase(getAllServers, SYSTEM_ID);
            // A null result set is treated the same as no rows.
            if (rs != null) {
                for (Row row : rs) {
                    certRevoComponentDtoList.add(getCertificateRevocationServerDTO(row));
                }
            }
            return certRevoComponentDtoList;
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to get All servers ", e);
            throw e;
        }

    }

    @Override
    public List<CertificateRevocationServerDto> getByServer(String serverName) throws CommonDataStoreException {

        List<CertificateRevocationServerDto> certRevoComponentDtoList = new ArrayList<>();
        try {
            // Only the server name is bound; the system id is fixed in the statement, and each row
            // found becomes one DTO.
            ResultSet rs = executeBase(getbyServer, serverName);
            if (rs != null) {
                for (Row row : rs)
                    { certRevoComponentDtoList.add(getCertificateRevocationServerDTO(row)); }
            }
            return certRevoComponentDtoList;

        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to get cert revocation details by server : ", serverName);
            throw e;
        }

    }

    @Override
    public CertificateRevocationServerDto getByServerAndServerFqdn(String serverName, String serverFqdn) throws CommonDataStoreException {

        try {

            // one() gives the single matching row or null, and null is passed back to the caller
            // as null rather than an empty DTO.
            Row row = executeBase(getbyServerandServerFqdn, serverName, serverFqdn).one();
            if (row == null) {
                return null;
            }

            return getCertificateRevocationServerDTO(row);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to get cert revocation details by server : ", serverName, " and server fqdn :", serverFqdn);
            throw e;
        }

    }

    /**
     * Rebuilds a server DTO from one row, reversing the JSON encoding used by
     * saveServerRevocationDet with type references so the generic Set and List element types are
     * kept.
     */
    private CertificateRevocationServerDto getCertificateRevocationServerDTO(Row row) throws CommonDataStoreException {
        try {

            CertificateRevocationServerDto certRevoCompDto = new CertificateRevocationServerDto();
            certRevoCompDto.setServer(row.getString(SERVER_NAME));
            certRevoCompDto.setServerFqdn(row.getString(SERVER_FQDN));
            // The driver reads a null boolean column as false, so a row without this value reports
            // the certificate as valid.
            certRevoCompDto.setCertNotValid(row.getBool(CERTIFICATE_NOT_VALID));
            certRevoCompDto.setCertStatus(PojoMapper.fromJson(row.getString(CERTIFICATE_STATUS), new TypeReference<Set<ServerCertificateRevocationStatus>>() {}));
            certRevoCompDto.setServerCommStatus(PojoMapper.fromJson(row.getString(COMMUNICATION_STATUS), new TypeReference<CertRevocationServerCommunicationStatus>() {}));
            // The driver reads a null bigint column as 0.
            certRevoCompDto.setCertMinimumCRLNextUpdate(row.getLong(MINIMUM_CRL_NEXT_UPDATE));
            certRevoCompDto.setServerCertCRLDet(PojoMapper.fromJson(row.getString(CERT_CRL_DETAILS), new TypeReference<List<RevocationCertificateAndCrlDetailsDto>>() {}));
            return certRevoCompDto;

        } catch (IOException e) {
            LOGGER.logException(e, "Failure in converting to Java Object from json String", e);
            // Only JSON parsing failures are wrapped here; they surface to the callers, which
            // rethrow them as data store failures.
            throw new CommonDataStoreException(e);

        }
    }

    @Override
    public void deleteByServer(String serverName) throws CommonDataStoreException {

        try {
            LOGGER.logBuilderFinest("Deleting from server_revocation_status by Server : ", serverName);
            // Deletes all fqdn rows of the server, since the statement leaves the fqdn key
            // unrestricted.
            executeBase(deleteByServer, serverName);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to Delete cert revocation details by server : ", serverName);
            throw e;
        }

    }

    @Override
    public void deleteByServerAndServerFqdn(String serverName, String serverFqdn) throws CommonDataStoreException {

        try {
            LOGGER.logBuilderFinest("Deleting from server_revocation_status by Server : ", serverName, " and Server Fqdn : ", serverFqdn);
            // Targets a single row by its full key.
            executeBase(deleteByServerAndServerFqdn, serverName, serverFqdn);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to Delete cert revocation details by server : ", serverName, " and server fqdn:", serverFqdn);
            throw e;
        }

    }

    @Override
    public void clearServerRevocationStatusTable() throws CommonDataStoreException {

        try {
            LOGGER.logBuilderFinest("Clearing server_revocation_status table.");
            // Binds the fixed system id, removing every server status row this store writes.
            executeBase(deleteAllRowsServerStatus, SYSTEM_ID);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to Clear Server Revocation Status table ");
            throw e;
        }

    }

    @Override
    public void clearCertificateRevocationSyncConfigurationTable() throws CommonDataStoreException {

        try {
            LOGGER.logBuilderFinest("Clearing certificate_revocation_sync table.");
            // Binds the fixed system id, so the next getSyncStatus finds no row and returns empty
            // values.
            executeBase(deleteAllRowsCertRevocationSyncConfig, SYSTEM_ID);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to Clear Certificate Revocation Sync Configuration table ");
            throw e;
        }

    }


    @Override
    public CertificateRevocationConfigurationDto getCertificateRevocationConfig() throws CommonDataStoreException {

        try {
            // The configuration table holds at most one row per system id, so only the first row
            // is read.
            final Row row = executeBase(getCertificateRevocationConfiguration, SYSTEM_ID).one();
            if (null != row) {
                return getCertificateRevocationConigDTO(row);
            }
            // When the row has not been seeded yet, an empty DTO is returned instead of null, so
            // callers need no null check but must handle unset fields.
            return new CertificateRevocationConfigurationDto();

        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to get Certificate Revocation Configuration ", e);
            throw e;
        }
    }

    /**
     * Copies only type, validation and method; the system id column is not carried into the DTO.
     */
    private CertificateRevocationConfigurationDto getCertificateRevocationConigDTO(Row row) {

        CertificateRevocationConfigurationDto certificateRevocationConfigurationDto = new CertificateRevocationConfigurationDto();
        certificateRevocationConfigurationDto.setType(row.getString(TYPE));
        certificateRevocationConfigurationDto.setValidation(row.getString(VALIDATION));
        certificateRevocationConfigurationDto.setMethod(row.getString(METHOD));
        return certificateRevocationConfigurationDto;

    }

    @Override
    public void updateCertificateRevocationConfig(CertificateRevocationConfigurationDto certRevocationConfigurationDto) throws CommonDataStoreException {
        try {
            LOGGER.logBuilderFinest("Saving the Certificate Revocation Configuration :", certRevocationConfigurationDto.toString());
            // Validation is passed before method to match the marker order; the type column is
            // reset to "CRL" by the statement itself.
            executeBase(updateCertificateRevocationConfiguration, certRevocationConfigurationDto.getValidation(), certRevocationConfigurationDto.getMethod());
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to save certificate revocation configuration ", e);
            throw e;
        }


    }

    @Override
    public void updateServerExternalBlockStatus(String serverName, String serverFqdn, CertRevocationServerCommunicationStatus serverExternalBlockStatus) throws CommonDataStoreException {
        try {
            LOGGER.logBuilderFinest("Updating the Server block status as :", serverExternalBlockStatus,  " for server : ", serverName, " with fqdn = ", serverFqdn);
            // The status is serialized to JSON and passed first because the SET marker precedes
            // the server and fqdn markers.
            executeBase(updateServerExternalBlockStatus, PojoMapper.toJson(serverExternalBlockStatus, false), serverName, serverFqdn);
        } catch (CommonDataStoreException | IOException e) {
            LOGGER.logException(e, "Failed to save certificate revocation configuration ", e);
            // A JSON serialization failure is wrapped together with data store failures into one
            // CommonDataStoreException.
            throw new CommonDataStoreException(e);
        }
    }

    /**
     * Throws IllegalArgumentException for a null DTO, a null or empty server or fqdn, or a null
     * certificate status set. An empty status set passes, and the remaining fields are not
     * checked.
     */
    public void validateComponentStatusValues(CertificateRevocationServerDto certRevoCompDto) {

        if (null == certRevoCompDto) {
            throw new IllegalArgumentException("Server Details cannot be null or Empty");
        }

        // Called with a single string, so it only tests the server name for null or empty.
        if (CommonUtils.isAnyStringsNullOrEmpty(certRevoCompDto.getServer())) {
            throw new IllegalArgumentException("Server Name cannot be null or Empty.");
        }

        if (CommonUtils.isAnyStringsNullOrEmpty(certRevoCompDto.getServerFqdn())) {
            throw new IllegalArgumentException("Server Fqdn  cannot be null or Empty.");
        }

        /*Check Cert Status is set or not*/
        if (null == certRevoCompDto.getCertStatus()) {
            throw new IllegalArgumentException("Cert Revocation Status cannot be null.");
        }

    }

    @Override
    public CertificateRevocationSyncDto getSyncStatus() throws CommonDataStoreException {
        // Created before the query so that, when no sync row exists, the caller gets a DTO with
        // its default values instead of null.
        CertificateRevocationSyncDto certRevSyncDto = new CertificateRevocationSyncDto();
        try {
            final Row row = executeBase(getSyncDetails, SYSTEM_ID).one();

            if (row != null) {
                certRevSyncDto.setLastSyncStatus(row.getString(LAST_SYNC_STATUS));
                // A null interval or status time reads as 0 through getLong.
                certRevSyncDto.setSyncAuditInterval(row.getLong(SYNC_AUDIT_INTERVAL));
                certRevSyncDto.setSyncStatusTime(row.getLong(SYNC_STATUS_TIME));
            }
            return certRevSyncDto;

        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to get Cert Revocation Sync Details ", e);
            throw e;
        }
    }

    @Override
    public void saveSyncStatus(CertificateRevocationSyncDto certRevSyncDto) throws CommonDataStoreException {
        try {
            LOGGER.logBuilderFinest("Saving the Certificate Revocation Sync Status :", certRevSyncDto.toString());
            // Values follow the saveSyncDetails marker order: last status, audit interval, then
            // status time; the save replaces any earlier sync row.
            executeBase(saveSyncDetails,
                    certRevSyncDto.getLastSyncStatus(),
                    certRevSyncDto.getSyncAuditInterval(),
                    certRevSyncDto.getSyncStatusTime());
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to Save Cert Revocation Sync Details ", e);
            throw e;
        }
    }

    @Override
    public String getSpacesComponent() {
        // Each component getter returns its fixed name constant declared above, unchanged.
        return SPACES_COMPONENT;
    }

    @Override
    public String getLDAPComponent() {
        return LDAP_COMPONENT;
    }

    @Override
    public String getIViewComponent() {
        return IVIEW_COMPONENT;
    }

    @Override
    public String getSMGRComponent() {
        return SMGR_COMPONENT;
    }

}
