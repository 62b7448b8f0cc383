/*
 * Finds settings files in the directory named by a system property or, failing that, on the class
 * path, loads and writes them as Properties, and reads named settings from them. Every getter
 * trims its value and treats a missing or blank value as absent, so the string getters fall back
 * to their default. The port getters parse the result and throw NumberFormatException on bad text,
 * while getIntegerConfigPropertyFromProps falls back to its default instead.
 */
package com.jaltatia.cas.stores.cassandra;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reads and writes the CAS settings files (cas-settings.properties and the like).
 * A file is looked up in the configuration directory named by the system property
 * "com.jaltatia.cas.config.dir"; when that is unset or the file is not there, the copy on the
 * class path is read.
 */
public final class Utils
{
    public static final String CONFIG_DIR_PROPERTY = "com.jaltatia.cas.config.dir";
    public static final String DEFAULT_SECURITY_BANNER = "/opt/Jaltatia/config/securityBanner.txt";

    /**
     * Keys of the settings file read by the getters below; SessionFactory reads the host, native
     * port, username and password.
     */
    public static final String DATABASE_HOST = "databaseHost";
    public static final String DATABASE_NATIVE_PORT = "databaseNativePort";
    public static final String DATABASE_JMX_PORT = "databaseJmxPort";
    public static final String DATABASE_USERNAME = "databaseUsername";
    public static final String DATABASE_PASSWORD = "databasePassword";
    public static final String SESSION_MGR_DB_HOST = "smMgmtHost";
    public static final String ASSET_HOST = "assetHost";
    public static final String CONTENT_STORE_MOUNT = "contentStoreMount";
    public static final String SECURITY_BANNER_FILE = "securityBannerFile";

    private Utils()
    {
    }

    /** The settings file in the configuration directory, or null if no directory is set. */
    static File getConfigFile(String fileName)
    {
        String dir = System.getProperty(CONFIG_DIR_PROPERTY);
        // The directory value is trimmed; an unset or blank property gives null, and callers then
        // read the class path copy or, when writing, fail.
        return dir == null || dir.trim().isEmpty() ? null : new File(dir.trim(), fileName);
    }

    /**
     * Loads the named settings file. A missing or unreadable file gives empty properties, so
     * that the callers fall back to their defaults.
     */
    public static Properties loadConfigProperties(String fileName)
    {
        Properties properties = new Properties();
        File file = getConfigFile(fileName);
        try
        {
            // isFile is false both for a missing path and for a directory; either way the class
            // path copy is read.
            if (file != null && file.isFile())
            {
                try (InputStream in = new FileInputStream(file))
                {
                    properties.load(in);
                }
            }
            else
            {
                // The class loader resolves the name from the class path root; an absent resource
                // gives null and leaves the properties empty.
                try (InputStream in = Utils.class.getClassLoader().getResourceAsStream(fileName))
                {
                    if (in != null)
                    {
                        properties.load(in);
                    }
                }
            }
        }
        catch (IOException e)
        {
            // A read that fails midway may have loaded some keys; clearing them makes a failed
            // load look the same as a missing file.
            properties.clear();
        }
        return properties;
    }

    /** Writes the properties back to the named settings file in the configuration directory. */
    public static void updateConfigProperties(String fileName, Properties properties) throws IOException
    {
        File file = getConfigFile(fileName);
        if (file == null)
        {
            // Writing has no class path fallback, so without a directory set there is nowhere to
            // write.
            throw new IOException("No configuration directory set (" + CONFIG_DIR_PROPERTY + ") to write " + fileName);
        }
        // The stream replaces the file's content, so keys absent from the properties are gone
        // after the write.
        try (OutputStream out = new FileOutputStream(file))
        {
            properties.store(out, null);
        }
    }

    /** Sets a value; a null value removes the key. */
    public static void setPropertyValue(Properties properties, String key, String value)
    {
        // Lets callers clear a setting by passing null, which Properties.setProperty does not
        // accept.
        if (value == null)
        {
            properties.remove(key);
        }
        else
        {
            properties.setProperty(key, value);
        }
    }

    private static String getString(Properties properties, String key, String defaultValue)
    {
        // Null properties are treated like an empty file.
        String value = properties == null ? null : properties.getProperty(key);
        // Example: "  db1 " gives "db1", while "   " gives the default.
        return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
    }

    private static int getInt(Properties properties, String key, String defaultValue)
    {
        // With the setting absent the default is parsed, so "9042" gives 9042; a malformed value,
        // or a null default with the setting absent, throws NumberFormatException.
        return Integer.parseInt(getString(properties, key, defaultValue));
    }

    public static String getDatabaseHostFromProps(Properties properties, String defaultValue)
    {
        return getString(properties, DATABASE_HOST, defaultValue);
    }

    public static int getDatabaseNativePortFromProps(Properties properties, String defaultValue)
    {
        return getInt(properties, DATABASE_NATIVE_PORT, defaultValue);
    }

    public static int getDatabaseJmxPortFromProps(Properties properties, String defaultValue)
    {
        return getInt(properties, DATABASE_JMX_PORT, defaultValue);
    }

    public static String getDatabaseUsernameFromProps(Properties properties)
    {
        // A null default means no username unless one is set, and SessionFactory then connects
        // without credentials.
        return getString(properties, DATABASE_USERNAME, null);
    }

    public static String getDatabasePasswordFromProps(Properties properties)
    {
        return getString(properties, DATABASE_PASSWORD, null);
    }

    public static String getSessionMgrDBHostFromProps(Properties properties, String defaultValue)
    {
        return getString(properties, SESSION_MGR_DB_HOST, defaultValue);
    }

    public static String getAssetHostFromProps(Properties properties, String defaultValue)
    {
        return getString(properties, ASSET_HOST, defaultValue);
    }

    public static String getContentStoreMountFromProps(Properties properties, String defaultValue)
    {
        return getString(properties, CONTENT_STORE_MOUNT, defaultValue);
    }

    public static String getSecurityBannerFileFromProps(Properties properties, String defaultValue)
    {
        return getString(properties, SECURITY_BANNER_FILE, defaultValue);
    }

    /** An integer setting; a missing or malformed value gives the default. */
    public static int getIntegerConfigPropertyFromProps(Properties properties, String key, int defaultValue)
    {
        // The null default lets a missing or blank value come back as null and be told apart from
        // a present one; a present but malformed value such as "x12" also gives the default.
        String value = getString(properties, key, null);
        if (value == null)
        {
            return defaultValue;
        }
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }
}
