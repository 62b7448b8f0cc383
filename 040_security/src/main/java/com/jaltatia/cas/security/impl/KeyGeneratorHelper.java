package com.jaltatia.cas.security.impl;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.json.PojoMapper;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.data.MasterKeySaltHolder;
import com.jaltatia.cas.security.data.SecurityServiceConstants;
import com.jaltatia.cas.security.exception.SecurityServiceException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Base64;

/**
 * Security implementation class to support all key generation needs.
 */
public class KeyGeneratorHelper {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerManager.getLogger(KeyGeneratorHelper.class.getName());
    
    /** The random. */
    SecureRandom random;

    /**
     * Gets the secure random.
     *
     * @return the secure random
     */
    private synchronized SecureRandom getSecureRandom() {
        // Creates one SecureRandom per helper instance on first use. The method is synchronized so
        // that concurrent first calls on the same instance share a single generator.
        if (random == null) {
            random = new SecureRandom();
        }
        return random;
    }

    /**
     * Generate random bytes.
     *
     * @param byteCount the byte count
     * @return the byte[]
     */
    public byte[] generateRandomBytes(int byteCount) {
        SecureRandom random = getSecureRandom();
        // A negative byteCount makes this line throw NegativeArraySizeException; zero returns an
        // empty array.
        byte[] bytes = new byte[byteCount];
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * Generating 128 bit symmetric key using AES algorithm.
     *
     * @return the byte[]
     * @throws SecurityServiceException the exception
     */
    public static byte[] generateSymKey() throws SecurityServiceException {
        KeyGenerator keyGen = null;
        try {
            keyGen = KeyGenerator.getInstance(SecurityServiceConstants.AES_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            throw new SecurityServiceException("Exception occured while generating the Key", e);
        }
        // A 128-bit key, so getEncoded returns 16 bytes.
        keyGen.init(128);
        SecretKey aesKey = keyGen.generateKey();
        return aesKey.getEncoded();
    }

    /**
     * Get the Global Symmetric key form file locations.
     *
     * @param part1GlobalSymKeyLoc the part 1 global sym key loc
     * @param part2GlobalSymKeyLoc the part 2 global sym key loc
     * @return the global sym key as byte array
     * @throws SecurityServiceException the exception
     */
    public static byte[] getGlobalSymmKey(String part1GlobalSymKeyLoc, String part2GlobalSymKeyLoc) throws SecurityServiceException {
        byte[] globalSymmKey = null;
        Path pathToSymmKeyPart1 = Paths.get(part1GlobalSymKeyLoc);
        Path pathToSymmKeyPart2 = Paths.get(part2GlobalSymKeyLoc);
        // Part 1 is read first and part 2 second; swapping the paths gives a different key. Two
        // 16-byte files give a 32-byte key. There is no size check, so empty files give an empty
        // key. A failed read of either file raises SecurityServiceException.
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            outputStream.write(Files.readAllBytes(pathToSymmKeyPart1));
            outputStream.write(Files.readAllBytes(pathToSymmKeyPart2));
            globalSymmKey = outputStream.toByteArray();
        } catch (IOException e) {
            throw new SecurityServiceException("Error occured while reading the global symmetric key", e);

        }
        return globalSymmKey;
    }

    /**
     * Gets the IV from password hash generation.
     *
     * @param nonce the nonce
     * @param salt the salt
     * @param fipsapproved the fipsapproved
     * @return the IV
     * @throws SecurityServiceException the exception
     */
    public static byte[] getIVFrom(final String nonce, final String salt, boolean fipsapproved) throws SecurityServiceException {
        byte[] iv = new byte[SecurityServiceConstants.SEED_LENGTH];
        // One digest round is taken and its first 16 bytes are copied. The digest must be at least
        // 16 bytes long, or arraycopy throws. With SHA-256 (32 bytes), the last 16 bytes are
        // dropped. nonce.getBytes uses the platform default charset.
        final byte[] tmp = generateKey(nonce.getBytes(), 1, salt, fipsapproved);
        System.arraycopy(tmp, 0, iv, 0, iv.length);
        return iv;
    }

    /**
     * Generating key by hashing the seed with the salt.
     *
     * @param seed the seed
     * @param iteration the iteration
     * @param salt the salt
     * @param fipsapproved the fipsapproved
     * @return the byte[]
     * @throws SecurityServiceException the exception
     */
    public static byte[] generateKey(final byte[] seed, final int iteration, final String salt, boolean fipsapproved) throws SecurityServiceException {
        // Nulls are reported as SecurityServiceException rather than surfacing later as
        // NullPointerException.
        if (seed == null) {
            throw new SecurityServiceException("seed cannot be null");
        }
        if (salt == null) {
            throw new SecurityServiceException("salt cannot be null");
        }
        // If iteration is zero or negative, the loop never runs and the seed array itself is
        // returned.
        byte[] key = seed;
        try {
            MessageDigest digest;
            if (fipsapproved) {
                digest = MessageDigest.getInstance(SecurityServiceConstants.SHA256_ALGO);
            } else {
                digest = MessageDigest.getInstance(SecurityServiceConstants.SHA1_ALGO);
            }
            // Each round computes key = H(salt bytes || previous key). digest() resets the digest,
            // so every round starts fresh.
            for (int i = 0; i < iteration; i++) {
                // Uses the platform default charset, so a non-ASCII salt can hash differently
                // under another charset.
                digest.update(salt.getBytes());
                key = digest.digest(key);
            }

        } catch (NoSuchAlgorithmException e) {
            throw new SecurityServiceException("No Such Algorithm", e);
        }
        return key;
    }

    /**
     * Read the Master Key file from File System and create the Model.
     *
     * @param masterKeyPath the master key path
     * @return the master key
     * @throws SecurityServiceException the exception
     */
    public static MasterKeySaltHolder getMasterKey(String masterKeyPath) throws SecurityServiceException {
        try {
            // The file content is Base64 of JSON; see getMasterKeyHolder.
            byte[] masterKeyBytes = Files.readAllBytes(Paths.get(masterKeyPath));
            return getMasterKeyHolder(masterKeyBytes);
        } catch (IOException e) {
            // The IOException is only logged; the thrown exception carries the message alone, with
            // no cause.
            LOGGER.error("Error while reading master key file. Either the file is not present or file is inaccessible or no contents in the file", e);
            throw new SecurityServiceException("Error while reading master key file. Either the file is not present or file is inaccessible "
                                               + "or no contents in the file");
        }
    }

    /**
     * Gets the master key holder.
     *
     * @param masterKeyBytes the master key bytes
     * @return the master key holder
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static MasterKeySaltHolder getMasterKeyHolder(byte[] masterKeyBytes) throws IOException {
        // Inverse of getKeyHolderEncodedJson: decode Base64, then parse the JSON. The decoded
        // bytes become a string using the default charset.
        String masterKeyData = new String(Base64.decodeBase64(masterKeyBytes));
        return PojoMapper.fromJson(masterKeyData, MasterKeySaltHolder.class);
    }

    /**
     * Get Master key holder object as Encoded JSON.
     *
     * @param keyHolder the key holder
     * @return the key holder encoded json
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static String getKeyHolderEncodedJson(MasterKeySaltHolder keyHolder) throws IOException {
        // Produces the format that getMasterKeyHolder reads back. encodeBase64String does not
        // chunk, so the result is a single line.
        String masterKeyJson = PojoMapper.toJson(keyHolder, false);
        masterKeyJson = Base64.encodeBase64String(masterKeyJson.getBytes());
        return masterKeyJson;
    }

    /**
     * Gets the Global symmetric key array.
     *
     * @param globalSymKeyLoc the global sym key loc
     * @return the raw global symm key
     * @throws SecurityServiceException the security service exception
     */
    public static byte[] getRawGlobalSymmKey(String globalSymKeyLoc) throws SecurityServiceException {
        byte[] globalSymmKey = null;
        Path pathToSymmKey = Paths.get(globalSymKeyLoc);
        // Reads a single part, unlike getGlobalSymmKey, which concatenates both.
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            outputStream.write(Files.readAllBytes(pathToSymmKey));
            globalSymmKey = outputStream.toByteArray();
        } catch (IOException e) {
            throw new SecurityServiceException("Error occured while reading the global symmetric key", e);

        }
        return globalSymmKey;
    }

    /**
     * Write master key.
     *
     * @param masterKeyLoc the master key loc
     * @param keyHolder the key holder
     * @throws SecurityServiceException the security service exception
     */
    public static void writeMasterKey(String masterKeyLoc, MasterKeySaltHolder keyHolder) throws SecurityServiceException {
        FileWriter fileWriter = null;
        try {
            String masterKeyJson = getKeyHolderEncodedJson(keyHolder);
            File file = new File(masterKeyLoc);
            // FileWriter replaces any existing file content. The writer is closed in finally even
            // when the write fails, and write failures are reported under the same message.
            fileWriter = new FileWriter(file);
            fileWriter.write(masterKeyJson);
            fileWriter.flush();
        } catch (IOException e) {
            throw new SecurityServiceException("Exception occurred while converting to json for master key", e);
        } finally {
            CommonUtils.closeSafely(fileWriter);
        }

    }

    /**
     * Write global symm key to file.
     *
     * @param symmKeyPart the symm key part
     * @param fileLoc the file loc
     * @throws SecurityServiceException the security service exception
     */
    public static void writeGlobalSymmKeyToFile(byte[] symmKeyPart, String fileLoc) throws SecurityServiceException {
        // Overwrites the file with the raw bytes, not Base64; getGlobalSymmKey reads them back
        // unchanged.
        try (FileOutputStream outputStream = new FileOutputStream(fileLoc)) {
            outputStream.write(symmKeyPart);
        } catch (IOException e) {
            throw new SecurityServiceException("Exception occurred while writing to file: " + fileLoc + ".", e);
        }
    }

    /**
     * Is Key file exist.
     *
     * @param pathToFile the path to file
     * @return true, if is key file exist
     */
    public static boolean isKeyFileExist(String pathToFile) {
        // With NOFOLLOW_LINKS, a symbolic link counts as existing even when its target is missing.
        return Files.exists(Paths.get(pathToFile), LinkOption.NOFOLLOW_LINKS);
    }
}
