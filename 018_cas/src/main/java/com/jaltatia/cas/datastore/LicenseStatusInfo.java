/*
 * Holds six licence status strings with getters, setters and a one-line toString. Every
 * constructor and setter passes its argument through nonNull, so a null is turned into an empty
 * string and the getters never return null. Callers can compare or print the fields without null
 * checks.
 */
package com.jaltatia.cas.datastore;

/**
 * The licence status recorded after a licence refresh: the licence mode, the expiration date of
 * the base feature and the first licence error, if any. Fields that do not apply are empty.
 */
public class LicenseStatusInfo {

    private String mode = "";
    private String expirationDate = "";
    private String errorCategory = "";
    private String errorCode = "";
    private String featureName = "";
    private String featureLicensedValue = "";

    public LicenseStatusInfo() {
    }

    public LicenseStatusInfo(String mode, String expirationDate) {
        this.mode = nonNull(mode);
        this.expirationDate = nonNull(expirationDate);
    }

    /**
     * Chains to the two-argument constructor for mode and expiry date, then fills the four error
     * fields, mapping each null the same way.
     */
    public LicenseStatusInfo(String mode, String expirationDate, String errorCategory, String errorCode,
            String featureName, String featureLicensedValue) {
        this(mode, expirationDate);
        this.errorCategory = nonNull(errorCategory);
        this.errorCode = nonNull(errorCode);
        this.featureName = nonNull(featureName);
        this.featureLicensedValue = nonNull(featureLicensedValue);
    }

    /**
     * The only place where null is replaced; any new field or setter must call it to keep the
     * getters free of null.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = nonNull(mode);
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = nonNull(expirationDate);
    }

    public String getErrorCategory() {
        return errorCategory;
    }

    public void setErrorCategory(String errorCategory) {
        this.errorCategory = nonNull(errorCategory);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = nonNull(errorCode);
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = nonNull(featureName);
    }

    public String getFeatureLicensedValue() {
        return featureLicensedValue;
    }

    public void setFeatureLicensedValue(String featureLicensedValue) {
        this.featureLicensedValue = nonNull(featureLicensedValue);
    }

    @Override
    public String toString() {
        // Prints the feature as name=value; for example, featureName users with value 50 appears
        // as feature=users=50.
        return "LicenseStatusInfo[mode=" + mode + ", expirationDate=" + expirationDate + ", errorCategory="
                + errorCategory + ", errorCode=" + errorCode + ", feature=" + featureName + "="
                + featureLicensedValue + "]";
    }
}
