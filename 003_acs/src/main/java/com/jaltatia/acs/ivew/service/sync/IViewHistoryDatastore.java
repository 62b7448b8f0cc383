/*
 * Keeps a Cassandra history of per-organization user changes and answers user lookups through
 * caches backed by the iView XML proxy. Writers append rows keyed by member id, timestamp and user
 * id: an update first removes the user's older rows, and a delete swaps the row for a DELETED
 * marker, so getUpdates can replay every change newer than a timestamp. A second table holds one
 * sync timestamp per member id plus a planned-reset row whose status goes from PLANNED
 * (scheduleResync) to DONE (clearUsersTable), which the two resync checks read. searchUserById
 * joins the cached iView user, the cached global settings of the user's organization and the
 * organization lookup into one UpsUserType.
 */
package com.jaltatia.acs.ivew.service.sync;

import com.jaltatia.acs.ivew.service.UpsUserType;
import com.jaltatia.acs.services.xml.bindings.InvitationLanguageXmlType;
import com.jaltatia.acs.services.xml.bindings.PreferredDialInDescription;
import com.jaltatia.acs.services.xml.bindings.PropositionalVirtualRoomXmlType;
import com.jaltatia.acs.services.xml.bindings.VoicePromptLanguageXmlType;
import com.jaltatia.cas.auth.factory.IViewAuthenticatorFactory;
import com.jaltatia.cas.auth.service.OrganizationLookupService;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.stores.cassandra.utils.DataStoreUtils;
import com.jaltatia.iview.service.IViewXMLProxyAPIImpl;
import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.radvision.icm.xmlapi.extensions.bindings.DialInNumberLocationTypes;
import com.radvision.icm.xmlapi.extensions.bindings.GetUserRequestElement;
import com.radvision.icm.xmlapi.extensions.bindings.InvitationLanguageTypes;
import com.radvision.icm.xmlapi.extensions.bindings.OrganizationType;
import com.radvision.icm.xmlapi.extensions.bindings.UserType;
import com.radvision.icm.xmlapi.extensions.bindings.VoicePromptLanguageTypes;
import com.radvision.icm.xmlapi.sd.bindings.FrontEndConnectionForClientType;
import com.radvision.icm.xmlapi.sd.bindings.GlobalSettingsType;
import com.radvision.icm.xmlapi.sd.bindings.RetrieveGlobalSettingsRequestElement;
import com.radvision.icm.xmlapi.sd.bindings.RetrieveGlobalSettingsResponseElement;
import com.radvision.icm.xmlapi.sd.bindings.TerminationPolicy;
import com.radvision.icm.xmlapi.sd.bindings.TerminationType;
import com.radvision.iview.xmlservice.client.exception.IViewException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Every query goes through the inherited executeBase, with bind values given in the order of the
 * placeholders in each CQL string.
 */
public class IViewHistoryDatastore extends AbstractCassandraDataStoreBase {


    private final static Logger LOGGER = LoggerManager.getLogger(IViewHistoryDatastore.class.getName());
    /**
     * Both tables live in the acs keyspace, which every statement below names explicitly.
     */
    public static final String TABLE_HISTORY = "iview_user_history";
    public static final String TABLE_INDEX_RESET_TIMESTAMP = "iview_index_reset_timestamps";

    /**
     * Stored in USER_DATA in place of user JSON to mark a removed user; getUpdates tests for this
     * exact string.
     */
    public static final String DELETED = "DELETED";

    /**
     * Key column of the reset table; it holds either a member id (per-member sync timestamps) or
     * the TimestampTypes constant name (the planned reset row).
     */
    public static final String COLUMN_TIMESTAMP_TYPE = "TIMESTAMP_TYPE";

    /**
     * RESET_STATUS values: PLANNED is written by scheduleResync, DONE by clearUsersTable;
     * saveTimestamp writes null.
     */
    public static final String STATUS_PLANNED = "PLANNED";
    public static final String STATUS_DONE = "DONE";
    public static final String COLUMN_TIMESTAMP_VALUE = "TIMESTAMP_VALUE";
    public static final String COLUMN_RESET_STATUS = "RESET_STATUS";

    /**
     * Both read from system properties; defaults are 10000 cached users and 300 seconds before a
     * cached entry expires after being written.
     */
    public static final Long MAX_CACHE_ENTRIES = Long.getLong("com.jaltatia.acs.iview-max-cache-entries", 10000L);
    public static final Long CACHE_TTL = Long.getLong("com.jaltatia.acs.iview-cache-ttl", 300L);


    /**
     * Page size for selectAllNew, so getUpdates pulls rows 500 at a time as its iterator is
     * consumed.
     */
    public static final int CASSANDRA_FETCH_SIZE = 500;

    private final CassandraPreparedStatement saveTimestamp;
    private final CassandraPreparedStatement selectAllByMemberId;
    private final CassandraPreparedStatement selectAllNew;
    private final CassandraPreparedStatement addUser;
    private final CassandraPreparedStatement deleteUserById;
    private final CassandraPreparedStatement selectTimeStampByUserId;
    private final CassandraPreparedStatement findAllMemberIds;
    private final CassandraPreparedStatement selectUserByMemberIdUserId;

    /**
     * Configured in the constructor to map fields only; also used to read back what it wrote.
     */
    private final ObjectMapper mapper;
    private final CassandraPreparedStatement findTimeStampByKey;


    /**
     * Taken from the factory once, at construction.
     */
    private final OrganizationLookupService organizationLookupService;


    /**
     * For each row of the member, deletes that exact row and writes a DELETED marker for the same
     * user at snapshotTimestamp, so readers of getUpdates past that time see each user as removed.
     * rs.all() loads the member's whole partition into memory first.
     */
    public void deleteUsersFromOrganization(String memberId, Long snapshotTimestamp) throws CommonDataStoreException {
        ResultSet rs = executeBase(selectAllByMemberId, memberId);
        LOGGER.warn("Trying to delete all users from " + memberId);

        int count = 0;
        for (Row row : rs.all()) {
            String userId = row.getString(UserColumns.USER_ID);
            // The row's own timestamp is needed because the delete names the full key of
            // MEMBER_ID, TIMESTAMP and USER_ID.
            executeBase(deleteUserById, memberId, row.getLong(UserColumns.TIMESTAMP), userId);
            executeBase(addUser, memberId, snapshotTimestamp, userId, DELETED);
            count++;
        }
        LOGGER.warn(count + " users were deleted ");
    }

    /**
     * The constant's name is the TIMESTAMP_TYPE key of the single planned-reset row.
     */
    enum TimestampTypes {
        CASSANDRA_PLANNED_RESET_TIMESTAMP
    }

    //iView global settings are cached after being retrieved by memberId
    private LoadingCache<String, GlobalSettingsType> iViewGlobalSettingsMap = CacheBuilder.newBuilder()
            .expireAfterWrite(CACHE_TTL, TimeUnit.SECONDS)
            .build(new CacheLoader<String, GlobalSettingsType>() {
                @Override
                public GlobalSettingsType load(String key) {
                    // getGlobalSettings may return null; Guava then throws
                    // InvalidCacheLoadException from get and stores nothing, so the next call
                    // tries iView again. This cache has a TTL but no size limit.
                    return getGlobalSettings(key);
                }
            });

    /**
     * Caches iView users per member and user id for CACHE_TTL seconds, holding at most
     * MAX_CACHE_ENTRIES keys.
     */
    private LoadingCache<MemberUserIdKey, UserType> userCache = CacheBuilder.newBuilder()
            .expireAfterWrite(CACHE_TTL, TimeUnit.SECONDS)
            .maximumSize(MAX_CACHE_ENTRIES)
            .build(
                    new CacheLoader<MemberUserIdKey, UserType>() {
                        @Override
                        public UserType load(MemberUserIdKey key)  {
                            try {
                                return getUser(key);
                            } catch (IViewException e) {
                                // load cannot throw the checked IViewException, so it is wrapped;
                                // a null from getUser also makes get fail. searchUserById catches
                                // both as RuntimeException or ExecutionException.
                                throw new RuntimeException("Unable to get user form iView" + key, e);
                            }
                        }
                    });


    public IViewHistoryDatastore(SessionFactory sessionFactory) {
        super(sessionFactory);
        this.mapper = new ObjectMapper();
        // Only fields are serialized, never getters or setters, so the stored JSON keys are the
        // field names of the bound class.
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        // Unknown keys are ignored, which lets JSON written in the older user layout parse into
        // the newer type with some fields left null; getUpdates relies on that.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        addUser = new CassandraPreparedStatement(sessionFactory,
                "INSERT INTO acs." + TABLE_HISTORY + " (MEMBER_ID,TIMESTAMP,USER_ID,USER_DATA) VALUES (?,?,?,?)");
        // Each save of a member timestamp overwrites that key's row and clears its RESET_STATUS.
        saveTimestamp = new CassandraPreparedStatement(sessionFactory,
                "INSERT INTO acs." + TABLE_INDEX_RESET_TIMESTAMP +
                        " (TIMESTAMP_TYPE,TIMESTAMP_VALUE,RESET_STATUS) VALUES (?,?,null)");
        selectAllByMemberId = new CassandraPreparedStatement(sessionFactory,
                "SELECT * FROM acs." + TABLE_HISTORY + " WHERE MEMBER_ID=?");
        selectTimeStampByUserId = new CassandraPreparedStatement(sessionFactory,
                "SELECT " + UserColumns.TIMESTAMP + " FROM acs." + TABLE_HISTORY + " WHERE MEMBER_ID=? AND USER_ID = ?");

        // Strict greater-than, so a caller passing the last timestamp it saw does not get that row
        // again.
        selectAllNew = new CassandraPreparedStatement(sessionFactory,
                new SimpleStatement("SELECT * FROM acs." + TABLE_HISTORY + " WHERE MEMBER_ID=? AND TIMESTAMP > ?"), CASSANDRA_FETCH_SIZE);

        deleteUserById = new CassandraPreparedStatement(sessionFactory,
                "DELETE FROM acs." + TABLE_HISTORY + " WHERE MEMBER_ID=? AND TIMESTAMP=? AND USER_ID=?");

        findAllMemberIds = new CassandraPreparedStatement(sessionFactory,
                "SELECT DISTINCT MEMBER_ID FROM acs." + TABLE_HISTORY);

        findTimeStampByKey = new CassandraPreparedStatement(sessionFactory,
                "SELECT " + COLUMN_TIMESTAMP_VALUE + "," + COLUMN_RESET_STATUS + " FROM acs." + TABLE_INDEX_RESET_TIMESTAMP + " WHERE " + COLUMN_TIMESTAMP_TYPE + "=?");

        selectUserByMemberIdUserId = new CassandraPreparedStatement(sessionFactory,
            "SELECT " + UserColumns.USER_DATA + " FROM acs." + TABLE_HISTORY + " WHERE MEMBER_ID=? AND USER_ID=?");
        organizationLookupService = IViewAuthenticatorFactory.getFactory().getOrganizationLookupService();
    }


    /**
     * Removes every existing row of the user, whatever its timestamp, then inserts the user as
     * JSON at the new timestamp, so getUpdates shows the user once at its latest change. If
     * serialization fails, the deletes have already run and no new row is written.
     */
    public void updateUser(String memberId, long timestamp, com.radvision.icm.xmlapi.sd.bindings.UserType user) throws CommonDataStoreException {
        try {
            ResultSet resultSet = executeBase(selectTimeStampByUserId, memberId, user.getEntityID());
            for (Row one : resultSet) {
                // Column 0 is TIMESTAMP, the only column selectTimeStampByUserId returns.
                executeBase(deleteUserById, memberId, one.getLong(0), user.getEntityID());
            }

            executeBase(addUser,
                    memberId,
                    timestamp,
                    user.getEntityID(),
                    mapper.writeValueAsString(user)
            );
        } catch (JsonProcessingException e) {
            throw new CommonDataStoreException("Unable to store user", e);
        }
    }

    /**
     * Reads only the first matching row. Returns null when there is no row or its data does not
     * parse; a DELETED marker is not JSON, so it also ends up logged and null.
     */
    public com.radvision.icm.xmlapi.sd.bindings.UserType getUserByMemberIdUserId(String memberId, String userId) throws CommonDataStoreException {
        LOGGER.logBuilderFine("Query to get user from memId, uId :", memberId, userId);
        ResultSet resultSet = executeBase(selectUserByMemberIdUserId, memberId, userId);
        Iterator<Row> iterator = resultSet.iterator();
        if(iterator.hasNext()) {
            Row userRow = iterator.next();
            if(userRow != null) {
                String userString = userRow.getString(UserColumns.USER_DATA);
                try {
                    return mapper.readValue(userString, com.radvision.icm.xmlapi.sd.bindings.UserType.class);
                } catch(IOException e) {
                    LOGGER.logException(e, "Could not convert usertype to object for iview user - memberId: ",
                            memberId, " userId: ", userId, " - ", e);
                }
            }
        }
        return null;
    }

    /**
     * Reads USER_DATA of every row in the table in pages of 1000. Rows that fail to parse, DELETED
     * markers among them, are logged and skipped, so the list can be shorter than the row count.
     */
    public List<com.radvision.icm.xmlapi.sd.bindings.UserType> getAllUsers() throws CommonDataStoreException {
        List<com.radvision.icm.xmlapi.sd.bindings.UserType> users = new ArrayList<>();
        RegularStatement statement = QueryBuilder.select(UserColumns.USER_DATA, UserColumns.MEMBER_ID, UserColumns.USER_ID)
                .from("acs", TABLE_HISTORY)
                .where(QueryBuilder.gte(QueryBuilder.token(UserColumns.MEMBER_ID), Long.MIN_VALUE))
                .and(QueryBuilder.lte(QueryBuilder.token(UserColumns.MEMBER_ID), Long.MAX_VALUE));
        statement.setFetchSize(1000);

        ResultSet result = executeBase(statement);
        Iterator<Row> iterator = result.iterator();
        while(iterator.hasNext()) {
            Row userRow = iterator.next();
            String userString = userRow.getString(UserColumns.USER_DATA);
            String memberId = userRow.getString(UserColumns.MEMBER_ID);
            String userId = userRow.getString(UserColumns.USER_ID);
            try {
                users.add(mapper.readValue(userString, com.radvision.icm.xmlapi.sd.bindings.UserType.class));
            } catch(IOException e) {
                LOGGER.logException(e, "Could not convert usertype to object for iview user - memberId: ",
                        memberId, " userId: ", userId, " - ", e);
            }
        }
        return users;
    }

    /**
     * Lets callers seed the cache; null member ids or settings are ignored, and a stored value
     * still expires after CACHE_TTL.
     */
    public void setiViewGlobalSettings(String memberId, GlobalSettingsType iViewGlobalSettings) {
        if(memberId != null && iViewGlobalSettings != null) {
            iViewGlobalSettingsMap.put(memberId, iViewGlobalSettings);
        }
    }

    /**
     * A null id drops every member's settings; otherwise only that organization's.
     */
    public void invalidateGlobalSettings(String organizationId) {
        if(organizationId == null) {
            iViewGlobalSettingsMap.invalidateAll();
        } else {
            iViewGlobalSettingsMap.invalidate(organizationId);
        }
    }

    /**
     * Returns null, never throws: when iView is not connected, or when the request fails with
     * IViewException or a RuntimeException, such as the cast failing on another response type.
     */
    private GlobalSettingsType getGlobalSettings(String organizationId) {
        try {
            IViewXMLProxyAPIImpl iViewXMLProxyAPI = IViewXMLProxyAPIImpl.getInstance();
            if (!iViewXMLProxyAPI.isConnected()) {
                LOGGER.fine("Skipping global settings update since iView isn't connected");
                return null;
            } else {
                RetrieveGlobalSettingsRequestElement getGlobalSettingsRequest = new RetrieveGlobalSettingsRequestElement();
                getGlobalSettingsRequest.setOrganization(organizationId);
                RetrieveGlobalSettingsResponseElement o = ((RetrieveGlobalSettingsResponseElement) iViewXMLProxyAPI.sendRequest(getGlobalSettingsRequest));
                return o.getSettings();
            }
        } catch(IViewException | RuntimeException e) {
            LOGGER.logException(e,"Unable to retrieve global settings from iVIew", e);
            return null;
        }
    }

    /**
     * Cache key for userCache. A null member id becomes "999", the same value getAllMemberIds
     * uses, so new MemberUserIdKey(null, "u1") equals new MemberUserIdKey("999", "u1").
     */
    public static final class MemberUserIdKey {
        private final String memberId;
        private final String userId;

        public MemberUserIdKey(String memberId, String userId) {
            if(memberId == null) {
                this.memberId = "999";
            } else {
                this.memberId = memberId;
            }
            this.userId = userId;
        }

        public String getMemberId() {
            return memberId;
        }

        public String getUserId() {
            return userId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MemberUserIdKey that = (MemberUserIdKey) o;
            return Objects.equals(memberId, that.memberId) &&
                    Objects.equals(userId, that.userId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(memberId, userId);
        }

        @Override
        public String toString() {
            return "MemberUserIdKey{" +
                    "memberId='" + memberId + '\'' +
                    ", userId='" + userId + '\'' +
                    '}';
        }
    }

    /**
     * Loads the user through userCache, then overlays global settings of the user's own member id
     * and the organization's language and dial-in data. Any failure along the way, including a
     * user iView does not return, surfaces as CommonDataStoreException.
     */
    public UpsUserType searchUserById(String memberId, String userId) throws CommonDataStoreException {
        try {
            MemberUserIdKey key = new MemberUserIdKey(memberId, userId);

            UpsUserType userType = new UpsUserType(userCache.get(key));
            GlobalSettingsType globalSettings;
            try {
                // Settings are looked up by the member id carried by the loaded user, not the
                // memberId argument. A null load leaves them null, and the settings block is
                // skipped.
                globalSettings = iViewGlobalSettingsMap.get(userType.getMemberId());
            } catch (CacheLoader.InvalidCacheLoadException e) {
                globalSettings = null;
            }

            if (globalSettings != null) {
                PropositionalVirtualRoomXmlType propositional = userType.getProposition();
                TerminationType termination = globalSettings.getTermination();
                // The termination time is a string parsed to an int; a non-numeric value throws
                // NumberFormatException, which ends up as CommonDataStoreException.
                propositional.setTerminationTime(termination != null ? Integer.parseInt(termination.getTerminationTime()) : null);
                propositional.setTermination(termination != null ? getTermination(termination.getTerminationPolicy()) : null);
                propositional.setShowEndTimeReplaceDuration(globalSettings.isShowEndTimeReplaceDuration());
                LOGGER.logBuilderFinest("Conference factory URI from iView: ", globalSettings.getConferenceFactoryURI());
                userType.setConferenceFactoryURI(globalSettings.getConferenceFactoryURI());
                userType.setDefaultSIPDomain(globalSettings.getDefaultSIPDomain());

                FrontEndConnectionForClientType frontendConnection = globalSettings.getFrontEndConnectionForClient();
                // Null when the settings have no front-end connection or any of its URI parts is
                // missing.
                userType.setConferencePortalURI(frontendConnection != null ? buildConferencePortalURI(frontendConnection) : null);
                LOGGER.logBuilderFinest("Conference portal URI from iView: ", userType.getConferencePortalURI());
            }

            OrganizationType organizationSettings = organizationLookupService.getOrganizationByID(userType.getMemberId());
            // Default languages are set whenever the organization exists; the available-language
            // and dial-in lists are set only when the organization supplies them.
            if (organizationSettings != null) {

                userType.setDefaultVoicePromptLanguage(organizationSettings.getDefaultVoicePromptLanguage());
                VoicePromptLanguageTypes voicePromptLanguages = organizationSettings.getVoicePromptLanguages();
                if (voicePromptLanguages != null) {
                    // Each organization language becomes an XML type carrying just its ID and
                    // display name.
                    List<VoicePromptLanguageXmlType> xmlLanguages = voicePromptLanguages.getVoicePromptLanguages().stream().map(l -> new VoicePromptLanguageXmlType(l.getID(), l.getDisplayName())).collect(Collectors.toList());
                    userType.setAvailableVoicePromptLanguages(xmlLanguages);
                }

                userType.setDefaultInvitationLanguage(organizationSettings.getDefaultInvitationLanguage());
                InvitationLanguageTypes invitationLanguages = organizationSettings.getInvitationLanguages();
                if (invitationLanguages != null) {
                    List<InvitationLanguageXmlType> xmlLanguages = invitationLanguages.getInvitationLanguages().stream().map(l -> new InvitationLanguageXmlType(l.getID(), l.getDisplayName())).collect(Collectors.toList());
                    userType.setAvailableInvitationLanguages(xmlLanguages);
                }

                DialInNumberLocationTypes dialInNumberLocations = organizationSettings.getDialInNumberLocations();
                if (dialInNumberLocations != null) {

                    userType.setAvailableDialInLocations(dialInNumberLocations
                            .getDialInNumberLocations().stream()
                            .map(PreferredDialInDescription::new)
                            .collect(Collectors.toList()));
                }
            }

            return userType;
        } catch (ExecutionException| RuntimeException e) {
            throw new CommonDataStoreException("Unable to read user", e);
        }

    }

    /**
     * Sends a detailed request for a single user id and returns the first user, or null when iView
     * returns none, which makes userCache.get fail.
     */
    private UserType getUser(MemberUserIdKey key) throws IViewException {

        GetUserRequestElement getReq = new GetUserRequestElement();
        getReq.setMemberId(key.getMemberId());
        getReq.getUserIds().add(key.getUserId());
        getReq.setDetailed(true);
        List<UserType> users = IViewXMLProxyAPIImpl.getInstance().getUser(getReq).getUsers();
        if(users.isEmpty()) {
            return null;
        }
        return users.get(0);
    }

    /**
     * A null userId clears every cached user regardless of memberId; otherwise the key applies the
     * same null-to-"999" rule, so it matches the cached entry.
     */
    public void invalidateCache(String memberId, String userId){
        if(userId == null) {
            userCache.invalidateAll();
        } else {
            userCache.invalidate(new MemberUserIdKey(memberId, userId));
        }
    }

    private String buildConferencePortalURI(FrontEndConnectionForClientType frontendConnection) {
        if (!CommonUtils.isAnyStringsNullOrEmpty(frontendConnection.getScheme(), frontendConnection.getFQDN(), frontendConnection.getPort(), frontendConnection.getUPCBaseURL())) {
            return frontendConnection.getScheme() + "://" + frontendConnection.getFQDN() + ":" + frontendConnection.getPort() + frontendConnection.getUPCBaseURL();
        } else {
            return null;
        }
    }

    /**
     * Maps the iView policy onto the extensions type: ALERT_TIME_BEFORE_MEETING_END becomes
     * SCHEDULE_END_TIME and every other value ALL_ENDPOINT_LEFT. A null policy throws
     * NullPointerException from the switch.
     */
    private com.radvision.icm.xmlapi.extensions.bindings.TerminationType getTermination(TerminationPolicy policy) {
        switch (policy) {
            case ALERT_TIME_BEFORE_MEETING_END:
                return com.radvision.icm.xmlapi.extensions.bindings.TerminationType.SCHEDULE_END_TIME;
            case TERMINATE_TIME_AFTER_ALL_LEFT:
                return com.radvision.icm.xmlapi.extensions.bindings.TerminationType.ALL_ENDPOINT_LEFT;
            default:
                return com.radvision.icm.xmlapi.extensions.bindings.TerminationType.ALL_ENDPOINT_LEFT;
        }
    }

    /**
     * Returns a lazy iterator over rows newer than timestamp; rows are decoded only as next is
     * called, and the driver fetches further pages as iteration proceeds.
     */
    public Iterator<IViewHistoryEntry> getUpdates(String memberId, final long timestamp) throws CommonDataStoreException {

        ResultSet rs = executeBase(selectAllNew, memberId, timestamp);

        final Iterator<Row> iterator = rs.iterator();
        return new Iterator<IViewHistoryEntry>() {

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public IViewHistoryEntry next() {
                Row row = iterator.next();
                // Yields null for a null row rather than failing, so callers must allow null
                // entries.
                if (row == null) {
                    return null;
                }
                String data = row.getString(UserColumns.USER_DATA);
                try {
                    // Marker rows become DELETED entries with the user id and timestamp but no
                    // user object.
                    if (DELETED.equals(data)) {
                        return new IViewHistoryEntry(IViewHistoryEntry.OperationType.DELETED, row.getString(UserColumns.USER_ID), row.getLong(UserColumns.TIMESTAMP), null);
                    } else {
                        com.radvision.icm.xmlapi.sd.bindings.UserType userType = mapper.readValue(data, com.radvision.icm.xmlapi.sd.bindings.UserType.class);
                        // Because unknown keys are ignored, old-layout JSON parses without error
                        // but leaves the address empty; the key check tells it apart from a
                        // new-layout user who simply has no address.
                        if (userType.getEMailAddress() == null) {
                            // data stored in the old user format keeps the address under "eMail"
                            Map<?, ?> map = mapper.readValue(data, Map.class);
                            if (map.containsKey("eMail")) {
                                userType = convertFromOldUserType(mapper.readValue(data, UserType.class));
                            }
                        }
                        return new IViewHistoryEntry(IViewHistoryEntry.OperationType.UPDATED, userType.getEntityID(), row.getLong(UserColumns.TIMESTAMP), userType);
                    }
                } catch (InvalidFormatException invalidFormat) {
                    try {
                        UserType oldUserType = mapper.readValue(data, UserType.class);
                        com.radvision.icm.xmlapi.sd.bindings.UserType userType = convertFromOldUserType(oldUserType);
                        return new IViewHistoryEntry(IViewHistoryEntry.OperationType.UPDATED, userType.getEntityID(), row.getLong(UserColumns.TIMESTAMP), userType);
                    } catch (IOException e) {
                        // Iterator.next cannot throw checked exceptions, so parse failures become
                        // IllegalArgumentException carrying the raw stored data.
                        throw new IllegalArgumentException("Unable to read user from database. User data: " + data, e);
                    }
                } catch (IOException e) {
                    throw new IllegalArgumentException("Unable to read user from database. User data: " + data, e);
                }
            }
        };
    }

    /**
     * Copies seven fields from the old layout: user id becomes entity id and EMail becomes the
     * e-mail address; all other fields keep their defaults.
     */
    private com.radvision.icm.xmlapi.sd.bindings.UserType convertFromOldUserType(UserType oldUserType) {
        com.radvision.icm.xmlapi.sd.bindings.UserType result = new com.radvision.icm.xmlapi.sd.bindings.UserType();
        result.setEntityID(oldUserType.getUserId());
        result.setLoginID(oldUserType.getLoginID());
        result.setFirstName(oldUserType.getFirstName());
        result.setLastName(oldUserType.getLastName());
        result.setEMailAddress(oldUserType.getEMail());
        result.setTelephoneOffice(oldUserType.getTelephoneOffice());
        result.setTelephoneMobile(oldUserType.getTelephoneMobile());
        return result;
    }


    /**
     * Order matters: member timestamps are reset to -1 first, the history table is emptied, and
     * only then is the planned reset marked DONE for isLuceneResyncRequired. Member ids come from
     * iView, so nothing is reset while it is disconnected. In Cassandra the UPDATE creates the
     * reset row if absent.
     */
    public void clearUsersTable() throws CommonDataStoreException {
        for (String memberId : getAllMemberIds()) {
            //reset the stored timestamp of each organization
            saveTimestamp(memberId, -1L);

        }
        clearUserData();
        executeBase(QueryBuilder.update("acs", TABLE_INDEX_RESET_TIMESTAMP)
                .with(QueryBuilder.set(COLUMN_RESET_STATUS, STATUS_DONE)).where(QueryBuilder.eq(COLUMN_TIMESTAMP_TYPE, TimestampTypes.CASSANDRA_PLANNED_RESET_TIMESTAMP.name())));
    }

    /**
     * A failure here is only logged, so clearUsersTable still marks the reset DONE.
     */
    private void clearUserData() {
        try {
            DataStoreUtils.truncateOrDeleteAllRowsInTable("acs", TABLE_HISTORY, this.getSessionFactory());
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, e.getMessage(), "Exception while deleting all data from " + TABLE_HISTORY + " table ", ExceptionUtils.getFullStackTrace(e));
        }
    }


    /**
     * Returns the stored TIMESTAMP_VALUE for the member, or -1 when no row exists, the same value
     * clearUsersTable writes.
     */
    public long getLastTimestamp(String memberId) throws CommonDataStoreException {
        Row one = executeBase(findTimeStampByKey, memberId).one();
        if (one != null) {
            return one.getLong(0);
        }
        return -1L;
    }

    /**
     * The member id is the TIMESTAMP_TYPE key, so each member has one row, overwritten by each
     * save.
     */
    public void saveTimestamp(String memberId, long timestamp) throws CommonDataStoreException {
        executeBase(saveTimestamp, memberId, timestamp);
    }

    /**
     * Handles only the first row found for the user; an unknown user is a no-op. Otherwise the row
     * is removed and a DELETED marker written at deletingTimestamp.
     */
    public void deleteUser(String memberId, String userId, Long deletingTimestamp) throws CommonDataStoreException {
        Row one = executeBase(selectTimeStampByUserId, memberId, userId).one();
        if (one == null) {
            return;
        }
        long timestamp = one.getLong(0);

        executeBase(deleteUserById, memberId, timestamp, userId);
        executeBase(addUser, memberId, deletingTimestamp, userId, DELETED);
    }


    /**
     * True only while the planned reset row exists with status PLANNED.
     */
    public boolean isCassandraResyncRequired() throws CommonDataStoreException {
        Row one = executeBase(findTimeStampByKey, TimestampTypes.CASSANDRA_PLANNED_RESET_TIMESTAMP.name()).one();
        if (one == null) {
            return false;
        }
        String status = one.getString(COLUMN_RESET_STATUS);
        return STATUS_PLANNED.equals(status);
    }

    /**
     * Overwrites the planned-reset row with status PLANNED and the current time in milliseconds.
     */
    public void scheduleResync() throws CommonDataStoreException {
        executeBase(
                QueryBuilder.insertInto("acs", TABLE_INDEX_RESET_TIMESTAMP)
                        .value(COLUMN_TIMESTAMP_TYPE, TimestampTypes.CASSANDRA_PLANNED_RESET_TIMESTAMP.name())
                        .value(COLUMN_RESET_STATUS, STATUS_PLANNED)
                        .value(COLUMN_TIMESTAMP_VALUE, System.currentTimeMillis()));
    }


    /**
     * Returns the reset time when the reset is DONE and the caller's timestamp is older, else -1.
     * A DONE reset at 5000 with luceneTimestamp 4000 returns 5000; with 6000 it returns -1, and a
     * PLANNED status always gives -1.
     */
    public Long isLuceneResyncRequired(long luceneTimestamp) throws CommonDataStoreException {
        Row one = executeBase(findTimeStampByKey, TimestampTypes.CASSANDRA_PLANNED_RESET_TIMESTAMP.name()).one();
        if (one == null) {
            return -1L;
        }
        String status = one.getString(COLUMN_RESET_STATUS);
        Long timestamp = one.getLong(COLUMN_TIMESTAMP_VALUE);
        return STATUS_DONE.equals(status) && luceneTimestamp < timestamp ? timestamp : -1L;
    }

    /**
     * Lists organizations from iView, not the database; an empty list when iView is disconnected,
     * and a null member id maps to "999" as in MemberUserIdKey.
     */
    public List<String> getAllMemberIds() throws CommonDataStoreException {
        if(!IViewAuthenticatorFactory.getFactory().getiViewXMLProxyAPI().isConnected()) {
            return new ArrayList<>();
        }
        try {
            return IViewAuthenticatorFactory.getFactory().getOrganizationLookupService().getAllOrganizations().stream().map(o -> o.getMemberId() == null ? "999" : o.getMemberId()).collect(Collectors.toList());
        } catch(RuntimeException e) {
            throw new CommonDataStoreException("Unable to get all organizations from iView", e);
        }

    }

    /**
     * Member ids that currently have rows in the history table, one per partition.
     */
    public List<String> getAllMemberIdsFromDb() throws CommonDataStoreException {
        ArrayList<String> result = new ArrayList<String>();
        for (Row row : executeBase(findAllMemberIds)) {
            result.add(row.getString(0));
        }
        return result;
    }

    /**
     * One replayed change; user is null for DELETED entries and set for UPDATED ones.
     */
    public static class IViewHistoryEntry {

        private final OperationType operationType;
        private final String userId;
        private final Long timestamp;
        private final com.radvision.icm.xmlapi.sd.bindings.UserType user;

        public IViewHistoryEntry(OperationType operationType, String userId, Long timestamp, com.radvision.icm.xmlapi.sd.bindings.UserType user) {
            this.operationType = operationType;
            this.userId = userId;
            this.timestamp = timestamp;
            this.user = user;
        }

        public OperationType getOperationType() {
            return operationType;
        }

        public String getUserId() {
            return userId;
        }

        public com.radvision.icm.xmlapi.sd.bindings.UserType getUser() {
            return user;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        public enum OperationType {DELETED, UPDATED}
    }

    /**
     * Column names of the history table, used both in CQL strings and when reading rows by name.
     */
    static class UserColumns {

        public static final String MEMBER_ID = "MEMBER_ID";
        public static final String TIMESTAMP = "TIMESTAMP";
        public static final String USER_ID = "USER_ID";
        public static final String USER_DATA = "USER_DATA";

    }
}
