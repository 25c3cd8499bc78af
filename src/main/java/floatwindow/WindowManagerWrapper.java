/*
 * Asks the window manager service whether the current display has a navigation bar, reaching
 * WindowManagerGlobal and IWindowManager through reflection. The service and the method are cached
 * in statics after first lookup, so later calls skip the lookups, and any failure yields false.
 */
package floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.IWindowManager;

import com.vivo.smartshot.utils.MultiWindowManager;
import com.vivo.smartshot.utils.LogUtils2;

import java.lang.reflect.Method;

public abstract class WindowManagerWrapper {
    private static Method hasNavigationBarMethod;
    private static Object windowManagerService;

    /**
     * The display id comes from MultiWindowManager for this context; a null service or any thrown
     * reflective error gives false.
     */
    public static boolean hasNavigationBar(Context context) {
        boolean result = false;
        try {
            if (windowManagerService == null) {
                @SuppressLint("PrivateApi") Class windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
                @SuppressLint("PrivateApi") Method getWindowManagerService = windowManagerGlobalClass.getMethod("getWindowManagerService");
                // getWindowManagerService is static, so invoke ignores the class passed as
                // receiver; a null result leaves the cache empty and the lookup is retried on the
                // next call.
                windowManagerService = getWindowManagerService.invoke(windowManagerGlobalClass);
            }
            if (windowManagerService != null) {
                if (hasNavigationBarMethod == null) {
                    // Looked up on the interface type and invoked on the service object.
                    hasNavigationBarMethod = IWindowManager.class.getMethod("hasNavigationBar", Integer.TYPE);
                }
                int displayId = MultiWindowManager.getInstance(context).getDisplayId2();
                return (boolean) hasNavigationBarMethod.invoke(windowManagerService, displayId);
            } else {
                LogUtils2.b("WindowManagerWrapper", " hasNavigationBar: IWindowManager Instance == null!");
            }

        } catch (Exception e) {
            LogUtils2.b("WindowManagerWrapper", " hasNavigationBar: " + e);
        }
        return result;
    }

}
