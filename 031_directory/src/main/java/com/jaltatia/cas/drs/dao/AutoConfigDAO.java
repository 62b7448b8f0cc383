package com.jaltatia.cas.drs.dao;

import java.util.List;
import java.util.Map;

import com.jaltatia.cas.drs.common.SMGRHomeLocation;
import com.jaltatia.cas.drs.dao.util.CommAddrHandleType;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * Reads the auto-configuration settings of System Manager users (Session Managers, presence and
 * AMM servers, home locations) from the replicated data. A user is selected by login name and/or
 * e-mail (smtp handle); a null criterion does not restrict, so two nulls select every user.
 */
public interface AutoConfigDAO {

    /** Per login name: SIP controller address -> its listeners ("TLS:5061,TCP:5060"), for users owning a SIP handle of the type (and length, if given). */
    Map<String, Map<String, String>> getSIPDetails(String loginName, String email, CommAddrHandleType sipHandleType,
            Integer sipHandleLength) throws CommonDataStoreException;

    /** The login name of the user whose SIP handle has the extension as user part, or null. */
    String getSmgrLoginName(String sipExtension) throws CommonDataStoreException;

    /** Per presence domain: the presence (XMPP) server serving the selected users. */
    Map<String, Map<String, String>> getPresenceServerDetails(String loginName, String email)
            throws CommonDataStoreException;

    /** Per login name: the user's AMM server; with auto lookup, the home location's when the user has none. */
    Map<String, Map<String, String>> getAMMDetails(String loginName, String email, boolean isAutoAMMlookupEnabled)
            throws CommonDataStoreException;

    /** Per login name: every auto-configuration setting of the user. */
    Map<String, Map<String, String>> getAllUserSmgrSettings(String loginName, String email,
            CommAddrHandleType sipHandleType, Integer sipHandleLength, boolean isEsmMultisiteEnabled,
            boolean isAutoAMMlookupEnabled) throws CommonDataStoreException;

    /** Per login name: the primary and secondary SIP controller addresses. */
    Map<String, Map<String, String>> getSipControllerList(String loginName, String email)
            throws CommonDataStoreException;

    /** Every home location, by name. */
    List<SMGRHomeLocation> getAllHomeLocations() throws CommonDataStoreException;

    /** Per login name: the user's home location. */
    Map<String, SMGRHomeLocation> getUserSMGRHomeLocations(String loginName, String email)
            throws CommonDataStoreException;
}
