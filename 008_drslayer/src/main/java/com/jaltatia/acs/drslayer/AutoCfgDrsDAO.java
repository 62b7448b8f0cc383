package com.jaltatia.acs.drslayer;

import com.jaltatia.acs.directoryconnection.LDAPConnector;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.cas.drs.common.SMGRHomeLocation;
import com.jaltatia.cas.drs.dao.AutoConfigDAO;
import com.jaltatia.cas.drs.dao.impl.AutoConfigDAOImpl;
import com.jaltatia.cas.drs.dao.util.CommAddrHandleType;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.DataStoreException;
import com.jaltatia.cas.usersync.DirectoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Handles calls to DRS.
 */
public class AutoCfgDrsDAO {

    private static final String[] APPCONTEXT = {"directoryservice-context.xml"};
    private static final String LDAPCONNECTOR = "ldapConnector";
    private AutoConfigDAO autoConfigDao;
    private final LDAPConnector ldapConnector;

    /**
     * Constructor. Creates the AutoConfigDAO instance and gets a connection to the Directory Server
     *
     * @throws com.jaltatia.cas.stores.cassandra.CommonDataStoreException in case AutoConfigDAO instance could not be created
     */
    public AutoCfgDrsDAO() throws CommonDataStoreException {
        // In a CSA deployment no Spring context is loaded and both the DAO and the LDAP connector
        // stay null, so both getters return null.
        if (!AADSUtils.isCsaDeployment()) {
            // The context is loaded only to obtain the LDAP connector bean; the DAO is built
            // directly and does not come from this context.
            final ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(APPCONTEXT);
            // create autoConfigDao instance only if AURA is not decoupled
            autoConfigDao = AADSUtils.isAuraDecoupled() ?
                    null : new AutoConfigDAOImpl();
            // The bean name must match the one defined in directoryservice-context.xml, or getBean
            // fails during construction.
            ldapConnector = (LDAPConnector) context.getBean(LDAPCONNECTOR);
        } else {
            autoConfigDao = null;
            ldapConnector = null;
        }
    }

    public LDAPConnector getLdapConnector() {
        return ldapConnector;
    }

    public AutoConfigDAO getAutoConfigDao() {
        return autoConfigDao;
    }

    /**
     * All three checked lookup exceptions are wrapped in one CEException with the same message;
     * the cause keeps the original type.
     */
    public String searchUidByMail(String mailValue) throws CEException {
        try {
            return getLdapConnector().getUserSyncClient().searchUidByMail(mailValue);
        } catch (DataStoreException | DirectoryException | CommonDataStoreException e) {
            throw new CEException("Cannot retrieve LDAP attributes", e);
        }
    }

    /**
     * Same wrapping rule as the mail-to-uid lookup, in the reverse direction.
     */
    public String searchMailByUid(String userId) throws CEException {
        try {
            return getLdapConnector().getUserSyncClient().searchMailByUid(userId);
        } catch (DataStoreException | DirectoryException | CommonDataStoreException e) {
            throw new CEException("Cannot retrieve LDAP attributes", e);
        }
    }

    /**
     * Returns Login name (SMGR) and email address of all users corresponding to the given LDAP User ID.
     *
     * @param user - User ID of LDAP user
     * @return Map - key is SMGR Login name and value is email ID
     * @throws com.jaltatia.cas.usersync.DataStoreException if the UserSyncClient cannot be obtained
     */
    public Map<String, String> findSmgrLoginNameAndEmail(String user) throws DataStoreException {
        // Only CommonDataStoreException is wrapped here; a DataStoreException from the client
        // passes through unchanged, so callers see one exception type.
        try {
            return getLdapConnector().getUserSyncClient().findSmgrLoginNameAndEmail(user);
        } catch (CommonDataStoreException e) {
            throw new DataStoreException("Cannot get UserSyncClient to connect to Directory Server", e);
        }
    }

    /**
     * Returns a map of SIP Controller host names and details for the input email address and/or SMGR Login name for a given Network Handle Type.
     *
     * @param loginName             SMGR Login name
     * @param email                 Email address
     * @param sipHandleType         Handle Type ( e.g OnNet)
     * @param sipHandleLength       Length of the handle
     * @return Map of Map of string, Key= SMGR Login name and Value=details
     * @throws com.jaltatia.cas.stores.cassandra.CommonDataStoreException
     */
    public Map<String, Map<String, String>> getSIPDetails(String loginName, String email, CommAddrHandleType sipHandleType, Integer sipHandleLength)
            throws CommonDataStoreException {
        //result Map : Key -email address or user ID; Value- SIP Details Map : Key -IP Address/FQDN , Value - SIP Connection details
        if (getAutoConfigDao() == null) {
            // With no DAO (CSA deployment or Aura decoupled), an empty mutable map is returned
            // instead of null, so callers can iterate or add without a null check.
            return new HashMap<>();
        }
        return getAutoConfigDao().getSIPDetails(loginName, email, sipHandleType, sipHandleLength);
    }

    /**
     * Returns the SMGR login name corresponding to the given Sip Extension.
     *
     * @param sipExtension
     * @return SMGR login name
     * @throws com.jaltatia.cas.stores.cassandra.CommonDataStoreException
     */
    public String getSMGRLoginName(String sipExtension) throws CommonDataStoreException {
        // Unlike the map-returning lookups, this one returns null when there is no DAO, so callers
        // must treat null as "not found".
        if (getAutoConfigDao() == null) {
            return null;
        }
        return getAutoConfigDao().getSmgrLoginName(sipExtension);
    }

    /**
     * Returns Xmpp servers details for a given email address and/or SMGR Login name.
     *
     * @param loginName   SMGR Login name
     * @param email       Email address
     * @return Map - Key= Cas Domain Name and Value= Xmpp server Details
     * @throws com.jaltatia.cas.stores.cassandra.CommonDataStoreException
     */
    // get the presence server details.
    public Map<String, Map<String, String>> getPresenceServerDetails(String loginName, String email)
            throws CommonDataStoreException {
        //result Map : Key - CAS domain (Key from Conf table); Value - Xmpp server Details
        if (getAutoConfigDao() == null) {
            // Empty map when there is no DAO, matching the other map lookups.
            return new HashMap<>();
        }
        return getAutoConfigDao().getPresenceServerDetails(loginName, email);
    }

    /**
     * Returns the AMM server details for a given email address and/or SMGR Login name.
     *
     * @param loginName   SMGR Login name
     * @param email       Email address
     * @param isAutoAMMlookupEnabled        indicates whether auto AMM lookup is enabled
     * @return Map - Key= Cas Domain Name and Value= AMM server Details
     * @throws com.jaltatia.cas.stores.cassandra.CommonDataStoreException
     */
    public Map<String, Map<String, String>> getAMMDetails(String loginName, String email, boolean isAutoAMMlookupEnabled)
            throws CommonDataStoreException {
        //result Map : Key - email address or user ID; Value- AMM server Details
        if (getAutoConfigDao() == null) {
            // Empty map when there is no DAO; the lookup flag is passed on to the DAO only when a
            // DAO exists.
            return new HashMap<>();
        }
        return getAutoConfigDao().getAMMDetails(loginName, email, isAutoAMMlookupEnabled);
    }

    /**
     * Returns detailed settings corresponding to the given SMGR login name and/or email.
     *
     * @param loginName   SMGR Login name
     * @param email       Email address
     * @param sipHandleType           Handle Type ( e.g OnNet)
     * @param sipHandleLength         Length of the handle
     * @param isEsmMultisiteEnabled   multi-site enabled? (necessary to know because network SIP handle will differ)
     * @param isAutoAMMlookupEnabled   auto AMM lookup enabled?
     * @return Map of Map -  Key= SMGR Login name and Value= a Map of Setting name and Setting Values
     * @throws CommonDataStoreException
     */
    public Map<String, Map<String, String>> getAllUsersSMGRSettings(String loginName, String email,
                                                                    CommAddrHandleType sipHandleType, Integer sipHandleLength,
                                                                    boolean isEsmMultisiteEnabled, boolean isAutoAMMlookupEnabled)
            throws CommonDataStoreException {
        // Empty map when there is no DAO; all six arguments go to the DAO unchanged.
        if (getAutoConfigDao() == null) {
            return new HashMap<>();
        }
        return getAutoConfigDao().getAllUserSmgrSettings(loginName, email, sipHandleType, sipHandleLength, isEsmMultisiteEnabled, isAutoAMMlookupEnabled);
    }

    /**
     * Returns some subscriber settings corresponding to the given SMGR login name and/or email.
     *
     * @param loginName - SMGR login name
     * @param email     - Email address
     * @return Map of Map -  Key= SMGR Login name and Value= a Map of Setting name and Setting Values
     * @throws com.jaltatia.cas.stores.cassandra.CommonDataStoreException
     */
    public Map<String, Map<String, String>> getSipControllerList(String loginName, String email)
            throws CommonDataStoreException {
        // Empty map when there is no DAO.
        if (getAutoConfigDao() == null) {
            return new HashMap<>();
        }
        return getAutoConfigDao().getSipControllerList(loginName, email);
    }

    /**
     * Returns a List of all SMGR Home Location defined in DRS
     *
     * @return List of String - Home Location Names
     * @throws CommonDataStoreException
     */
    public List<String> getSMGRHomeLocations() throws CommonDataStoreException {
        // Empty mutable list when there is no DAO.
        if (getAutoConfigDao() == null) {
            return new ArrayList<>();
        }
        // Only the names are kept, in the order the DAO returns them; duplicate names are not
        // removed.
        return getAutoConfigDao().getAllHomeLocations().stream().map(SMGRHomeLocation::getHomeLocationName).collect(Collectors.toList());
    }

    /** Returns all SMGR home location in which the user has been provisioned in DRS
     *
     * @param loginName
     * @param email
     * @return Map - Key= SMGR login name, value= SMGRHomeLocation
     * @throws CommonDataStoreException
     */
    public Map<String, SMGRHomeLocation> getUserSMGRHomeLocation(String loginName, String email) throws CommonDataStoreException {
        // Empty map when there is no DAO.
        if (getAutoConfigDao() == null) {
            return new HashMap<>();
        }
        return getAutoConfigDao().getUserSMGRHomeLocations(loginName, email);
    }
}
