/*
 * Replaces the real service in test mode. encrypt wraps text in the CBC-style markers without any
 * cipher, decrypt strips them again, and every key method only logs and does nothing or returns
 * null or false. Marker detection is shared with SecurityServiceImpl through its static check, so
 * wrapped test values look encrypted to both classes and to decrypt in either mode.
 */
package com.jaltatia.cas.security.impl;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.data.MasterKeySaltHolder;
import com.jaltatia.cas.security.exception.SecurityServiceException;

import java.io.IOException;

/**
 * TestSecurityServiceImpl
 * 
 * 
 */
public class TestSecurityServiceImpl extends NonSecurityServiceImpl {
    
    /**
     * Logger
     */
    private static final Logger LOGGER = LoggerManager.getLogger(TestSecurityServiceImpl.class.getName());
    
    
    
    /**
     * Test mode encryption: the data is only wrapped in the pre and append strings.
     * 
     * @param uniqueKeyPrefix
     *      Not used in test mode.
     * @return
     *      The wrapped data
     */
    public String encrypt(String masterKeyLoc, String data, String part1GlobalSymKeyLoc, String part2GlobalSymKeyLoc, String uniqueKeyPrefix) throws SecurityServiceException {
        LOGGER.fine("Encryption is in TEST");
        // No input is checked. Null data becomes "prPnd=enc101nullapnd=enc101", and data that is
        // already wrapped gets a second pair of markers.
        return "prPnd=enc101"+data+"apnd=enc101";
    }
    
    /**
     * Test mode decryption: the pre and append strings are removed from encrypted data.
     * 
     * @param uniqueKeyPrefix
     *      Not used in test mode.
     * @return 
     *      decrypted data
     */
    public String decrypt(String masterKeyLoc, String data, String part1GlobalSymKeyLoc, String part2GlobalSymKeyLoc, String uniqueKeyPrefix) throws SecurityServiceException {
        LOGGER.fine("Decryption is in TEST");
        // Null or unmarked data is returned unchanged.
        if(isEncrypted(data)){
            // replaceFirst takes regular expressions, but these markers have no special
            // characters, so they match literally. The first "prPnd=enc101" is the leading marker,
            // then the first remaining "apnd=enc101" is removed; for example,
            // "prPnd=enc101abcapnd=enc101" gives "abc".
            return data.replaceFirst("prPnd=enc101", "").replaceFirst("apnd=enc101", "");
        }else{
            return data;
        }
    }

    /**
     * This API is used for to determine whether the string is encrypted or not
     * This API is used by decrypt
     * @param data
     * @return 
     */
    public boolean isEncrypted(String data){
        return SecurityServiceImpl.isEncryptedStatic(data);
    }

    /**
     * No keys are generated in test mode.
     * @param part1GlobalSymKeyLoc
     * @param part2GlobalSymKeyLoc
     * @param masterKeyLoc
     * 
     */
    public void generateKeys(String part1GlobalSymKeyLoc, String part2GlobalSymKeyLoc, String masterKeyLoc) throws SecurityServiceException {
        LOGGER.info("Not generating any keys as this is TEST mode.");
    }
    
    /**
     * No global symmetric key is available in test mode.
     * @return null
     * @param symmKeyFile1
     * @param symmKeyFile2
     * 
     */
    public byte[] getGlobalSymmKey(String symmKeyFile1, String symmKeyFile2) throws SecurityServiceException {
        LOGGER.info("No GlobalSymmKey generated as encryption/decryption is in TEST mode.");
        // In test mode, callers asking for keys get null and must handle it.
        return null;
    }
    
    /**
     * No master key is available in test mode.
     * @return null
     * @param masterKeyFile
     */
    public MasterKeySaltHolder getMasterKey(String masterKeyFile) throws SecurityServiceException {
        LOGGER.info("No MasterKey generated as encryption/decryption is in TEST mode.");
        return null;
    }
    /**
     * Like the other key getters here, both raw part getters only log and return null.
     */
    @Override
    public byte[] getRawGlobalSymmKeyPart1(String globalSymmKeyPart1) throws SecurityServiceException {
        LOGGER.info("No GlobalSymmKey generated as encryption/decryption is in TEST mode.");
        return null;
    }

    @Override
    public byte[] getRawGlobalSymmKeyPart2(String globalSymmKeyPart2) throws SecurityServiceException {
        LOGGER.info("No GlobalSymmKey generated as encryption/decryption is in TEST mode.");
        return null;
    }


    /**
     * Writes nothing, and all key arguments are ignored.
     */
    @Override
    public void updateKeyInFileSystem(byte[] globalSymmKey1, byte[] globalSymmKey2, String globalMasterKey, String symmKey1File, String symmKey2File, String masterKeyFile) throws SecurityServiceException, IOException {
        LOGGER.info("No Key Files generated as encryption/decryption is in TEST mode.");
    }

    /**
     * No key files exist in test mode.
     * 
     * @param fileLocation 
     *      File location as {@link String}
     * @return
     *      Always false
     */
    public boolean isKeyFileExist(String fileLocation) {
        LOGGER.info("No Key Files generated as encryption/decryption is in TEST mode.");
        // Always false, so code that looks for key files sees none in test mode.
        return false;
    }
    
}
