package com.jaltatia.cas.security.impl;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.exception.SecurityServiceException;

import org.bouncycastle.crypto.InvalidWrappingException;
import org.bouncycastle.crypto.PlainInputProcessingException;
import org.bouncycastle.crypto.SymmetricSecretKey;
import org.bouncycastle.crypto.fips.FipsAES;
import org.bouncycastle.crypto.fips.FipsKeyUnwrapper;
import org.bouncycastle.crypto.fips.FipsKeyWrapper;

/**
 * Key Wrapping Unwrapping implementation to wrap Master Key using Global Symm Key.
 */
public class KeyWrapUnwrapHelper {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerManager.getLogger(KeyWrapUnwrapHelper.class.getName());

    /**
     * Wrapping MK using global symm.
     *
     * @param masterKeyBytes the master key bytes
     * @param symmKey the symmetric key
     * @return the byte[]
     * @throws SecurityServiceException the exception
     */
    public static byte[] wrapMKWithGlobalSymmKey(byte[] masterKeyBytes, byte[] symmKey) throws SecurityServiceException {

        // The key is tagged for AES key wrap (FipsAES.KW). Its length chooses the AES size and
        // must be 16, 24 or 32 bytes; the 32 bytes from two 16-byte parts give AES-256.
        SymmetricSecretKey aesKey = new SymmetricSecretKey(FipsAES.KW, symmKey);
        FipsAES.KeyWrapOperatorFactory wrapFact = new FipsAES.KeyWrapOperatorFactory();
        FipsKeyWrapper<FipsAES.WrapParameters> wrapper = wrapFact.createKeyWrapper(aesKey, FipsAES.KW);

        try {
            // Under AES key wrap, the output is 8 bytes longer than the input; for example, a
            // 16-byte master key wraps to 24 bytes.
            return wrapper.wrap(masterKeyBytes, 0, masterKeyBytes.length);
        } catch (PlainInputProcessingException e) {
            throw new SecurityServiceException("Error occurred while wrapping the master key", e);
        }
    }

    /**
     * Unwrap MK with global sym key.
     *
     * @param wrappedMasterKeyBytes the wrapped master key bytes
     * @param globalSymmetricKey the global symmetric key
     * @return the byte[]
     * @throws SecurityServiceException the exception
     */
    public static byte[] unwrapMKWithGlobalSymKey(byte[] wrappedMasterKeyBytes, byte[] globalSymmetricKey) throws SecurityServiceException {

        byte[] masterKeyBytes = null;
        FipsAES.KeyWrapOperatorFactory wrapFact = new FipsAES.KeyWrapOperatorFactory();
        SymmetricSecretKey aesKey = new SymmetricSecretKey(FipsAES.KW, globalSymmetricKey);
        FipsKeyUnwrapper<FipsAES.WrapParameters> unwrapper = wrapFact.createKeyUnwrapper(aesKey, FipsAES.KW);

        try {
            // A wrong key or altered input fails the integrity check. That failure arrives as
            // InvalidWrappingException and is rethrown. The result is 8 bytes shorter than the
            // input.
            masterKeyBytes = unwrapper.unwrap(wrappedMasterKeyBytes, 0, wrappedMasterKeyBytes.length);
        } catch (InvalidWrappingException e) {
            throw new SecurityServiceException("Error occured while unwrapping the master key", e);
        }
        return masterKeyBytes;
    }
}
