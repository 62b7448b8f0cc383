/*
 * A checked exception that carries a numeric code and a message looked up from a table indexed by
 * that code. Both constructors normalize the code first, and the second one appends extra text
 * after ": ". getMessage returns the built text rather than the superclass message, which the
 * implicit super() leaves unset. The code constants and the positions in errorMessages must stay
 * aligned.
 */
package com.jaltatia.weblm;

/**
 * Class used for license exceptions.
 */
public class LicenseException extends Exception {
    /**
     * Each constant is an index into errorMessages, so adding a code needs a message at the same
     * position.
     */
    public static final int PRODUCT_NOT_FOUND                             = 1;
    public static final int FEATURE_NOT_FOUND                             = 2;
    public static final int SERVER_CONNECTION_PROBLEM                     = 3;
    public static final int INVALID_RESPONSE_FROM_SERVER                  = 4;
    public static final int INVALID_REQUEST_TO_SERVER                     = 5;
    public static final int INTERNAL_ERROR                                = 6;
    public static final int INVALID_PARAMETER                             = 7;
    public static final int LICENSE_EXPIRED                               = 8;
    public static final int NO_LICENSES_FOUND                             = 9;

    public static final int UNKNOWNHOST                                   = 10;
    public static final int TRYAGAIN                                      = 11;
    public static final int NORECOVERY                                    = 12;
    public static final int NODATA                                        = 13;


    public static final int CONNECTION_REFUSED                            = 14;
    public static final int NO_ROUTE_TO_HOST                              = 15;
    public static final int AUTHENTICATION_FAILED                         = 16; 
    public static final int INCOMPATIBLE_SOFTWARE_VERSION                 = 17;
    public static final int TIMEOUT                                       = 18;
    
    public static final int NOT_A_LICENSE_SERVER                          = 19;
    public static final int MULTI_SITE_INVALID                            = 20;
    public static final int SERVER_RESTARTING                             = 21;
    /**
     * The table entry for 22 is empty, so this code with extra info gives a message such as ":
     * Unable to create SSLContext".
     */
    public static final int SSL_CONNECTION_PROBLEM                        = 22; // SSL CONNECTION ERROR
    public static final int INVALID_URL                                   = 23; // URL Error
    public static final int INVALID_URL_PROTOCOL                          = 24;
    public static final int INVALID_RETRY_INTERVAL                        = 25;
    public static final int TRUSTEDCERT_PROPERTIES_FILE_NOT_FOUND         = 26; // trustcertProperties fie not found
    public static final int SERVER_CURRENTLY_BUSY                         = 27; // Server busy response

    public static final int USAGE_NOT_GRANTED                             = 28; //Usage not granted for the product
    public static final int USAGE_NOT_ALLOWED                             = 29; //Usage not allowed to client.
    public static final int ERROR_PROCESSING_REQUEST                      = 30; //Client is Unable to process the request
    public static final int ERROR_PROCESSING_RESPONSE                     = 31; //Client is Unable to process the response

    /**
     * Valid codes are 1 to 31, because the table has 32 entries. For example, 0, 40 or -1 all
     * become INTERNAL_ERROR (6).
     */
    private int normalize(int errorCode) {
        if (errorCode >= 1 && errorCode < errorMessages.length) {
            return errorCode;
        } else {
            return INTERNAL_ERROR;
        }
    }

    /**
     * Entry 0 is never reached, because normalize maps 0 to INTERNAL_ERROR.
     */
    private static final String[] errorMessages = {
        "",
        "Product not found", 
        "Feature not found", 
        "Problem with connection to server", 
        "Invalid response from server", 
        "Invalid request to server", 
        "Internal error", 
        "Invalid parameter", 
        "License has expired" ,
        "No acquired licenses found",
        "Host not found",
        "A temporary error occurred on a name server. Please try again later", 
        "An unrecoverable name server error occured", 
        "An address is not associated with that host", 
        "Connection refused", 
        "No route to host", 
        "Authentication failed", 
        "Client software version incompatible with server version", 
        "Timeout occured contacting license server", 
        "Client did not find a license server at given URL", 
        "License server unable to authenticate peer servers", 
        "License server is in the process of restarting. Try again later.",
        "",
        "Invalid URL",
        "Invalid URL. WebLM Server supports only HTTP and Secure HTTP protocols",
        "Invalid retry interval. Value of retry interval should be greater than 0",
        "Invalid trustedcert.properties file",
        "Server is currently busy. Please try again later",
        "Usage is not granted for product",
        "Usage is not allowed to client",
        "Error while processing request.",
        "Error while processing response."
    };

    /**
     * Always a normalized code, so it is a valid index into errorMessages.
     */
    private int errCode;
    private String errorMessage;

    public int getErrorCode() {
        return errCode;
    }

    /**
     * For example, code 27 gives "Server is currently busy. Please try again later".
     */
    public LicenseException(int errorCode) {
	errCode = normalize(errorCode);
	errorMessage = errorMessages[errCode];
    }

    /**
     * For example, code 3 with "refused" gives "Problem with connection to server: refused", and
     * null extra info gives a ": null" suffix.
     */
    public LicenseException(int errorCode, String additionalInfo) {
	errCode = normalize(errorCode);
        errorMessage = errorMessages[errCode] + ": " + additionalInfo;
    }

    @Override
    public String getMessage() {
        // The superclass result is discarded and the table-based message is returned instead.
        super.getMessage();
        return errorMessage;
    }
}
