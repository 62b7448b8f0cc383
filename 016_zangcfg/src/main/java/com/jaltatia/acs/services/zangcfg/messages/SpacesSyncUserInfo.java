/*
 * Reports the outcome of syncing one user: the user id, requested license and email, plus an error
 * code, a message and a nested error object.
 */
package com.jaltatia.acs.services.zangcfg.messages;

import com.fasterxml.jackson.annotation.JsonGetter;

public class SpacesSyncUserInfo {

    private final static String USER_ID = "user_id";
    private final static String REQ_LICENSE = "req_licence";
    private final static String EMAIL = "email";
    private final static String CODE = "code";
    private final static String MESSAGE = "message";
    private final static String ERROR = "error";
    private String userId;
    private String reqLicense;
    private String email;
    /**
     * Kept apart from errorCode: the nested object is serialized under "error", while errorCode
     * sits at the top level under "code".
     */
    private SpacesSyncUserErrorInfo error;
    private String errorCode;
    private String message;

    @JsonGetter(USER_ID)
    public String getUserId() {
	return userId;
    }

    @JsonGetter(REQ_LICENSE)
    public String getReqLicense() {
	return reqLicense;
    }

    @JsonGetter(EMAIL)
    public String getEmail() {
	return email;
    }

    @JsonGetter(CODE)
    public String getErrorCode() {
	return errorCode;
    }

    @JsonGetter(MESSAGE)
    public String getMessage() {
	return message;
    }

    @JsonGetter(ERROR)
    public SpacesSyncUserErrorInfo getError() {
	return error;
    }

    @Override
    public String toString() {
	// The nested error object is not printed, only the top-level errorCode and message.
	return "SpacesSyncUserInfo [userId=" + userId + ", reqLicense=" + reqLicense + ", email=" + email + ", errorCode="
	        + errorCode + ", message=" + message + "]";
    }

}
