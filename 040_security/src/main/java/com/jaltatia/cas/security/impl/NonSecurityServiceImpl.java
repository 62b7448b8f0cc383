/*
 * Implements SecurityService as a pass-through for when encryption is off: encrypt and decrypt
 * hand back their input unchanged, and every key operation only logs. SecurityServiceAdapter picks
 * this class when the com.jaltatia.encryption.enabled property is neither "Yes" nor "Test",
 * ignoring case; the property defaults to "No". The class holds no state besides its logger, so
 * calls may come in any order.
 */
package com.jaltatia.cas.security.impl;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.data.MasterKeySaltHolder;
import com.jaltatia.cas.security.definition.SecurityService;
import com.jaltatia.cas.security.exception.SecurityServiceException;

import java.io.IOException;

/**
 * The Class NonSecurityServiceImpl.
 */
public class NonSecurityServiceImpl implements SecurityService {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerManager.getLogger(NonSecurityServiceImpl.class.getName());

    /**
     * {@inheritDoc}
     */
    @Override
    public String encrypt(String masterKeyLoc, String data, String part1GlobalSymKeyLoc, String part2GlobalSymKeyLoc, String uniqueKeyPrefix)
            throws SecurityServiceException {
        LOGGER.fine("Encryption is NOT Enabled. Returning the plain text data as it is");
        // No notifier prefix or suffix is added, so the caller gets back the same string it passed
        // in, null included.
        return data;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String decrypt(String masterKeyLoc, String data, String part1GlobalSymKeyLoc, String part2GlobalSymKeyLoc, String uniqueKeyPrefix)
            throws SecurityServiceException {
        LOGGER.fine("Decryption is NOT Enabled. Returning the plain text data as it is");
        // Input that carries the encryption notifier markers is returned with them still in place;
        // nothing is stripped or decoded.
        return data;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEncrypted(String data) {
        // False for every input, even one wrapped in the notifier markers, so callers treat all
        // data as plain text.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void generateKeys(String part1GlobalSymKeyLoc, String part2GlobalSymKeyLoc, String masterKeyLoc) throws SecurityServiceException {
        LOGGER.info("Not generating any keys as encryption/decryption is NOT Enabled.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getGlobalSymmKey(String symmKeyFile1, String symmKeyFile2) throws SecurityServiceException {
        LOGGER.info("No GlobalSymmKey generated as encryption/decryption is NOT Enabled.");
        // Callers get null rather than an empty array, so they must check for it before reading
        // its length or using it as a key.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MasterKeySaltHolder getMasterKey(String masterKeyFile) throws SecurityServiceException {
        LOGGER.info("No MasterKey generated as encryption/decryption is NOT Enabled.");
        // A null holder is returned, so there is no wrapped key or salt to read.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getRawGlobalSymmKeyPart1(String globalSymmKeyPart1) throws SecurityServiceException {
        LOGGER.info("No GlobalSymmKey generated as encryption/decryption is NOT Enabled.");
        // Null, as with the combined key getter.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getRawGlobalSymmKeyPart2(String globalSymmKeyPart2) throws SecurityServiceException {
        LOGGER.info("No GlobalSymmKey generated as encryption/decryption is NOT Enabled.");
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateKeyInFileSystem(byte[] globalSymmKey1, byte[] globalSymmKey2, String globalMasterKey, String symmKey1File, String symmKey2File,
                                      String masterKeyFile) throws SecurityServiceException, IOException {
        // No file is written; existing key files at the given paths stay as they were.
        LOGGER.info("No Key Files generated as encryption/decryption is NOT Enabled.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isKeyFileExist(String fileLocation) {
        LOGGER.info("No Key Files generated as encryption/decryption is NOT Enabled.");
        // False for every path, even one that exists, so the adapter's key-existence checks report
        // false in this mode.
        return false;
    }

}
