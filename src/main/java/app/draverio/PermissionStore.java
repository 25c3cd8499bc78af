/*
 * Process-wide cache of permission codes keyed by task type. DraveRioSdk.checkPermission fills it,
 * and both it and getPermissionCode read it under the same PermissionStore.class lock.
 * getPermissionCode turns a miss into 1 unless the key lies in 1000 to 1999, where it stays 0.
 * Example: an uncached 5 gives 1 and an uncached 1500 gives 0.
 */
package app.draverio;

import android.util.SparseIntArray;

public final class PermissionStore {

    public static final SparseIntArray priorities = new SparseIntArray();

    private static final PermissionStore INSTANCE = new PermissionStore();

    public static PermissionStore getInstance() {
        return INSTANCE;
    }

    public int getPermissionCode(int code) {
        synchronized (PermissionStore.class) {
            int value = priorities.get(code);
            if (value == 0) {
                boolean isSystem = DraveRioSdk.MainInfo.SYS_PERMISSION_MIN <= code
                        && DraveRioSdk.MainInfo.SYS_PERMISSION_MAX >= code;
                if (!isSystem) {
                    value = 1;
                }
            }
            return value;
        }
    }

    private PermissionStore() {
    }
}
