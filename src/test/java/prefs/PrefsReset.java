package prefs;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * FensaBexPrefs keeps its three SharedPreferences in statics for the life of the process; each
 * Robolectric test has a fresh Application, so tests forget the previous test's instances before
 * they start. The new test's stores are opened at once: a thread left over from an earlier test
 * that reads FensaBexPrefs with its own context would otherwise put that test's store back.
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
        FensaBexPrefs.getPrefs(RuntimeEnvironment.getApplication());
        FensaBexPrefs.getFastShotPrefs(RuntimeEnvironment.getApplication());
        FensaBexPrefs.getGesturePrefs(RuntimeEnvironment.getApplication());
    }
}
