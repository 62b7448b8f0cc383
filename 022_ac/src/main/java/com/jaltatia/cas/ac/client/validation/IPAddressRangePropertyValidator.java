package com.jaltatia.cas.ac.client.validation;

/**
 * Utility class for range validation (10.1.1.1-10.1.1.2).
 */
public final class IPAddressRangePropertyValidator
{
    private static final int MAX_OCTET = 256;

    private static final int IPV4_MAX_OCTET = 3;

    private IPAddressRangePropertyValidator()
    {

    }

    /**
     * @param ipAddressFrom ip range (from)
     * @param ipAddressTo   ip range (to)
     * @return true if {@code ipAddressFrom} is not greater than {@code ipAddressTo}.
     */
    public static boolean validate( String ipAddressFrom, String ipAddressTo )
    {
        // Compares addresses as numbers; both must be non-null.
        return ipAddressFrom != null && ipAddressTo != null && ipToInt( ipAddressFrom ) <= ipToInt( ipAddressTo );
    }

    private static Long ipToInt( String addr )
    {
        String[] addrArray = addr.split( "\\." );

        long num = 0;
        for( int i = 0; i < addrArray.length; i++ )
        {
            int power = IPV4_MAX_OCTET - i;

            num = (long)( num + ( ( Integer.parseInt( addrArray[i] ) % MAX_OCTET ) * Math.pow( MAX_OCTET, power ) ) );
        }
        return num;
    }
}
