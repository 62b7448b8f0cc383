/*
 * Holds shared string constants; the protected constructor blocks instantiation from other
 * packages except through subclasses.
 */
package com.jaltatia.acs.directoryconnection.util;

public class DirectoryServicesConstants {
    public static final String LDAP_CONNECTOR_BEAN = "ldapConnector";
    public static final String APPLICATION_NAME = "AUS";

    protected DirectoryServicesConstants() {

    }
}
