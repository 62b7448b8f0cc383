package com.jaltatia.cas.ac.common;

public enum Applications
{
    /**
     * The first constructor argument is the product type and the second the tag, which is the
     * reverse of the field order. For AADS the product type is "com.jaltatia.aads.oamp" and the tag
     * is "AADS_OAMP".
     */
    AADS( "com.jaltatia.aads.oamp", "AADS_OAMP", "Jaltatia Aura Device Services", "AADS" ),
    CSA( "com.jaltatia.csa.oamp", "CSA_OAMP", "Jaltatia Hybrid Cloud Gateway", "CSA" ),
    AMM( "com.jaltatia.aem.oamp", "AMM_OAMP", "Jaltatia Multimedia Messaging", "AMM" ),
    UNKNOWN_APP( "com.jaltatia.cas.oamp", "CAS_OAMP", "Jaltatia CAS Application", "CAS" );

    private final String CLF_TAG;

    private final String CLF_PRODUCT_TYPE;

    private final String LONG_NAME;

    private final String SHORT_NAME;

    Applications( String CLF_PRODUCT_TYPE, String CLF_TAG, String LONG_NAME, String SHORT_NAME )
    {
        this.CLF_PRODUCT_TYPE = CLF_PRODUCT_TYPE;
        this.CLF_TAG = CLF_TAG;
        this.LONG_NAME = LONG_NAME;
        this.SHORT_NAME = SHORT_NAME;
    }

    public String getCLF_TAG()
    {
        return CLF_TAG;
    }

    public String getCLF_PRODUCT_TYPE()
    {
        return CLF_PRODUCT_TYPE;
    }

    public String getLongName()
    {
        return LONG_NAME;
    }

    public String getShortName()
    {
        return SHORT_NAME;
    }

    /**
     * @param longName long name of the application
     * @return Applications object by its long name
     */
    public static Applications getByLongName( String longName )
    {

        // Matching ignores case. No match, including null, returns UNKNOWN_APP, never null.
        for( Applications app : Applications.values() )
        {
            if( app.LONG_NAME.equalsIgnoreCase( longName ) )
            {
                return app;
            }
        }
        return UNKNOWN_APP;
    }

    /**
     * @param name long or short name of the application
     * @return Applications object by its name
     */
    public static Applications getApplicationName(String name)
    {
        // The first constant whose long or short name matches wins, so "aads" and "Jaltatia Aura
        // Device Services" both give AADS.
        for( Applications app : Applications.values() )
        {
            if( app.LONG_NAME.equalsIgnoreCase( name ) || app.SHORT_NAME.equalsIgnoreCase( name)  )
            {
                return app;
            }
        }
        return UNKNOWN_APP;
    }


}
