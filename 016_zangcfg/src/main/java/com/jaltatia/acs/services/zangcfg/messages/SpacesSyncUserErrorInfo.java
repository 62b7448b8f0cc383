/*
 * Holds one error code, serialized under "code"; SpacesSyncUserInfo nests it under "error".
 */
package com.jaltatia.acs.services.zangcfg.messages;

import com.fasterxml.jackson.annotation.JsonGetter;

public class SpacesSyncUserErrorInfo {
	
    private final static String CODE = "code";
    private String errorCode;

    @JsonGetter(CODE)
    public String getErrorCode() {
	return errorCode;
    }

}
