/*
 * Overrides both getProperty forms so every lookup trims the value, and the defaulting form builds
 * on the trimming one.
 */
package com.jaltatia.cas.common.file;

import java.util.Properties;

/**
 * Properties whose values are handed out without the leading and trailing blanks that hand-edited
 * configuration files often carry after a value.
 */
public class CustomProperties extends Properties {

    private static final long serialVersionUID = 1L;

    @Override
    public String getProperty(String key) {
        String value = super.getProperty(key);
        return value == null ? null : value.trim();
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        // Trimming happens in the one-argument form, so a stored value "8080  " reads as "8080";
        // the default itself is returned untrimmed.
        return value == null ? defaultValue : value;
    }
}
