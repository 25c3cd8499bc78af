/*
 * Clamps the application's configured font scale to a per-level ceiling. The ceilings come from a
 * semicolon-separated system property, read once by reflection on android.os.SystemProperties and
 * cached in a static array; if the property is missing or unparsable, a built-in table is cached
 * instead.
 */
package fontscale;

import android.content.Context;

import com.torviria.core.utils.VLogUtils;

import java.lang.reflect.Method;

public abstract class FontSizeLimitUtils {
    private static float[] levelScales;

    /**
     * Example with the built-in table: fontLevel 3 gives limit 1.0, so a configured fontScale of
     * 1.25 returns 1.0 while 0.9 is returned unchanged.
     */
    public static float getLimitedFontScale(Context context, int fontLevel) {
        float limit = getScaleLimit(fontLevel);
        float scaleWanted = context.getApplicationContext().getResources().getConfiguration().fontScale;
        if (scaleWanted > limit) {
            return limit;
        }
        return context.getApplicationContext().getResources().getConfiguration().fontScale;
    }

    public static float getScaleLimit(int i) {
        // Levels are 1-based: i must lie between 1 and the number of cached entries, otherwise the
        // array access throws.
        return getSysLevels()[i - 1];
    }

    public static float[] getSysLevels() {
        if (levelScales != null) {
            return levelScales;
        }
        try {
            String levels = getSystemProperty("persist.vivo.font_size_level");
            VLogUtils.d("FontSizeLimitUtils", "getSysLevel: " + levels);
            if (levels != null) {
                String[] split = levels.split(";");
                levelScales = new float[split.length];
                for (int i = 0; i < split.length; i++) {
                    levelScales[i] = Float.parseFloat(split[i]);
                }
                return levelScales;
            }
        } catch (Exception e) {
            VLogUtils.e("FontSizeLimitUtils", "getSysLevel error=" + e.getMessage());
        }
        // Reached when the property is null or any entry fails to parse; it overwrites any partly
        // filled array left by the loop.
        levelScales = new float[]{0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.54f, 1.88f};
        return levelScales;
    }

    public static String getSystemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getDeclaredMethod("get", String.class);
            method.setAccessible(true);
            return (String) method.invoke(null, key);
        } catch (Exception e) {
            VLogUtils.e("FontSizeLimitUtils", "getSystemProperties exception, e = " + e.getMessage());
            return null;
        }
    }
}
