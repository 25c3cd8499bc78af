// Stand-in for vivo.util.FtInputMonitorUtil, the vendor framework's global input monitor (absent from
// android-all). This host has no input monitor service, so no event reaches the registered listener unless
// the host delivers one. Only the members the code calls are here.
package vivo.util;

import android.content.Context;
import android.view.InputEvent;

public class FtInputMonitorUtil {
    public FtInputMonitorUtil(Context context) {
    }

    public void registerInputMoniter(MonitorInputListener listener) {
    }

    public void unRegisterInputMoniter() {
    }

    public interface MonitorInputListener {
        boolean onInputEvent(InputEvent event);
    }
}
