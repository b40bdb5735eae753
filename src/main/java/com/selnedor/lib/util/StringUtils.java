package com.selnedor.lib.util;

public class StringUtils {

    /**
     * True for null or zero length. A whitespace-only string counts as non-empty.
     */
    public static boolean isNullOrEmpty(String str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }
}
