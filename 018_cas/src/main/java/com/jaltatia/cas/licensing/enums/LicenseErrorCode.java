/*
 * Error codes, each with a fixed category, which refreshLicense records in LicenseError.
 * fromServerCode turns a server error number into a code, and the client's own checks use some
 * codes directly.
 */
package com.jaltatia.cas.licensing.enums;

/**
 * Licence error codes; the names of the licence server's error codes plus the checks made by
 * the client on licensed values.
 */
public enum LicenseErrorCode {
    /**
     * Returned by fromServerCode for any number outside the switch.
     */
    UNKNOWN(LicenseErrorCategory.UNKNOWN),
    PRODUCT_NOT_FOUND(LicenseErrorCategory.LICENSE),
    /**
     * Also recorded by the client when a used feature is missing from the reply.
     */
    FEATURE_NOT_FOUND(LicenseErrorCategory.LICENSE),
    SERVER_CONNECTION_PROBLEM(LicenseErrorCategory.CONNECTION),
    INVALID_RESPONSE_FROM_SERVER(LicenseErrorCategory.CONNECTION),
    INVALID_REQUEST_TO_SERVER(LicenseErrorCategory.INTERNAL),
    INTERNAL_ERROR(LicenseErrorCategory.INTERNAL),
    INVALID_PARAMETER(LicenseErrorCategory.INTERNAL),
    LICENSE_EXPIRED(LicenseErrorCategory.LICENSE),
    NO_LICENSES_FOUND(LicenseErrorCategory.LICENSE),
    UNKNOWN_HOST(LicenseErrorCategory.CONNECTION),
    TRYAGAIN(LicenseErrorCategory.CONNECTION),
    NORECOVERY(LicenseErrorCategory.CONNECTION),
    NODATA(LicenseErrorCategory.CONNECTION),
    CONNECTION_REFUSED(LicenseErrorCategory.CONNECTION),
    NO_ROUTE_TO_HOST(LicenseErrorCategory.CONNECTION),
    AUTHENTICATION_FAILED(LicenseErrorCategory.CONNECTION),
    INCOMPATIBLE_SOFTWARE_VERSION(LicenseErrorCategory.LICENSE),
    TIMEOUT(LicenseErrorCategory.CONNECTION),
    NOT_A_LICENSE_SERVER(LicenseErrorCategory.CONNECTION),
    MULTI_SITE_INVAILD(LicenseErrorCategory.LICENSE),
    SERVER_RESTARTING(LicenseErrorCategory.CONNECTION),
    SSL_CONNECTION_PROBLEM(LicenseErrorCategory.CONNECTION),
    INVALID_URL(LicenseErrorCategory.CONNECTION),
    INVALID_URL_PROTOCOL(LicenseErrorCategory.CONNECTION),
    /**
     * Never returned by fromServerCode; recorded only by the client's capacity check.
     * INVALID_FEATURE_VALUE below is likewise recorded only by the check against the
     * configuration.
     */
    INVALID_FEATURE_CAPACITY(LicenseErrorCategory.LICENSE),
    INVALID_FEATURE_VALUE(LicenseErrorCategory.LICENSE);

    /**
     * refreshLicense copies this category into the LicenseError it records for a server failure.
     */
    private final LicenseErrorCategory category;

    LicenseErrorCode(LicenseErrorCategory category) {
        this.category = category;
    }

    public LicenseErrorCategory getCategory() {
        return category;
    }

    /**
     * The code for a licence server error number (the codes of the WebLM client's
     * LicenseException); UNKNOWN for numbers without a code here.
     */
    public static LicenseErrorCode fromServerCode(int code) {
        // Several numbers share a code: 7 and 25 give INVALID_PARAMETER, 9, 28 and 29 give
        // NO_LICENSES_FOUND, and 21 and 27, 22 and 26, 6 and 30, 4 and 31 likewise. The original
        // number therefore cannot be recovered from the code.
        switch (code) {
            case 1: return PRODUCT_NOT_FOUND;
            case 2: return FEATURE_NOT_FOUND;
            case 3: return SERVER_CONNECTION_PROBLEM;
            case 4: return INVALID_RESPONSE_FROM_SERVER;
            case 5: return INVALID_REQUEST_TO_SERVER;
            case 6: return INTERNAL_ERROR;
            case 7: return INVALID_PARAMETER;
            case 8: return LICENSE_EXPIRED;
            case 9: return NO_LICENSES_FOUND;
            case 10: return UNKNOWN_HOST;
            case 11: return TRYAGAIN;
            case 12: return NORECOVERY;
            case 13: return NODATA;
            case 14: return CONNECTION_REFUSED;
            case 15: return NO_ROUTE_TO_HOST;
            case 16: return AUTHENTICATION_FAILED;
            case 17: return INCOMPATIBLE_SOFTWARE_VERSION;
            case 18: return TIMEOUT;
            case 19: return NOT_A_LICENSE_SERVER;
            case 20: return MULTI_SITE_INVAILD;
            case 21: return SERVER_RESTARTING;
            case 22: return SSL_CONNECTION_PROBLEM;
            case 23: return INVALID_URL;
            case 24: return INVALID_URL_PROTOCOL;
            case 25: return INVALID_PARAMETER;
            case 26: return SSL_CONNECTION_PROBLEM;
            case 27: return SERVER_RESTARTING;
            case 28: return NO_LICENSES_FOUND;
            case 29: return NO_LICENSES_FOUND;
            case 30: return INTERNAL_ERROR;
            case 31: return INVALID_RESPONSE_FROM_SERVER;
            default: return UNKNOWN;
        }
    }
}
