/*
 * Keeps this node's key files in step with the key values held in the DB, and decrypts keystore
 * passwords held in JVM system properties. keyHandshake takes the DB key holder, an adapter that
 * reads and writes the key files, and the seed node's address. It uses getLocalIpAddress to decide
 * whether this host is the seed, then either compares the file master key with the DB one or
 * restores the files from the DB. setSecuritySystemProperties works on its own and rewrites each
 * password property with its decrypt result.
 */
package com.jaltatia.cas.security.util;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.data.KeyHolder;
import com.jaltatia.cas.security.data.MasterKeySaltHolder;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.KeyGeneratorHelper;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.codec.binary.Base64;

/**
 *
 * This is a util class for security service.
 *
 */
public class SecurityServiceUtil {

    private static final Logger LOGGER = LoggerManager.getLogger(SecurityServiceUtil.class.getName());
    private static final String CSA_SERVER_AUTH_KEYSTORE_PASSWORD_PROPERTY = "com.jaltatia.csa.serverAuth.keyStorePassword";

    // Brings the key files of this node in line with the keys stored in the DB.
    public static boolean keyHandshake(KeyHolder dbKeyHolder, SecurityServiceAdapter serviceAdapter, String seedNode) throws SecurityServiceException {
        // Stays true in every case except a seed node with neither complete key files nor a DB
        // master key, so a non-seed node with nothing to restore still returns true.
        boolean keyMigrated = true;
        String aadsIp;
        MasterKeySaltHolder fileMasterKeyHolder;
        LOGGER.info("*** Key Migration Started ***");
        try {
            aadsIp = getLocalIpAddress();

            // seedNode must be non-null. It is matched case-insensitively against this host's
            // textual IP, so a seed given as a host name never matches and every node takes the
            // non-seed path.
            if(!seedNode.equalsIgnoreCase(aadsIp))
            {
                LOGGER.info("Non Seed Node");
                // A comparison needs both files. If only one exists, control goes to the restore
                // branch, which overwrites from the DB when a DB master key is present.
                if ((serviceAdapter.isGlobalSymmKeyExist() && serviceAdapter.isMasterKeyExist()))
                {
                    fileMasterKeyHolder = serviceAdapter.getMasterKey();
                    // The DB copy wins on any difference: if the file master key's encoded form
                    // differs from the DB value, both symmetric key parts and the master key are
                    // overwritten from the DB. A missing or empty DB master key leaves the files as they are.
                    if (null != dbKeyHolder && !CommonUtils.isStringNullOrEmpty(dbKeyHolder.getGlobalMasterKey())
                            && !KeyGeneratorHelper.getKeyHolderEncodedJson(fileMasterKeyHolder).equalsIgnoreCase(dbKeyHolder.getGlobalMasterKey())) {
                        serviceAdapter.updateKeyInFileSystem(Base64.decodeBase64(dbKeyHolder.getGlobalSymmKeyOne()), Base64.decodeBase64(dbKeyHolder.getGlobalSymmKeyTwo()), dbKeyHolder.getGlobalMasterKey());
                    } else {
                        LOGGER.info("Key files are same in DB. No migration done");
                    }

                }
                else if (null != dbKeyHolder && !CommonUtils.isStringNullOrEmpty(dbKeyHolder.getGlobalMasterKey())) {
                    // The key files are incomplete, so they are rebuilt from the DB. The two
                    // symmetric key parts are Base64-decoded to bytes, while the master key is
                    // passed on in its encoded string form.
                    serviceAdapter.updateKeyInFileSystem(Base64.decodeBase64(dbKeyHolder.getGlobalSymmKeyOne()), Base64.decodeBase64(dbKeyHolder.getGlobalSymmKeyTwo()), dbKeyHolder.getGlobalMasterKey());
                } else {
                    LOGGER.info("Non-Seed node, No DB values present for keys, hence not generating keys");
                }

            } else {
                LOGGER.info("Seed Node");
                 // Same check as the non-seed branch; the seed node behaves differently only when
                 // keys exist neither in files nor in the DB.
                 if ((serviceAdapter.isGlobalSymmKeyExist() && serviceAdapter.isMasterKeyExist())) {
                     fileMasterKeyHolder = serviceAdapter.getMasterKey();
                     if(null != dbKeyHolder && !CommonUtils.isStringNullOrEmpty(dbKeyHolder.getGlobalMasterKey())
                             && !KeyGeneratorHelper.getKeyHolderEncodedJson(fileMasterKeyHolder).equalsIgnoreCase(dbKeyHolder.getGlobalMasterKey())) {
                         serviceAdapter.updateKeyInFileSystem(Base64.decodeBase64(dbKeyHolder.getGlobalSymmKeyOne()), Base64.decodeBase64(dbKeyHolder.getGlobalSymmKeyTwo()), dbKeyHolder.getGlobalMasterKey());
                     }
                     else{
                         LOGGER.info("Key files are same in DB. No migration done");
                     }
                 }
                 else if (null != dbKeyHolder && !CommonUtils.isStringNullOrEmpty(dbKeyHolder.getGlobalMasterKey())) {
                     LOGGER.info("Seed Node : Fetching Keys from DB : Restore flow with No DB backup");
                     serviceAdapter.updateKeyInFileSystem(Base64.decodeBase64(dbKeyHolder.getGlobalSymmKeyOne()), Base64.decodeBase64(dbKeyHolder.getGlobalSymmKeyTwo()), dbKeyHolder.getGlobalMasterKey());
                 } else {
                     // Nothing is written here, and false is the only result that reports no keys
                     // were put in place.
                     keyMigrated = false;
                 }
            }
        } catch (UnknownHostException e) {
            // Must come before the IOException catch because UnknownHostException is its subclass;
            // in the other order this catch would be unreachable and fail to compile.
            throw new SecurityServiceException("Exception occurred while getting localhost", e);
        } catch (IOException e) {
            throw new SecurityServiceException("Exception occurred while while reading key files", e);
        }

        return keyMigrated;
    }

    public static String getLocalIpAddress() throws UnknownHostException {
        InetAddress ip = InetAddress.getLocalHost();
        return ip.getHostAddress();

    }

    public static void setSecuritySystemProperties() {
        SecurityServiceAdapter securityServiceAdapter = new SecurityServiceAdapter();
        try {

            // Each property is replaced in place by its decrypt result. A failure stops the
            // remaining ones, leaves earlier ones already replaced, and is only logged.
            System.setProperty("javax.net.ssl.trustStorePassword", securityServiceAdapter.decrypt(System.getProperty("javax.net.ssl.trustStorePassword")));
            System.setProperty("javax.net.ssl.keyStorePassword", securityServiceAdapter.decrypt(System.getProperty("javax.net.ssl.keyStorePassword")));
            System.setProperty("com.jaltatia.aem.serverAuth.keyStorePassword", securityServiceAdapter.decrypt(System.getProperty("com.jaltatia.aem.serverAuth.keyStorePassword")));
            // Only this property is skipped when unset; the three above are passed to decrypt
            // even if absent.
            if(!CommonUtils.isStringNullOrEmpty(System.getProperty(CSA_SERVER_AUTH_KEYSTORE_PASSWORD_PROPERTY)))
                System.setProperty(CSA_SERVER_AUTH_KEYSTORE_PASSWORD_PROPERTY, securityServiceAdapter.decrypt(System.getProperty(CSA_SERVER_AUTH_KEYSTORE_PASSWORD_PROPERTY)));

        } catch (SecurityServiceException e) {
            // The exception is logged and swallowed, so the caller continues, and any properties
            // not yet processed stay encrypted.
            LOGGER.logException(e, new Object[]{"Exception occurred while decrypting tomcat system property : ", e.getMessage()});
        }
    }
}
