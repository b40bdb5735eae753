/*
 * True only for a null reference or a zero-length string; whitespace counts as content.
 */
package com.selnedor.lib.util;

public class StringUtils {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
