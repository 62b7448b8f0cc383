/*
 * Flags SSO settings whose Spaces domain is not allowed; the resource maps it to HTTP 400.
 */
package com.jaltatia.cas.spaces.sso.service.common;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

public class SpacesSSOSettingsSavingException extends CommonDataStoreException {

    public SpacesSSOSettingsSavingException(String message) {
        super(message);
    }
}
