/*
 * Holds one of a user's languages as a code, serialized under "code", and a primary flag, under
 * "primary", which reads false until set because it is a primitive boolean.
 */
package com.jaltatia.acs.services.zangcfg.messages;

import com.fasterxml.jackson.annotation.JsonGetter;

public class SpacesGetUserLanguage {
    private final static String CODE = "code";
    private final static String PRIMARY = "primary";
    private String languageCode;
    private boolean primary;

    @JsonGetter(CODE)
    public String getLanguageCode() {
	return languageCode;
    }

    @JsonGetter(PRIMARY)
    public boolean isPrimary() {
	return primary;
    }

    @Override
    public String toString() {
	return "SpacesGetUserLanguage [languageCode=" + languageCode + ", primary=" + primary + "]";
    }
}
