/*
 * Defines the synchronous GWT RPC contract for LDAP directory settings, audit settings, source
 * precedence, additional base contexts and deleted-user warnings from LDAP sync. It is served at
 * the relative path ldapservice under the module base URL. Client code does not call these methods
 * directly: GWT generates a proxy implementing LdapServiceAsync, and each return type here becomes
 * the callback type there. Declared checked exceptions reach the client's onFailure. Some write
 * and test calls also declare UnauthorizedOperationException, but the base-context writers and the
 * warn-settings writer do not, so whether a call writes does not tell which exceptions it
 * declares.
 */
package com.jaltatia.cas.oamp.client.requests;

import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.ac.common.UnauthorizedOperationException;
import com.jaltatia.cas.oamp.common.dto.AdditionalBaseContextsDto;
import com.jaltatia.cas.oamp.common.dto.LDAPSyncDeletedUserWarnSettingDto;
import com.jaltatia.cas.oamp.common.dto.LDAPSyncIdentifiedDeletedUserDetailDto;
import com.jaltatia.cas.oamp.common.dto.LDAPSyncIdentifiedDeletedUserWarnDetailDto;
import com.jaltatia.cas.oamp.common.dto.LdapAuditDto;
import com.jaltatia.cas.oamp.common.dto.LdapSettingsDto;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;
import java.util.Set;

/**
 * RPC service for LDAP directory configuration, audit and synchronization operations.
 */
@RemoteServiceRelativePath("ldapservice")
public interface LdapService extends RemoteService {
    /**
     * Get LDAP settings for server
     *
     * @param ldapServerName    - LDAP server name
     * @param decryptPassword  - false: Password is encrypted using public key
     *                           true: Password is decrypted using private key
     */
    LdapSettingsDto getDirectoryConfigParameters(String ldapServerName, boolean decryptPassword) throws CommonServerException;

    /**
     * Save LDAP settings.
     *
     * @param ldapSettings LdapSettings
     */
    String saveDirectoryConfiguration(LdapSettingsDto ldapSettings) throws CommonServerException,UnauthorizedOperationException;

    /**
     * Save LDAP settings.
     *
     * @param ldapSettings LdapSettings
     */
    void saveServerConfiguration(LdapSettingsDto ldapSettings) throws CommonServerException,UnauthorizedOperationException;


    /**
     * Testing of entered LDAP settings
     *
     * @param ldapSettings LdapSettings
     */
    void testDirectoryConnection(LdapSettingsDto ldapSettings) throws CommonServerException,UnauthorizedOperationException;

    /**
     * Get Ldap Audit Settings
     */
    LdapAuditDto getLdapAuditSettings() throws CommonServerException;

    /**
     * Set LDAP audit settings.
     */
    LdapAuditDto setLdapAuditSettings(LdapAuditDto ldapAuditDto)
            throws CommonServerException,UnauthorizedOperationException;

    /**
     * Set ldapSyncForceUpdate flag.
     */
    Boolean setldapSyncForceUpdate()
            throws CommonServerException,UnauthorizedOperationException;

    /**
     * Get All Server Configurations
     */
    List<LdapSettingsDto> getAllServerConfiguration()
            throws CommonServerException;

    /**
     * Takes the whole list of server settings in one call rather than a single server and its
     * rank.
     */
    void saveSourcePrecedence(List<LdapSettingsDto> servers)
                                                                                                    throws CommonServerException,
                                                                                                    UnauthorizedOperationException;
    /**
     * Deletes by server name, while additional base contexts are removed separately through
     * deleteAdditionalBaseContextConfig with a DTO.
     */
    void deleteServerDetails(String serverName)
                                                                                                    throws CommonServerException,
                                                                                                    UnauthorizedOperationException;

    /**
     * The result is a Set, so a repeated String appears only once, and GWT must be able to
     * serialize whichever Set implementation the server returns.
     */
    Set<String> pushKeytabFile() throws CommonServerException,UnauthorizedOperationException;

    void deleteAdditionalBaseContextConfig(AdditionalBaseContextsDto additionalBaseContextsDto) throws CommonServerException;

    /**
     * Saving takes a server name with the list, but deleteAdditionalBaseContextConfig takes one
     * DTO and no server name.
     */
    void saveAdditionalBaseContextConfig(String ldapServerName,List<AdditionalBaseContextsDto> additionalBaseContextsDto) throws CommonServerException;

    /**
     * The primitive boolean results of these three queries reach LdapServiceAsync callbacks boxed
     * as Boolean.
     */
    boolean isOauthEnabled() throws CommonServerException;

    boolean useLdapForAuth() throws CommonServerException;

    boolean isSpacesLDAPAutoSynchConfigured() throws CommonServerException;

    LDAPSyncDeletedUserWarnSettingDto getLdapSyncDeletedUserWarnSettings() throws CommonServerException;

    List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> getLdapSyncIdentifiedDeletedUserWarnDetails() throws CommonServerException;

    /**
     * Narrows the deleted-user details to one directory given by its GUID String, unlike the
     * unparameterized warn-detail query.
     */
    List<LDAPSyncIdentifiedDeletedUserDetailDto> getLdapSyncIdentifiedDeletedUserDetails(String directoryGuid) throws CommonServerException;

    /**
     * Writes the settings and the warn details together; the list holds the same element type that
     * getLdapSyncIdentifiedDeletedUserWarnDetails returns.
     */
    void saveLDAPSyncDeletedUserWarnSettings(LDAPSyncDeletedUserWarnSettingDto syncAutoWarnSettingDto, List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> warnDetailDtos) throws CommonServerException;

    void setldapSyncForceStop() throws CommonServerException, UnauthorizedOperationException;
}
