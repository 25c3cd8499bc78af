// Stand-in for android.app.IVivoScreenshotClient, the older vendor-framework copy of the binder callback
// through which the system scroll-screenshot service reports each finished scroll (notifyInfo) and
// the window state (notifyState) to the long-shot client. Only the members the code calls.
package android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IVivoScreenshotClient extends IInterface {
    void notifyInfo(Bundle bundle);

    void notifyState(Bundle bundle);

    abstract class Stub extends Binder implements IVivoScreenshotClient {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
