/*
 * Encrypts and decrypts strings with AES under a key built from a wrapped master key file and a
 * two-part global symmetric key, and marks ciphertext with text markers so that plain and
 * encrypted values can be told apart. encrypt always writes the GCM format, while decrypt reads
 * the marker pair to choose between GCM and the CBC format. Both return null, empty or unmarked
 * input unchanged. Each call reloads the key files through KeyGeneratorHelper and unwraps the
 * master key with KeyWrapUnwrapHelper, so no key material is kept in fields. generateKeys writes
 * the global key before the master key, because master key generation is given the global key
 * locations; the other key methods pass straight through to the helpers.
 */
package com.jaltatia.cas.security.impl;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.data.MasterKeySaltHolder;
import com.jaltatia.cas.security.data.SecurityServiceConstants;
import com.jaltatia.cas.security.definition.SecurityService;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.util.SymmetricKeyGenerator;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * This class is the default implementation of {@link SecurityService} interface.
 *
 */
public class SecurityServiceImpl implements SecurityService {
    
    /**
     * Logger
     */
    private static final Logger LOGGER = LoggerManager.getLogger(SecurityServiceImpl.class.getName());
 
    /**
     * This API is used for encrypting data. This API uses
     * 1. AES GCM NoPadding
     * 2. The first 128 bits of the master key unwrapped with the global symmetric key
     * 3. The pre and append strings "gcm_prPnd=enc101" and "gcm_apnd=enc101"
     *
     * @param masterKeyLoc
     *      The file location for file where the master key is saved
     * @param data
     *      Data needs to be encrypted
     * @param part1GlobalSymKeyLoc
     *      The file location for file where the first part of global symmetric key is saved
     * @param part2GlobalSymKeyLoc
     *      The file location for file where the second part of global symmetric key is saved
     * @param uniqueKeyPrefix
     *      Text appended to the salt value to derive the IV.
     * @return
     *      The encrypted data, or the same data if it is null, empty or already encrypted
     * @throws SecurityServiceException
     *      If the encryption fails
     */
    public String encrypt(String masterKeyLoc, String data, String part1GlobalSymKeyLoc, String part2GlobalSymKeyLoc, String uniqueKeyPrefix) throws SecurityServiceException {
        
        String encryptedData = null;
        String uniqueKey = null;
        byte[] key= null;
        
        // Checking data for null or empty
        // If null or empty then same data is returned without encryption      
        if (!CommonUtils.isStringNullOrEmpty(data)) {
            // Checking data is already encrypted or not
            // If data already encrypted then same data is returned
            if (SecurityServiceConstants.MIN_ENCRYPTED_DATA_LENGTH <= data.length() && ((data.startsWith("prPnd=enc101") && data.endsWith("apnd=enc101")) || (data.startsWith("gcm_prPnd=enc101") && data.endsWith("gcm_apnd=enc101")))) {
                // Data at least MIN_ENCRYPTED_DATA_LENGTH long and wrapped in either marker pair
                // counts as already encrypted, so calling encrypt twice does not wrap it again.
                // Marked data shorter than that limit falls through and is encrypted.
                LOGGER.info("Data coming for encryption is already encrypted. Returning the same value back");
                encryptedData = data;
            } else {
                // Any failure here is caught below and rethrown as a SecurityServiceException that
                // keeps the cause. This covers reading the key files, unwrapping, a short key and
                // cipher setup.
                try {
                    // Get stored Master key from external Master key file
                    MasterKeySaltHolder keyHolder = KeyGeneratorHelper.getMasterKey(masterKeyLoc);
                    // Appending the prefix to Salt Value to make key unique
                    uniqueKey = keyHolder.getSaltValue() + uniqueKeyPrefix;
                                        
                    // The stored master key is Base64 text. It is decoded, then unwrapped with the
                    // global symmetric key rebuilt from its two part files, which gives the raw
                    // key bytes.
                    key = KeyWrapUnwrapHelper.unwrapMKWithGlobalSymKey(Base64.decodeBase64(keyHolder.getWrappedMasterKey()), KeyGeneratorHelper.getGlobalSymmKey(part1GlobalSymKeyLoc, part2GlobalSymKeyLoc));
                    /* AES only accepts 128, 192, or 256 BIT keys. So, giving only first 128 bits
                     */
                    byte[] keyv = new byte[128/8];
                    // Copies the first 16 bytes. An unwrapped key shorter than 16 bytes makes
                    // arraycopy throw, and that ends up as a SecurityServiceException.
                    System.arraycopy(key, 0, keyv, 0, keyv.length);
                    
                    // The IV comes from the salt plus uniqueKeyPrefix. decrypt derives it with the
                    // identical call, so decrypting needs the same prefix and key files that were
                    // used here.
                    byte[] idBytes = KeyGeneratorHelper.getIVFrom(uniqueKey, keyHolder.getSaltValue(), true);
                    SecretKeySpec skeySpec = new SecretKeySpec(keyv,"AES");
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    // 128 is the GCM authentication tag length in bits, so the ciphertext is 16
                    // bytes longer than the plaintext.
                    GCMParameterSpec gcmSpec = new GCMParameterSpec(128, idBytes);
                    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, gcmSpec);
                    // Example: "abc" is 3 bytes, the GCM output is 19 bytes, and Base64 turns that
                    // into 28 characters. With the 16-character prefix and 15-character suffix the
                    // result is 59 characters. The bytes use the platform default charset, as does
                    // the String rebuilt in decrypt, so both sides need the same default for text
                    // to round-trip.
                    encryptedData = new StringBuilder("gcm_prPnd=enc101").append(Base64.encodeBase64String(cipher.doFinal(data.getBytes()))).append("gcm_apnd=enc101").toString();
                    
                } catch (Exception e) {
                    LOGGER.logException(e, "Exception occurred while encrypting data");
                    // Logged before rethrowing, so the cause is recorded here even if the caller
                    // drops it.
                    throw new SecurityServiceException("Exception occurred while encrypting data", e);
                }
            }
        } else {
            LOGGER.info("Data coming for encryption is null or empty");
            // Null stays null and empty stays empty, and no key file is read on this path.
            encryptedData = data;
        }
        return encryptedData;
    }
    
    /**
     * This API is used for decrypting data. Data wrapped in "gcm_prPnd=enc101" and "gcm_apnd=enc101"
     * is decrypted with AES GCM NoPadding, data wrapped in "prPnd=enc101" and "apnd=enc101"
     * with AES CBC PKCS5Padding.
     *
     * @param masterKeyLoc
     *      The file location for file where the master key is saved
     * @param data
     *      Data needs to be decrypted
     * @param part1GlobalSymKeyLoc
     *      The file location for file where the first part of global symmetric key is saved
     * @param part2GlobalSymKeyLoc
     *      The file location for file where the second part of global symmetric key is saved
     * @param uniqueKeyPrefix
     *      Text appended to the salt value to derive the IV.
     * @return
     *      The decrypted data, or the same data if it is not encrypted
     * @throws SecurityServiceException
     *      If the decryption fails
     */
    public String decrypt(String masterKeyLoc, String data, String part1GlobalSymKeyLoc, String part2GlobalSymKeyLoc, String uniqueKeyPrefix) throws SecurityServiceException {
        
        String decryptedData = null; 
        Cipher cipher = null;
        byte[] key= null;
        String uniqueKey = null;
        SecretKeySpec skeySpec = null;
        
        // The whole method sits in one try, so key loading, Base64 decoding, cipher setup and the
        // GCM tag check all surface as SecurityServiceException.
        try {
            // Checking data for null or empty or less than minimum length of encryption
            // If null or empty then same data is returned without decryption
            if (!CommonUtils.isStringNullOrEmpty(data) && SecurityServiceConstants.MIN_ENCRYPTED_DATA_LENGTH <= data.length()) {
                // Checking data is already decrypted or not
                // If data already decrypted then same data is returned
                if (isEncrypted(data)) {
                    
                    // Get stored Master key from external Master key file
                    MasterKeySaltHolder keyHolder = KeyGeneratorHelper.getMasterKey(masterKeyLoc);
                    
                    // Appending the prefix to Salt Value to make key unique
                    uniqueKey = keyHolder.getSaltValue() + uniqueKeyPrefix;
                    
                    // Same key derivation as encrypt: decode the Base64 master key, unwrap it with
                    // the global key, keep the first 16 bytes and derive the IV from salt plus
                    // prefix.
                    byte[] decodedMasterKey=Base64.decodeBase64(keyHolder.getWrappedMasterKey());
                    key = KeyWrapUnwrapHelper.unwrapMKWithGlobalSymKey(decodedMasterKey, KeyGeneratorHelper.getGlobalSymmKey(part1GlobalSymKeyLoc, part2GlobalSymKeyLoc));
                    // AES uses only the first 128 bits of the key
                    byte[] keyv = new byte[128/8];
                    System.arraycopy(key, 0, keyv, 0, keyv.length);
                    
                    // The CBC branch uses this same IV through an IvParameterSpec, so both formats
                    // depend on the prefix matching the one used when encrypting.
                    byte[] idBytes = KeyGeneratorHelper.getIVFrom(uniqueKey, keyHolder.getSaltValue(), true);
                    skeySpec = new SecretKeySpec(keyv, "AES");
                    
                    // Pre and append strings are removed before decoding; the format decides the cipher mode
                    if (data.startsWith("prPnd=enc101") && data.endsWith("apnd=enc101")) {
                        // Only data that starts with the unprefixed 12-character marker takes this
                        // CBC branch. Anything else isEncrypted accepted carries the GCM markers
                        // and goes to the else branch.
                        data = data.substring("prPnd=enc101".length());
                        data = data.substring(0, data.length() - "apnd=enc101".length() - 1);
                        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(idBytes));
                    } else {
                        // Strips the 16-character prefix here and the 15-character suffix on the
                        // next line, which leaves only the Base64 text that encrypt produced.
                        data = data.substring("gcm_prPnd=enc101".length());
                        data = data.substring(0, data.length() - "gcm_apnd=enc101".length());
                        // A new cipher instance is made per call. GCM checks the 128-bit tag in
                        // doFinal, so altered ciphertext, a wrong key or a wrong IV fails there
                        // instead of returning garbage.
                        cipher = Cipher.getInstance("AES/GCM/NoPadding");    
                        GCMParameterSpec gcmSpec = new GCMParameterSpec(128, idBytes);
                        cipher.init(Cipher.DECRYPT_MODE, skeySpec, gcmSpec);
                    }                     
                    // The Base64 text is decoded back to bytes before doFinal, and the plaintext
                    // bytes become a String in the platform default charset.
                    decryptedData = new String(cipher.doFinal(Base64.decodeBase64(data)));
                    
                } else {
                    // Data that is long enough but carries no markers is taken to be plain text
                    // and returned as is.
                    decryptedData = data;
                    LOGGER.info("Data coming for decryption is already in decrypted format");
                }
            } else {
                // Covers null, empty, and data shorter than MIN_ENCRYPTED_DATA_LENGTH. Marked data
                // below that length therefore comes back unchanged with its markers still on.
                LOGGER.info("No data present for decryption or Not sufficient decryption length present");
                decryptedData = data;
            }
        } catch (Exception e) {
            LOGGER.logException(e, "Exception occurred while decrypting data");
            throw new SecurityServiceException("Exception occurred while decrypting data", e);
        }
        return decryptedData;
    }
    
    /**
     * This API is used for to determine whether the string is encrypted or not
     * This API is used by decrypt
     *  @param data
     *      {@link String}
     * @return 
     *      {@link boolean}
     */
    public boolean isEncrypted(String data){
        // Delegates to the static check so that instance callers, static callers and
        // TestSecurityServiceImpl share one marker rule.
        return isEncryptedStatic(data);
    }
    
    /**
     * This is a static version for the <code>isEncrypted</code> method in order to be used easy in static context.
     * @param data
     *      {@link String}
     * @return 
     *      {@link boolean}
     */
    public static boolean isEncryptedStatic(String data) {
        // Null counts as not encrypted, so callers need no null check of their own.
        if (data == null) {
            return false;
        } else {
            // Only the markers are checked, not the length or the Base64 content. For example,
            // "prPnd=enc101xapnd=enc101" counts as encrypted.
            return ((data.startsWith("prPnd=enc101") && data.endsWith("apnd=enc101")) || (data.startsWith("gcm_prPnd=enc101") && data.endsWith("gcm_apnd=enc101")));
        }
    }

    /**
     * API is used for generate keys.
     * 1. Global symmetric Key
     * 2. Master key
     * @param part1GlobalSymKeyLoc
     *      The location for file where first part of global symmetric key has to be saved
     * @param part2GlobalSymKeyLoc
     *      The location for file where second part of global symmetric key has to be saved
     * @param masterKeyLoc
     *      The location for file where the generated master key has to be saved
     * @throws SecurityServiceException
     *      If the keys cannot be generated
     */
    public void generateKeys(String part1GlobalSymKeyLoc, String part2GlobalSymKeyLoc, String masterKeyLoc) throws SecurityServiceException {
        // Generating Global Symmetric Key
        SymmetricKeyGenerator.generateGlobalSymKey(part1GlobalSymKeyLoc, part2GlobalSymKeyLoc);
        // Generating Master Key
        SymmetricKeyGenerator.generateMasterKey(part1GlobalSymKeyLoc, part2GlobalSymKeyLoc, masterKeyLoc);
    }
    
    /**
     * API is used for getting global symmetric key.
     * @param symmKeyFile1
     *      The location for file from where first part of global symmetric key has to be retrieved
     * @param symmKeyFile2
     *      The location for file from where second part of global symmetric key has to be retrieved
     * @return 
     *      {@link byte[]}
     * @throws SecurityServiceException
     *      If the key cannot be read
     */
    public byte[] getGlobalSymmKey(String symmKeyFile1, String symmKeyFile2) throws SecurityServiceException {
        // Combines the two part files into one key, the same key that encrypt and decrypt use to
        // unwrap the master key.
        return KeyGeneratorHelper.getGlobalSymmKey(symmKeyFile1, symmKeyFile2);
    }
    
    /**
     * API is used for getting master key.
     * @param masterKeyFile
     *      The location for file from where master key file is received
     * @return
     *      {@link MasterKeySaltHolder}
     * @throws SecurityServiceException
     *      If the key cannot be read
     */
    public MasterKeySaltHolder getMasterKey(String masterKeyFile) throws SecurityServiceException {
        // Returns the holder with the salt and the Base64 wrapped master key that encrypt and
        // decrypt read on every call.
        return KeyGeneratorHelper.getMasterKey(masterKeyFile);
    }
    
    /**
     * 
     * Returns the raw bytes of the first part of the global symmetric key.
     *
     * @return {@link byte[]}
     * @throws SecurityServiceException If the key cannot be read
     */
    public byte[] getRawGlobalSymmKeyPart1(String symmKeyFile1) throws SecurityServiceException {
        // Reads one part file on its own without combining it with the other, unlike
        // getGlobalSymmKey.
        return KeyGeneratorHelper.getRawGlobalSymmKey(symmKeyFile1);
    }
    /**
     * Returns the raw bytes of the second part of the global symmetric key.
     * @return {@link byte[]}
     * @throws SecurityServiceException If the key cannot be read
     */
    public byte[] getRawGlobalSymmKeyPart2(String symmKeyFile2) throws SecurityServiceException {
        // Uses the same helper as part 1; only the file differs.
        return KeyGeneratorHelper.getRawGlobalSymmKey(symmKeyFile2);
    }
    
    /**
     * API for updating key files.
     * @param globalSymmKey1
     *      The first part of global symmetric key byte array which is to write to file for saving
     * @param globalSymmKey2
     *      The second part of global symmetric key byte array which is to write to file for saving
     * @param globalMasterKey
     *      The master key value which is to write to file for saving
     * @param symmKey1File
     *      The location for file where first part of global symmetric key to be saved
     * @param symmKey2File
     *      The location for file where second part of global symmetric key to be saved
     * @param masterKeyFile
     *      The location for file in which the master key is to be saved
     * @throws SecurityServiceException
     *      If the keys cannot be written
     */
    public void updateKeyInFileSystem(byte[] globalSymmKey1, byte[] globalSymmKey2, String globalMasterKey, 
            String symmKey1File, String symmKey2File, String masterKeyFile) throws SecurityServiceException, IOException {
            // The two global key parts are written first and the master key last. There is no
            // rollback, so a failure partway through leaves the earlier files already written.
            KeyGeneratorHelper.writeGlobalSymmKeyToFile(globalSymmKey1, symmKey1File);
            KeyGeneratorHelper.writeGlobalSymmKeyToFile(globalSymmKey2, symmKey2File);
            // The master key string becomes bytes in the platform default charset and the helper
            // packs them into a MasterKeySaltHolder before writing. A null globalMasterKey throws
            // NullPointerException here.
            KeyGeneratorHelper.writeMasterKey(masterKeyFile, KeyGeneratorHelper.getMasterKeyHolder(globalMasterKey.getBytes()));
    }

    /**
     * This API checks if a file is present at a path that is specified
     * 
     * @param fileLocation 
     *      File location as {@link String}
     * @return
     *      As a {@link boolean}
     *          true:If File exists at the location
     *          false:If no file exists
     */
    public boolean isKeyFileExist(String fileLocation) {
        // Passes straight through to the helper.
        return KeyGeneratorHelper.isKeyFileExist(fileLocation);
    }
}
