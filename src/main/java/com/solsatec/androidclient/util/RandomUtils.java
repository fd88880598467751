/*
 * Builds random alphanumeric strings by drawing each character independently and uniformly from
 * CHARS with one shared SecureRandom.
 */
package com.solsatec.androidclient.util;

import java.security.SecureRandom;
import java.util.Random;

public class RandomUtils {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random random = new SecureRandom();

    /** A string of random letters and digits. */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(CHARS.length()) yields 0 to 61, so every index into CHARS is valid.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
