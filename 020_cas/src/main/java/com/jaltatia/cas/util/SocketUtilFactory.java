/*
 * Builds SocketUtil instances by reflectively creating the configured provider class, which is
 * SocketUtilImpl by default. The provider is static, so setProvider changes what every later
 * getSocketUtil call returns, across all callers.
 */
package com.jaltatia.cas.util;

/**
 * Description: Factory class used to get gateway to get the socket instance
 */
public class SocketUtilFactory {

    private static Class<?> provider = com.jaltatia.cas.util.SocketUtilImpl.class;

    public static String DEFAULT_SERVICE_NAME = "passwd";

    public static SocketUtil getSocketUtil() {
        try {
            // The provider needs an accessible no-argument constructor and must implement
            // SocketUtil; otherwise the result is a wrapped RuntimeException or a
            // ClassCastException.
            return (SocketUtil) provider.newInstance();
        } catch (InstantiationException e) {
            System.out.println(e.getMessage() + e.getMessage());
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            System.out.println(e.getMessage() + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public static java.lang.Class<?> getProvider() {
        System.out.println("getProvider - provider is: [" + provider.getName() + "]");
        return provider;
    }

    /**
     * No type check happens here; a class that does not implement SocketUtil fails only when
     * getSocketUtil is next called.
     */
    public static void setProvider(java.lang.Class<?> provider) {
        System.out.println("setting Pam provider to: [" + provider.getName() + "]");
        SocketUtilFactory.provider = provider;
    }
}
