package com.jaltatia.mgmt.trust.tmclient.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the trust management service client of System Manager (not available here): the
 * key store and trust store settings of one trust management service, read from
 * &lt;location&gt;/&lt;serviceName&gt;.properties (keyStorePath, keyStoreType, keyStorePassword,
 * trustStorePath, trustStoreType, trustStorePassword, authUser, authPasskey). The store
 * passwords are given out only to the configured user with its pass key (or its SSH identity
 * file, whose path is then the pass key).
 */
public class TMServiceQuery
{
    private final String serviceName;
    private final Properties settings = new Properties();

    TMServiceQuery(String serviceName, String location) throws IOException
    {
        this.serviceName = serviceName;
        try (InputStream in = new FileInputStream(new File(location, serviceName + ".properties")))
        {
            settings.load(in);
        }
    }

    private String required(String key) throws IOException
    {
        String value = settings.getProperty(key);
        if (value == null)
        {
            throw new IOException("Trust management service " + serviceName + " has no " + key);
        }
        return value;
    }

    private void authenticate(String user, String passkey) throws IOException
    {
        if (user == null || !user.equals(settings.getProperty("authUser")) || passkey == null
                || !passkey.equals(settings.getProperty("authPasskey")))
        {
            throw new IOException("Trust management service " + serviceName + " refused user " + user);
        }
    }

    public String getDefaultAuthUser() throws IOException
    {
        return required("authUser");
    }

    public String getDefaultAuthPasskey() throws IOException
    {
        return required("authPasskey");
    }

    public String getKeyStorePassword(String user, String passkey) throws IOException
    {
        authenticate(user, passkey);
        return required("keyStorePassword");
    }

    public String getTrustStorePassword(String user, String passkey) throws IOException
    {
        authenticate(user, passkey);
        return required("trustStorePassword");
    }

    public String getKeyStorePath() throws IOException
    {
        return required("keyStorePath");
    }

    public String getKeyStoreType() throws IOException
    {
        return required("keyStoreType");
    }

    public String getTrustStorePath() throws IOException
    {
        return required("trustStorePath");
    }

    public String getTrustStoreType() throws IOException
    {
        return required("trustStoreType");
    }
}
