/*
 * Reports whether a string is null or holds only whitespace, judged after trim().
 */
package com.vivo.smartshot.utils;

public abstract class StringUtils {

    public static boolean isNullOrBlank(String key) {
        return key == null || key.trim().length() == 0;
    }

}
