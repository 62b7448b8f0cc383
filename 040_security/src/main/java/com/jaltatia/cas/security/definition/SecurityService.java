package com.jaltatia.cas.security.definition;

import com.jaltatia.cas.security.data.MasterKeySaltHolder;
import com.jaltatia.cas.security.exception.SecurityServiceException;

import java.io.IOException;

/**
 * Interface to provide all the necessary operation required for the Security services.
 */
public interface SecurityService {

    /**
     * API to get the plain text and returns the cipher text.
     * @param pathToMasterKey the path to master key
     * @param data the data
     * @param part1GlobalSymKeyLoc the part 1 global sym key loc
     * @param part2GlobalSymKeyLoc the part 2 global sym key loc
     * @param uniqueKeyPrefix the unique key prefix
     * @return The Cipher Text
     * @throws SecurityServiceException the security service exception
     */
    String encrypt(String pathToMasterKey, String data, String part1GlobalSymKeyLoc, String part2GlobalSymKeyLoc, String uniqueKeyPrefix) throws SecurityServiceException;

    /**
     * Inspect the Given dataString to check whether its encrypted or not.
     * @param dataString the data string
     * @return true, if successful
     */
    boolean isEncrypted(String dataString);

    /**
     * API to get the cipher Text and returns the plain text.
     * @param pathToMasterKey the path to master key
     * @param encryptedData the encrypted data
     * @param part1GlobalSymKeyLoc the part 1 global sym key loc
     * @param part2GlobalSymKeyLoc the part 2 global sym key loc
     * @param uniqueKeyPrefix the unique key prefix
     * @return The Plain Text
     * @throws SecurityServiceException the security service exception
     */
    String decrypt(String pathToMasterKey, String encryptedData, String part1GlobalSymKeyLoc, String part2GlobalSymKeyLoc, String uniqueKeyPrefix) throws SecurityServiceException;

    /**
     * Generate new set of keys and store it in the corresponding files. 
     * @param part1GlobalSymKeyLoc the part 1 global sym key loc
     * @param part2GlobalSymKeyLoc the part 2 global sym key loc
     * @param masterKeyLoc the master key loc
     * @throws SecurityServiceException the security service exception
     */
    void generateKeys(String part1GlobalSymKeyLoc, String part2GlobalSymKeyLoc, String masterKeyLoc) throws SecurityServiceException;

    /**
     * Gets the global symm key.
     * @param part1GlobalSymKeyLoc the part 1 global sym key loc
     * @param part2GlobalSymKeyLoc the part 2 global sym key loc
     * @return the global symm key
     * @throws SecurityServiceException the security service exception
     */
    byte[] getGlobalSymmKey(String part1GlobalSymKeyLoc, String part2GlobalSymKeyLoc) throws SecurityServiceException;

    /**
     * Gets the master key.
     * @param masterKeyLoc the master key loc
     * @return the master key
     * @throws SecurityServiceException the security service exception
     */
    MasterKeySaltHolder getMasterKey(String masterKeyLoc) throws SecurityServiceException;

    /**
     * Gets the raw Global Symmetric Key Part 1.
     *
     * @param part1GlobalSymKeyLoc the path to global symmetric key part 1
     * @return the raw global symm key
     * @throws SecurityServiceException the security service exception
     */
    byte[] getRawGlobalSymmKeyPart1(String part1GlobalSymKeyLoc) throws SecurityServiceException;

    /**
     * Gets the raw Global Symmetric Key Part 2.
     *
     * @param part2GlobalSymKeyLoc the path to global symmetric key part 2
     * @return the raw global symm key
     * @throws SecurityServiceException the security service exception
     */
    byte[] getRawGlobalSymmKeyPart2(String part2GlobalSymKeyLoc) throws SecurityServiceException;

    /**
     * Update key in file system. 
     * @param globalSymmKey1 the global symm key 1
     * @param globalSymmKey2 the global symm key 2
     * @param globalMasterKey the global master key
     * @param symmKey1File the symm key 1 file
     * @param symmKey2File the symm key 2 file
     * @param masterKeyFile the master key file
     * @throws SecurityServiceException the security service exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    void updateKeyInFileSystem(byte[] globalSymmKey1, byte[] globalSymmKey2, String globalMasterKey, String symmKey1File, String symmKey2File, String masterKeyFile) throws SecurityServiceException, IOException;
    
    /**
     * Is Key file exist.
     *
     * @param fileLocation the path to the file
     * @return true, if is key file exist
     */
    boolean isKeyFileExist(String fileLocation);
}
