/*
 * Creates file-stored key material: a 16-byte symmetric key split across two files, and a master
 * key wrapped by that symmetric key. generateGlobalSymKey derives the symmetric key with PBKDF2
 * from fresh random bytes. generateMasterKey reads it back from the same two locations, wraps a
 * new key with it, and writes the Base64 wrapped key plus a salt value.
 */
package com.jaltatia.cas.security.util;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.data.MasterKeySaltHolder;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.KeyGeneratorHelper;
import com.jaltatia.cas.security.impl.KeyWrapUnwrapHelper;

import java.util.Arrays;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.crypto.PasswordBasedDeriver;
import org.bouncycastle.crypto.fips.FipsPBKD;
import org.bouncycastle.crypto.fips.FipsSHS;

public class SymmetricKeyGenerator {
    private static final Logger LOGGER = LoggerManager.getLogger(SymmetricKeyGenerator.class.getName());

    public static void generateGlobalSymKey(String part1GlobalSymKeyLoc, String part2GlobalSymKeyLoc) throws SecurityServiceException {

        KeyGeneratorHelper keyGeneratorHelper = new KeyGeneratorHelper();
        //generate symmetric key
        String salt = "SALT_PLACEHOLDER";
        // These 16 random bytes serve as the PBKDF2 password, and their length also fixes the
        // derived key length.
        byte[] randomBytes = keyGeneratorHelper.generateRandomBytes(16);
        if (randomBytes == null) {
            throw new IllegalArgumentException("Unable to generate Random Bytes... ");
        }

        byte[] symmetricKey;
        // Runs 16 iterations of HMAC-SHA256 with a fixed salt, which salt.getBytes() encodes in
        // the platform default charset.
        symmetricKey = generateSymmKeyUsingFIPSPBKDF2(randomBytes, 16, salt.getBytes());

        if (symmetricKey == null)
            throw new IllegalArgumentException("Unable to generate SymmetricKey... ");

        // The 16-byte key is split at byte 8: part one holds bytes 0 to 7 and part two holds bytes
        // 8 to 15, so both files are needed to rebuild it.
        byte[] part1OfSymmKey = Arrays.copyOfRange(symmetricKey, 0, 8);
        byte[] part2OfSymmKey = Arrays.copyOfRange(symmetricKey, 8, 16);
        KeyGeneratorHelper.writeGlobalSymmKeyToFile(part1OfSymmKey, part1GlobalSymKeyLoc);
        KeyGeneratorHelper.writeGlobalSymmKeyToFile(part2OfSymmKey, part2GlobalSymKeyLoc);
    }

    private static byte[] generateSymmKeyUsingFIPSPBKDF2(byte[] password, int iterationCount, byte[] salt) {

        PasswordBasedDeriver<FipsPBKD.Parameters> deriver = new FipsPBKD.DeriverFactory()
                .createDeriver(FipsPBKD.PBKDF2
                        .using(FipsSHS.Algorithm.SHA256_HMAC, password)
                        .withIterationCount(iterationCount)
                        .withSalt(salt)
                );

        // Output length equals the password length, which is 16 bytes (a 128-bit key) for the call
        // above.
        return deriver.deriveKey(PasswordBasedDeriver.KeyType.CIPHER, password.length);
    }

    public static void generateMasterKey(String part1GlobalSymKeyLoc,String part2GlobalSymKeyLoc, String masterKeyLoc) throws SecurityServiceException{
        MasterKeySaltHolder keyHolder = new MasterKeySaltHolder();
        byte[] globalSymmKey = KeyGeneratorHelper.getGlobalSymmKey(part1GlobalSymKeyLoc, part2GlobalSymKeyLoc);
        byte[] masterKeyBytes = KeyGeneratorHelper.generateSymKey();
        // Only the wrapped form reaches the holder; the raw masterKeyBytes are not stored.
        byte[] wrappedMKeyyBytes = KeyWrapUnwrapHelper.wrapMKWithGlobalSymmKey(masterKeyBytes, globalSymmKey);
        if(wrappedMKeyyBytes == null)
            throw new SecurityServiceException("Error occured while generating wrapped master key");
        
        keyHolder.setWrappedMasterKey(Base64.encodeBase64String(wrappedMKeyyBytes));
        
        //generate salt
        Date d = new Date();
        // The salt is the current time as formatted by Date.toString, with one-second resolution
        // in the default time zone.
        keyHolder.setSaltValue(d.toString());
        KeyGeneratorHelper.writeMasterKey(masterKeyLoc, keyHolder);
    }
}
