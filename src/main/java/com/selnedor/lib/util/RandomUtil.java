/*
 * Draws uniform ints from a shared SecureRandom, from 0 up to count exclusive; count must be
 * positive.
 */
package com.selnedor.lib.util;

import java.security.SecureRandom;

public class RandomUtil {

    public static String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    static SecureRandom secureRandom = new SecureRandom();

    public static int nextRandomInt(int count)
    {
        return secureRandom.nextInt(count);
    }
}
