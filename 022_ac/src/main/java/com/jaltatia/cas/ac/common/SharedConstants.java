package com.jaltatia.cas.ac.common;

/**
 * Shared constants and enumerations.
 */
public final class SharedConstants
{
    /**
     * Maximum port number.
     */
    public static final int MAX_PORT = 65535;

    /**
     * Constructor.
     */
    private SharedConstants()
    {
        // block
    }


    /**
     * Log levels for the OAMP application.
     */
    public enum OampLogLevel
    {
        /**
         * Declared from most to least severe; ordinal() follows this order.
         */
        ERROR( "ERROR" ),
        WARN( "WARN" ),
        INFO( "INFO" ),
        FINE( "FINE" ),
        TRACE( "TRACE" );

        /**
         * Each level string equals the constant name, so toString() and name() agree and
         * fromString(toString()) gives back the same constant.
         */
        private final String level;

        /**
         * Constructor.
         *
         * @param level the level description
         */
        OampLogLevel( String level )
        {
            this.level = level;
        }

        /**
         * Gives the visible name of this enum.
         *
         * @return the visible name
         */
        @Override
        public String toString()
        {
            return level;
        }

        /**
         * Converts from a string to the corresponding Java enum value, ignoring case.
         *
         * @param text the string to convert to an enum value
         * @return the value of this enum corresponding to the given string
         */
        public static OampLogLevel fromString( final String text )
        {
            // Upper-cases before valueOf, so "warn" gives WARN. Text matching no constant throws
            // IllegalArgumentException, and null throws NullPointerException.
            return valueOf( text.toUpperCase() );
        }
    }

    /**
     * Loggers of the OAMP application.
     */
    public enum OampLogger
    {
        /**
         * The visible names differ in case from the constant names: toString() gives "Application"
         * while name() gives "APPLICATION". valueOf accepts only the latter.
         */
        APPLICATION( "Application" ),
        SYSTEM( "System" ),
        ALL( "All" );

        private final String name;

        /**
         * Constructor.
         *
         * @param visibleName the visible name of this enum
         */
        OampLogger( String visibleName )
        {
            name = visibleName;
        }

        /**
         * Gives the visible name of this enum.
         *
         * @return the visible name
         */
        @Override
        public String toString()
        {
            // Returns the visible name. Use name() wherever valueOf must read the result back.
            return name;
        }
    }

    /**
     * FeatureName.
     */
    public enum FeatureName
    {
        /**
         * DEFAULT.
         */
        DEFAULT,

        /**
         * RICH_MEDIA.
         */
        RICH_MEDIA
    }

    /**
     * Type of Federated Adaptor.
     *
     */
    public enum FederatedAdaptorType
    {

        /**
         * XMPP Protocol.
         */
        XMPP,
        /**
         * SIP Protocol.
         */
        SIP,
        /**
         * APS Protocol via HTTPS.
         */
        HTTPS_APS
    }

    /**
     * Identifier of a SIP adapter.
     *
     */
    public enum SipAdapterIdentifier
    {

        /**
         * Generic SIP Adaptor.
         */
        ASM,
        /**
         * Lync Adaptor.
         */
        LYNC;
    }


    /**
     * XMPP multi-user chat type.
     */
    public enum XmppMucType
    {

        /**
         * XEP 33.
         */
        XEP_33,
        /**
         * XEP 45.
         */
        XEP_45;
    }

    /**
     * SmStatus.
     *
     */
    public enum SmStatus
    {
    	/**
    	 * UNKNOWN.
    	 */
        UNKNOWN, 
        /**
    	 * UP.
    	 */
        UP, 
        /**
    	 * DOWN.
    	 */
        DOWN
    }

    /**
     * LicenseServerMode.
     *
     */
    public enum LicenseServerMode
    {
        /**
         * Unknown.
         */
        Unknown,
        /**
         * Normal successful normal operation.
         */
        Normal,
        /**
         * Error in the local/remote license server communication.
         */
        Error,
        /**
         * Unable to obtain a license for the server.
         */
        Restricted
    }


    /**
     * FeatureValidity.
     *
     */
    public enum FeatureValidity
    {
        /**
         * UNKNOWN.
         */
        UNKNOWN,
        /**
         * VALID.
         */
        VALID,
        /**
         * EXPIRED.
         */
        EXPIRED,
        /**
         * NO_LICENCE.
         */
        NO_LICENCE,
        /**
         * INVALID.
         */
        INVALID,
        /**
         * SERVER_UNAVAILABLE.
         */
        SERVER_UNAVAILABLE
    }


    /**
     * Contains an enumeration of all possible High Level return status category codes. Makes the distinction between
     * possibly intermittent issues associated with the license server network connection and more general license
     * status issues.
     */
    public enum LicenseServerErrorCategory
    {
        /**
         * UNKNOWN.
         */
        UNKNOWN,
        /**
         * INTERNAL.
         */
        INTERNAL, LICENSE, CONNECTION
    }


    /**
     * Contains an enumeration of all known possible license server error codes.
     */
    public enum LicenseServerErrorCode
    {
        /**
         * UNKNOWN.
         */
        UNKNOWN,
        /**
         * INVALID_FEATURE_CAPACITY.
         */
        INVALID_FEATURE_CAPACITY,
        /**
         * CONNECTION_REFUSED.
         */
        CONNECTION_REFUSED, FEATURE_NOT_FOUND, INCOMPATIBLE_SOFTWARE_VERSION, INTERNAL_ERROR,
        /**
         * INVALID_URL.
         */
        INVALID_URL, INVALID_URL_PROTOCOL,
        /**
         * LICENSE_EXPIRED.
         */
        LICENSE_EXPIRED, NO_LICENSES_FOUND,
        /**
         * SERVER_CONNECTION_PROBLEM.
         */
        SERVER_CONNECTION_PROBLEM, PRODUCT_NOT_FOUND,
        /**
         * UNKNOWN_HOST.
         */
        UNKNOWN_HOST, INVALID_FEATURE_VALUE, INVALID_PARAMETER,
        /**
         * INVALID_REQUEST_TO_SERVER.
         */
        INVALID_REQUEST_TO_SERVER,
        /**
         * INVALID_RESPONSE_FROM_SERVER.
         */
        INVALID_RESPONSE_FROM_SERVER, MULTI_SITE_INVAILD,
        /**
         * NODATA.
         */
        NODATA,
        /**
         * NORECOVERY.
         */
        NORECOVERY, SSL_CONNECTION_PROBLEM,
        /**
         * TIMEOUT.
         */
        TIMEOUT,
        /**
         * TRYAGAIN.
         */
        TRYAGAIN,
        /**
         * SERVER_RESTARTING.
         */
        SERVER_RESTARTING, NO_ROUTE_TO_HOST, NOT_A_LICENSE_SERVER, AUTHENTICATION_FAILED
    }


    /**
     * Connection status.
     *
     */
    public enum ConnectionStatus
    {
        /**
         * CONNECTED.
         */
        CONNECTED,
        /**
         * DISCONNECTED.
         */
        DISCONNECTED,
        /**
         * CONNECTING.
         */
        CONNECTING,
        /**
         * UNKNOWN.
         */
        UNKNOWN;

        /**
         * Gets the value Of ConnectionStatus.
         *
         * @return connection status
         */
        public String getValue()
        {
            // Always equals name(), e.g. "CONNECTED". ConnectionStatus does not override
            // toString(), so that gives the same text.
            return this.name();
        }
    }


}
