// Stand-in for android.app.IVivoProcessObserver, the vendor framework's process observer that
// IActivityManager.registerVivoProcessObserver takes (neither is in android-all, so registering it fails and
// the code falls back to the standard IProcessObserver). Only the members the code uses are here.
package android.app;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IVivoProcessObserver extends IInterface {
    void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities, String packageName,
            String processName, ComponentName component);

    void onProcessStarted(int pid, int uid, String packageName, String processName);

    void onProcessDied(int pid, int uid, String packageName, String processName);

    void onForegroundServicesChanged(int pid, int uid, int serviceTypes, String packageName, String processName);

    abstract class Stub extends Binder implements IVivoProcessObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
