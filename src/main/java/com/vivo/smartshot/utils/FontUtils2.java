/*
 * Builds a Typeface from a font file path, with an optional font-variation settings string. Each
 * built result is cached in a static concurrent map keyed by path plus settings, so repeated
 * requests reuse one object.
 */
package com.vivo.smartshot.utils;

import android.graphics.Typeface;

import java.util.concurrent.ConcurrentHashMap;

public abstract class FontUtils2 {
    private static final ConcurrentHashMap<String, Typeface> sTypefaceCache = new ConcurrentHashMap<>();

    public static Typeface getTypeface(String path, String setting) {
        String cacheKey = path + setting;
        if (sTypefaceCache.containsKey(cacheKey)) {
            return sTypefaceCache.get(cacheKey);
        }
        try {
            Typeface typeface;
            // A null setting throws here and the catch returns null. Failures are not cached, so a
            // later call tries again.
            if (setting.isEmpty()) {
                typeface = new Typeface.Builder(path).build();
            } else {
                typeface = new Typeface.Builder(path).setFontVariationSettings(setting).build();
            }
            sTypefaceCache.put(cacheKey, typeface);
            return typeface;
        } catch (Exception exception) {
            LogUtils2.warnTag("TextFontUtil", "getTypeface exception: " + exception);
        }
        return null;
    }
}
