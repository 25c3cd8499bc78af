package prefs;

import java.lang.reflect.Field;

/**
 * FensaBexPrefs keeps its three SharedPreferences in statics for the life of the process; each
 * Robolectric test has a fresh Application, so tests that look at the "FensaBex" files forget the
 * previous test's instances before they start.
 */
public final class PrefsReset {
    private PrefsReset() {
    }

    public static void reset() {
        try {
            for (String name : new String[]{"sPrefs", "sFastShotPrefs", "sGesturePrefs"}) {
                Field field = FensaBexPrefs.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
