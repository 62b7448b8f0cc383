package com.jaltatia.cas.security.data;

/**
 * Security implementation class to hold all the required constants.
 */
public class SecurityServiceConstants {

    /** The Constant AES_ALGORITHM. */
    public static final String AES_ALGORITHM = "AES";

    /** The length of the seed and of the IV. */
    public static final int SEED_LENGTH = 16;

    /** The Constant AES_CIPHER_WITH_CBC_MODE. */
    public static final String AES_CIPHER_WITH_CBC_MODE = "AES/CBC/PKCS5Padding";

    /** The Constant AES_CIPHER_WITH_GCM_MODE. */
    public static final String AES_CIPHER_WITH_GCM_MODE = "AES/GCM/NoPadding";

    /** The Constant SHA1_ALGO. */
    public static final String SHA1_ALGO = "SHA-1";

    /** The Constant SHA256_ALGO. */
    public static final String SHA256_ALGO = "SHA-256";

    /** The Constant ENCRYPTION_NOTIFIER_PREPENDER. */
    public static final String ENCRYPTION_NOTIFIER_PREPENDER = "prPnd=enc101";

    /** The Constant ENCRYPTION_NOTIFIER_APPENDER. */
    public static final String ENCRYPTION_NOTIFIER_APPENDER = "apnd=enc101";

    /** The Constant FIPS ENCRYPTION_NOTIFIER_PREPENDER. */
    public static final String FIPS_ENCRYPTION_NOTIFIER_PREPENDER = "gcm_prPnd=enc101";

    /** The Constant FIPS ENCRYPTION_NOTIFIER_APPENDER. */
    public static final String FIPS_ENCRYPTION_NOTIFIER_APPENDER = "gcm_apnd=enc101";

    /** The Constant MIN_ENCRYPTED_DATA_LENGTH. */
    public static final int MIN_ENCRYPTED_DATA_LENGTH = ENCRYPTION_NOTIFIER_PREPENDER.length()
            + ENCRYPTION_NOTIFIER_APPENDER.length();

}
