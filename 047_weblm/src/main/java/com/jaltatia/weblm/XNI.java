/*
 * Issues a random request nonce and checks a reply against it: next() gives the value to send, and
 * decode() compares a reply with answer(), which is that value plus one.
 */
package com.jaltatia.weblm;

import java.security.SecureRandom;

/**
 * The request nonce ("xni") of the licence protocol. Each request carries a fresh random value;
 * the server answers with the value plus one, which ties the reply to the request.
 */
final class XNI {

    private static final SecureRandom RANDOM = new SecureRandom();

    private XNI() {
    }

    /** A new non-negative nonce below Integer.MAX_VALUE. */
    static int next() {
        // The bound is exclusive, so the largest nonce is Integer.MAX_VALUE - 1 and its answer
        // stays positive.
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }

    /** The answer a server gives to the nonce. */
    static int answer(int sent) {
        return sent + 1;
    }

    /** Whether {@code received} is the server's answer to {@code sent}. */
    static boolean decode(int sent, int received) {
        return received == answer(sent);
    }
}
