package app.screenrecord2;

import java.util.HashMap;
import java.util.Map;

/**
 * Processes whose name is not the name of an installed package, mapped to the package that runs
 * in them: the system server ("system") and the shared processes of the platform providers.
 * PackageUtils uses it to name the app behind a process that records audio.
 */
public final class ProcessNameMap {
    public static final Map<String, String> mProcessNames = new HashMap<>();

    static {
        mProcessNames.put("system", "android");
        mProcessNames.put("android.process.media", "com.android.providers.media");
        mProcessNames.put("android.process.acore", "com.android.providers.contacts");
    }

    private ProcessNameMap() {
    }
}
