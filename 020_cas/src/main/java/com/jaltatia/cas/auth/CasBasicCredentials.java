/*
 * Parses an HTTP Basic authorisation header held in a Tomcat ByteChunk into a username and an
 * optional password. The constructor checks the scheme, Base64-decodes the bytes after it in place
 * within the chunk's buffer, decodes them with the caller's charset, and splits on the first
 * colon. Both parts are trimmed, and the resulting values never change afterwards.
 */
package com.jaltatia.cas.auth;

import java.nio.charset.Charset;

import org.apache.tomcat.util.buf.ByteChunk;
import org.apache.tomcat.util.codec.binary.Base64;

/**
 * Extracts the credentials from the Web Server supplied authorisation header.
 */
public class CasBasicCredentials {

    /** The character that separates the username from the password. */
    private static final char COLON = ':';

    /** The username in the credentials. */
    private final String username;

    /** The password in the credentials. */
    private final String password;

    /**
     * The position in the authorisation header that the Base64 encoded
     * credentials start.
     */
    private static final int CREDENTIALS_START_POINT =
            "Basic".length();

    /**
     * Constructs a CasBasicCredentials and parses the header string.
     * 
     * @param authorizationHeader
     *            the headers to parse.
     * @param charset
     *            the character set the string uses.
     * @throws IllegalArgumentException
     *             if the auth method is not basic.
     */
    public CasBasicCredentials(ByteChunk authorizationHeader, Charset charset) {
        // The comparison ignores case, so a header beginning with "basic" is accepted too.
        if (!authorizationHeader.startsWithIgnoreCase(
                "Basic", 0)) {
            throw new IllegalArgumentException("Method is not BASIC");
        }

        // Counts the bytes after the five-character scheme, including the separating space.
        // Example: an 18-byte header gives 13 bytes to decode, starting five bytes past the
        // chunk's start.
        final int length =
                authorizationHeader.getLength() - CasBasicCredentials.CREDENTIALS_START_POINT;

        /*
         * The start and length set below are derived from ByteChunk.
         * 1. Get the Base64 encoded bytes from the authorisation header.
         * 2. The start position of the credentials is the what the start of the authorizationHeader plus the method
         * size.
         * 3. The amount of bytes to decode is the length of the credentials
         */
        final byte[] decodedBytes =
                Base64.decodeBase64(authorizationHeader.getBytes(),
                        authorizationHeader.getStart()
                        + CasBasicCredentials.CREDENTIALS_START_POINT, length);

        // The caller's charset decides how non-ASCII bytes in the decoded credentials become
        // characters.
        final String decodedCredentials = new String(decodedBytes, charset);

        // Only the first colon splits, so "u:p:q" gives username "u" and password "p:q".
        final int colonPosition = decodedCredentials.indexOf(COLON);

        if (colonPosition == -1) {
            // No colon in credentials = no password
            // Trim so normalise the incoming credentials
            username = decodedCredentials.trim();
            // Null marks a missing password, distinct from "u:", which gives an empty password.
            password = null;
        } else {
            // Split credentials on colon
            // Trim so normalise the incoming credentials
            username = decodedCredentials.substring(0, colonPosition).trim();
            // Trimming also strips surrounding spaces from the password, so " pw " becomes "pw".
            password = decodedCredentials.substring(colonPosition + 1).trim();
        }
    }

    /**
     * Obtains the username from the credentials.
     * 
     * @return the username.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Gets the password sent in the credentials.
     * 
     * @return the password or null if no password was provided.
     */
    public String getPassword() {
        return password;
    }
}
