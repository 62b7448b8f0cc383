/*
 * Builds the properties file that the LDAP connection test reads, from a directory's search
 * settings plus a server's type and secure flag. saveConfigToFile collects the values into a
 * Properties object and leaves out any that are null. It then creates any missing parent
 * directories and recreates the file, narrowing its permissions before writing. The properties,
 * bind credential included, are stored only after access to the new file has been narrowed.
 */
package com.jaltatia.cas.directory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;

/**
 * The settings of a directory being configured, as the LDAP connection-test tool reads them: a
 * properties file (ldap.url, ldap.bindDN, ldap.bindCredential, ldap.baseCtxDN,
 * ldap.uidAttributeID, ldap.activeUsersFilter, ldap.serverType, ldap.secure). The file holds the
 * bind credential, so it is readable by its owner only.
 */
public class LdapAuthConfiguration {

    private final DirectoryConfig directoryConfig;
    private final ServerConfigParams serverConfigParams;

    public LdapAuthConfiguration(DirectoryConfig directoryConfig, ServerConfigParams serverConfigParams) {
        this.directoryConfig = directoryConfig;
        this.serverConfigParams = serverConfigParams;
    }

    /**
     * Writes the settings to the file; an existing file is replaced only when overwrite is set,
     * else an IOException is thrown.
     */
    public void saveConfigToFile(String fileName, boolean overwrite) throws IOException {
        File file = new File(fileName);
        // The check runs before anything on disk is touched, so an existing file stays intact when
        // overwrite is false. With overwrite true, the old file is deleted further down rather
        // than truncated.
        if (file.exists() && !overwrite) {
            throw new IOException("LDAP configuration file " + fileName + " exists already");
        }
        Properties props = new Properties();
        put(props, "ldap.url", directoryConfig.getUrl());
        put(props, "ldap.bindDN", directoryConfig.getBindDN());
        put(props, "ldap.bindCredential", directoryConfig.getBindCredential());
        put(props, "ldap.baseCtxDN", directoryConfig.getBaseCtxDN());
        put(props, "ldap.uidAttributeID", directoryConfig.getUidAttributeID());
        put(props, "ldap.activeUsersFilter", directoryConfig.getActiveUsersFilter());
        put(props, "ldap.serverType", serverConfigParams.getServerType());
        put(props, "ldap.secure", String.valueOf(serverConfigParams.isSecure()));
        if (file.getParentFile() != null) {
            Files.createDirectories(file.getParentFile().toPath());
        }
        // Deleting and creating anew, instead of opening the old file for writing, gives a file
        // whose permissions come from the step below rather than from the file it replaces.
        Files.deleteIfExists(file.toPath());
        Files.createFile(file.toPath());
        try {
            Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-------"));
        } catch (UnsupportedOperationException e) {
            // On a file system without POSIX permissions, read access is first taken from everyone
            // and then given back to the owner alone.
            file.setReadable(false, false);
            file.setReadable(true, true);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, "LDAP connection test settings");
        }
    }

    /**
     * Properties rejects null values, so an unset setting is left out of the file instead of
     * making setProperty throw.
     */
    private static void put(Properties props, String key, String value) {
        if (value != null) {
            props.setProperty(key, value);
        }
    }
}
