/*
 * Callback form of LdapService used by client code. Each method takes LdapService's arguments in
 * the same order, then an AsyncCallback typed to that method's return value, with boolean boxed to
 * Boolean and void mapped to Void. Calls return immediately. The checked exceptions declared on
 * LdapService do not appear here; they arrive instead as the Throwable passed to onFailure.
 */
package com.jaltatia.cas.oamp.client.requests;

import com.jaltatia.cas.oamp.common.dto.AdditionalBaseContextsDto;
import com.jaltatia.cas.oamp.common.dto.LDAPSyncDeletedUserWarnSettingDto;
import com.jaltatia.cas.oamp.common.dto.LDAPSyncIdentifiedDeletedUserDetailDto;
import com.jaltatia.cas.oamp.common.dto.LDAPSyncIdentifiedDeletedUserWarnDetailDto;
import com.jaltatia.cas.oamp.common.dto.LdapAuditDto;
import com.jaltatia.cas.oamp.common.dto.LdapSettingsDto;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Set;

public interface LdapServiceAsync {

    /**
     * decryptPassword is forwarded unchanged; its two settings are described on
     * LdapService.getDirectoryConfigParameters.
     */
    void getDirectoryConfigParameters(String ldapServerName, boolean decryptPassword, AsyncCallback<LdapSettingsDto> callback);

    void saveDirectoryConfiguration(LdapSettingsDto ldapSettings, AsyncCallback<String> callback);

    void saveServerConfiguration(LdapSettingsDto ldapSettings, AsyncCallback<Void> callback);
    
    void testDirectoryConnection(LdapSettingsDto ldapSettings, AsyncCallback<Void> callback);

    void getLdapAuditSettings(AsyncCallback<LdapAuditDto> callback);

    void setLdapAuditSettings(LdapAuditDto ldapAuditDto, AsyncCallback<LdapAuditDto> callback);

    /**
     * Takes nothing but the callback, although it is named as a setter; the reply is a Boolean.
     */
    void setldapSyncForceUpdate(AsyncCallback<Boolean> callback);

    void getAllServerConfiguration(AsyncCallback<List<LdapSettingsDto>> callback);

    void saveSourcePrecedence(List<LdapSettingsDto> servers, AsyncCallback<Void> callback);

    void deleteServerDetails(String serverName, AsyncCallback<Void> callback);

    /**
     * onSuccess receives the deserialized Set of Strings that pushKeytabFile returns.
     */
    void pushKeytabFile(AsyncCallback<Set<String>> callback);

    void deleteAdditionalBaseContextConfig(AdditionalBaseContextsDto additionalBaseContextsDto, AsyncCallback<Void> callback);

    void saveAdditionalBaseContextConfig(String ldapServerName,List<AdditionalBaseContextsDto> additionalBaseContextsDto, AsyncCallback<Void> callback);

    void isOauthEnabled(AsyncCallback<Boolean> callback);

    void useLdapForAuth( AsyncCallback<Boolean> callback );

    void isSpacesLDAPAutoSynchConfigured( AsyncCallback<Boolean> callback );

    void getLdapSyncDeletedUserWarnSettings(AsyncCallback<LDAPSyncDeletedUserWarnSettingDto> callback);

    void getLdapSyncIdentifiedDeletedUserWarnDetails(AsyncCallback<List<LDAPSyncIdentifiedDeletedUserWarnDetailDto>> callback);

    void getLdapSyncIdentifiedDeletedUserDetails(String directoryGuid,AsyncCallback<List<LDAPSyncIdentifiedDeletedUserDetailDto>> callback);

    void saveLDAPSyncDeletedUserWarnSettings(LDAPSyncDeletedUserWarnSettingDto syncAutoWarnSettingDto, List<LDAPSyncIdentifiedDeletedUserWarnDetailDto> warnDetailDtos, AsyncCallback<Void> callback);


    /**
     * A Void callback: onSuccess is called with null once the server call returns normally.
     */
    void setldapSyncForceStop(AsyncCallback<Void> callback);
}
