package com.jaltatia.cas.common;

public enum ClientCertificatePolicy {
    /**
     * Names and values differ (NONE is "off", REQUIRED is "on"), so convert with getNameByValue
     * and getValueByName.
     */
    NONE("off"), OPTIONAL("optional"), OPTIONAL_NO_CA("optional_no_ca"), REQUIRED("on");

    /**
     * Value related to {@link ClientCertificatePolicy}.
     */
    private final String value;

    /**
     * Private constructor of {@link ClientCertificatePolicy}
     * 
     * @param value
     *            Value related to {@link ClientCertificatePolicy}.
     */
    private ClientCertificatePolicy(final String value) {
        this.value = value;
    }

    /**
     * Gets value related to {@link ClientCertificatePolicy}.
     * 
     * @return Value related to {@link ClientCertificatePolicy}.
     */
    public String getValue() {
        return value;
    }

    /**
     * For example, "OPTIONAL_NO_CA" is returned for "optional_no_ca". Case is ignored, and null or
     * unknown input throws IllegalArgumentException.
     */
    public static String getNameByValue(final String value) {
        for (ClientCertificatePolicy certPolicy : values()) {
            if (certPolicy.value.equalsIgnoreCase(value)) {
                return certPolicy.name();
            }
        }
        throw new IllegalArgumentException("Invalid argument for ClientCertificatePolicy " + value);
    }

    /**
     * This is the reverse of getNameByValue, so "required" gives "on".
     */
    public static String getValueByName(final String name) {
        for (ClientCertificatePolicy certPolicy : values()) {
            if (certPolicy.name().equalsIgnoreCase(name)) {
                return certPolicy.value;
            }
        }
        throw new IllegalArgumentException("Invalid argument for ClientCertificatePolicy " + name);
    }
}
