/*
 * Singleton that gives the CRL folder and checks file names. It holds no state, so every call
 * reads the system property and the file system afresh.
 */
package com.jaltatia.asm.trustmgmt;

import java.io.File;
import java.util.Locale;

/**
 * Where the certificate revocation lists of the node are kept: the folder named by the system
 * property com.jaltatia.asm.trustmgmt.crlFolder (default /opt/Jaltatia/config/crl), holding
 * files ending in .crl, .pem or .der.
 */
public final class RevocationInfoUtilities
{
    public static final String SYSTEM_PARAM_CRL_FOLDER = "com.jaltatia.asm.trustmgmt.crlFolder";
    private static final RevocationInfoUtilities INSTANCE = new RevocationInfoUtilities();

    private RevocationInfoUtilities()
    {
    }

    public static RevocationInfoUtilities getInstance()
    {
        return INSTANCE;
    }

    public String getCrlFolder()
    {
        // Read on each call, so a changed property takes effect without a restart.
        return System.getProperty(SYSTEM_PARAM_CRL_FOLDER, "/opt/Jaltatia/config/crl");
    }

    /** True for a readable file with a CRL file extension. */
    public boolean isValidCrlFilename(String filename)
    {
        if (filename == null)
        {
            return false;
        }
        String name = filename.toLowerCase(Locale.ROOT);
        // The extension check ignores case (a.CRL passes), but readability is checked on the name
        // as given, resolved against the working directory when it is not absolute.
        return (name.endsWith(".crl") || name.endsWith(".pem") || name.endsWith(".der")) && new File(filename).canRead();
    }
}
