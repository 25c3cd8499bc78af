/*
 * Adds and removes compute-internal-insets listeners on a ViewTreeObserver by looking up the
 * observer's methods by name on each call. Any lookup or invocation failure is logged and
 * otherwise ignored.
 */
package floatwindow;

import android.view.ViewTreeObserver;

import com.vivo.smartshot.utils.LogUtils2;

import java.lang.reflect.Method;

public class ViewTreeObserverWrapper {

    private ViewTreeObserver viewTreeObserver;

    public ViewTreeObserverWrapper(ViewTreeObserver viewTreeObserver) {
        this.viewTreeObserver = viewTreeObserver;
    }

    /**
     * Takes Object; invoke rejects a listener that does not implement
     * OnComputeInternalInsetsListener with IllegalArgumentException, which the catch logs.
     */
    public void addInternalInsetsListener(Object listener) {
        try {
            Method method = ViewTreeObserver.class.
                    getDeclaredMethod("addOnComputeInternalInsetsListener", ViewTreeObserver.OnComputeInternalInsetsListener.class);
            // A null observer makes the call a no-op after the method lookup.
            if (viewTreeObserver == null || method == null) {
                return;
            }
            method.invoke(viewTreeObserver, listener);
        } catch (Exception e) {
            LogUtils2.d("ViewTreeObserverWrapper", "ViewTreeObserverWrapper.addOnComputeInternalInsetsListener: " + e.getMessage());
        }
    }

    /**
     * Mirrors addInternalInsetsListener and has the same failure handling.
     */
    public void removeInternalInsetsListener(Object listener) {
        try {
            Method method = ViewTreeObserver.class.
                    getDeclaredMethod("removeOnComputeInternalInsetsListener", ViewTreeObserver.OnComputeInternalInsetsListener.class);
            if (viewTreeObserver == null || method == null) {
                return;
            }
            method.invoke(viewTreeObserver, listener);
        } catch (Exception e) {
            LogUtils2.d("ViewTreeObserverWrapper", "ViewTreeObserverWrapper.removeOnComputeInternalInsetsListener: " + e.getMessage());
        }
    }

}
