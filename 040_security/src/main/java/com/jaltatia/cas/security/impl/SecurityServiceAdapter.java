package com.jaltatia.cas.security.impl;

import com.jaltatia.cas.security.data.MasterKeySaltHolder;
import com.jaltatia.cas.security.definition.SecurityService;
import com.jaltatia.cas.security.exception.SecurityServiceException;

import java.io.File;
import java.io.IOException;

/**
 * The Class SecurityServiceAdapter.
 */
public class SecurityServiceAdapter {

    /** The Constant encryption enabled YES. */
    private static final String ENCRYPTION_ENABLED_YES = "Yes";

    /** The Constant encryption enabled Test. */
    private static final String ENCRYPTION_ENABLED_TEST = "Test";

    /** The Constant SECURITY_DIR. */
    private static final String SECURITY_DIR = "security";

    /** The security service implementation. */
    private final SecurityService securityServiceImpl;

    /** The Constant INSTALL_DIR. */
    private static final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");

    /** The Constant SYSTEM_ENCRYPTION_ENABLED. */
    private static final String SYSTEM_ENCRYPTION_ENABLED = System.getProperty("com.jaltatia.encryption.enabled", "No");

    /** The Constant SYMM_KEY_DIR. */
    private static final String SYMM_KEY_DIR = SECURITY_DIR + File.separator + "symmkey";

    /** The Constant MASTER_KEY_DIR. */
    private static final String MASTER_KEY_DIR = SECURITY_DIR + File.separator + "masterkey";

    /** The Constant SYMM_KEY1_FILE. */
    private static final String SYMM_KEY1_FILE = INSTALL_DIR + File.separator + SYMM_KEY_DIR + File.separator + ".rey";

    /** The Constant SYMM_KEY2_FILE. */
    private static final String SYMM_KEY2_FILE = INSTALL_DIR + File.separator + SYMM_KEY_DIR + File.separator + ".xwt";

    /** The Constant MASTER_KEY_FILE. */
    private static final String MASTER_KEY_FILE = INSTALL_DIR + File.separator + MASTER_KEY_DIR + File.separator + ".rey";

    /** The Constant UNIQUE_KEY_PREFIX. */
    private static final String UNIQUE_KEY_PREFIX = "Encryption";

    /**
     * Instantiates a new security service adapter.
     *
     * @param impl the impl
     */
    protected SecurityServiceAdapter(SecurityService impl) {
        // Lets a subclass or package code supply any implementation, bypassing the encryption
        // property.
        this.securityServiceImpl = impl;
    }

    /**
     * Instantiates a new security service adapter.
     */
    public SecurityServiceAdapter() {
        // The property is read once when the class loads; changing it afterwards does not affect
        // new adapters.
        this(getSecurityService());
    }

    /**
     * Gets the security service.
     *
     * @return the security service
     */
    private static SecurityService getSecurityService() {
        // The comparison ignores case: "Yes" selects SecurityServiceImpl, "Test" selects
        // TestSecurityServiceImpl, and any other value, including the default "No", selects
        // NonSecurityServiceImpl.
        if (ENCRYPTION_ENABLED_YES.equalsIgnoreCase(SYSTEM_ENCRYPTION_ENABLED)) {
            return new SecurityServiceImpl();
        }
        return (ENCRYPTION_ENABLED_TEST.equalsIgnoreCase(SYSTEM_ENCRYPTION_ENABLED)) ? new TestSecurityServiceImpl() : new NonSecurityServiceImpl();
    }

    /**
     * Generate keys.
     *
     * @throws SecurityServiceException the security service exception
     */
    public void generateKeys() throws SecurityServiceException {
        // The argument order is both symmetric key parts, then the master key. encrypt and
        // decrypt instead take the master key path first.
        securityServiceImpl.generateKeys(SYMM_KEY1_FILE, SYMM_KEY2_FILE, MASTER_KEY_FILE);
    }

    /**
     * Encrypt.
     *
     * @param data the data
     * @return the string
     * @throws SecurityServiceException the security service exception
     */
    public String encrypt(String data) throws SecurityServiceException {
        // Every call uses the fixed prefix "Encryption" and the fixed key paths, so data encrypted
        // here must be decrypted with the same paths.
        return securityServiceImpl.encrypt(MASTER_KEY_FILE, data, SYMM_KEY1_FILE, SYMM_KEY2_FILE, UNIQUE_KEY_PREFIX);
    }

    /**
     * Decrypt.
     *
     * @param data the data
     * @return the string
     * @throws SecurityServiceException the security service exception
     */
    public String decrypt(String data) throws SecurityServiceException {
        return securityServiceImpl.decrypt(MASTER_KEY_FILE, data, SYMM_KEY1_FILE, SYMM_KEY2_FILE, UNIQUE_KEY_PREFIX);
    }

    /**
     * Is encrypted.
     *
     * @param data the data
     * @return true, if is encrypted
     */
    public boolean isEncrypted(String data) {
        return securityServiceImpl.isEncrypted(data);
    }

    /**
     * Gets the global symmetric key.
     *
     * @return the global symm key
     * @throws SecurityServiceException the security service exception
     */
    public byte[] getGlobalSymmKey() throws SecurityServiceException {
        return securityServiceImpl.getGlobalSymmKey(SYMM_KEY1_FILE, SYMM_KEY2_FILE);
    }

    /**
     * Gets the master key.
     *
     * @return the master key
     * @throws SecurityServiceException the security service exception
     */
    public MasterKeySaltHolder getMasterKey() throws SecurityServiceException {
        return securityServiceImpl.getMasterKey(MASTER_KEY_FILE);
    }

    /**
     * Gets the raw global symmetric key part1.
     *
     * @return the raw global symm key part 1
     * @throws SecurityServiceException the security service exception
     */
    public byte[] getRawGlobalSymmKeyPart1() throws SecurityServiceException {
        return securityServiceImpl.getRawGlobalSymmKeyPart1(SYMM_KEY1_FILE);
    }

    /**
     * Gets the raw global symmetric key part2.
     *
     * @return the raw global symm key part 2
     * @throws SecurityServiceException the security service exception
     */
    public byte[] getRawGlobalSymmKeyPart2() throws SecurityServiceException {
        return securityServiceImpl.getRawGlobalSymmKeyPart2(SYMM_KEY2_FILE);
    }

    /**
     * Update key in file system.
     *
     * @param globalSymmKey1 the global symm key 1
     * @param globalSymmKey2 the global symm key 2
     * @param globalMasterKey the global master key
     * @throws SecurityServiceException the security service exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void updateKeyInFileSystem(byte[] globalSymmKey1, byte[] globalSymmKey2, String globalMasterKey) throws SecurityServiceException, IOException {
        // New key material always goes to the same fixed paths that the other methods read from.
        securityServiceImpl.updateKeyInFileSystem(globalSymmKey1, globalSymmKey2, globalMasterKey, SYMM_KEY1_FILE, SYMM_KEY2_FILE, MASTER_KEY_FILE);
    }

    /**
     * Global Symmetric Key exist in File System.
     *
     * @return true, if is global symm key exist
     */
    public boolean isGlobalSymmKeyExist() {
        // Both parts must exist. If part 1 is missing, part 2 is never checked.
        return securityServiceImpl.isKeyFileExist(SYMM_KEY1_FILE) && securityServiceImpl.isKeyFileExist(SYMM_KEY2_FILE);
    }

    /**
     * Master Key exist in File System.
     *
     * @return true, if is master key exist
     */
    public boolean isMasterKeyExist() {
        // With the default install dir and "/" as separator, this path is
        // /opt/Jaltatia/security/masterkey/.rey. Symmetric part 1 has the same file name under
        // security/symmkey instead.
        return securityServiceImpl.isKeyFileExist(MASTER_KEY_FILE);
    }
}
