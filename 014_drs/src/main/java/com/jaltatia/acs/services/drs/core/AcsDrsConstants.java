/*
 * Holds attribute keys and messages shared by the DRS services. It also holds a server UUID that
 * is read from a system property.
 */
package com.jaltatia.acs.services.drs.core;

public final class AcsDrsConstants
{

    public static final String SMGRLOGINNAME = "smgrloginnm";

    public static final String XMPPOTHERADDRESS = "xmpp-other-address";

    public static final String GOOGLETALK_ADDRESS = "xmpp-googletalk-address";

    public static final String XMPP_JABBER_ADDRESS = "xmpp-jabber-address";

    public static final String SIP_OTHER_ADDRESS = "sip-other-address";

    public static final String PPM_DATA_NULL = "PPM Data is NULL or Empty";

    public static final String SMGR_UID = "uid";

    public static final String SMTP_ADDRESS = "smtpaddress";

    /**
     * Read once when the class loads. When the property is unset the value is localUUID, so every
     * server without it gets the same value.
     */
    public static final String SERVER_UUID =
        System.getProperty("com.jaltatia.acs.server.uuid", "localUUID");

    private AcsDrsConstants()
    {
    }
}
