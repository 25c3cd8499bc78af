// Host stand-in (tests only) for the screen behind the window manager. Robolectric draws nothing,
// so the window manager service that the app reaches (WindowManagerGlobal / ServiceManager
// "window") is replaced by one whose captureDisplay answers with the pixels the test set (cropped
// to the requested source crop), or with a failed capture when none are set; every other call goes
// to Robolectric's own window manager; the app's display holders start afresh. Needs
// ShadowScreenCaptureListener and ShadowScreenshotHardwareBuffer in the test's @Config(shadows).
package shadows;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.ServiceManager;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;
import android.window.ScreenCapture;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import com.vivo.smartshot.manager.ScreenShotManager;
import com.vivo.smartshot.utils.MultiWindowManager;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

public final class FakeScreen {
    private static volatile Bitmap screen;
    private static volatile int captures;

    private FakeScreen() {
    }

    /**
     * Shows these pixels on the screen (null: the screen can't be captured) and puts the fake
     * window manager in place. Call before the app first asks for the window manager service.
     */
    public static void show(Bitmap pixels) {
        screen = pixels;
        captures = 0;
        IBinder current = ServiceManager.getService("window");
        IWindowManager real = IWindowManager.Stub.asInterface(current);
        if (!(Proxy.isProxyClass(real.getClass()) && Proxy.getInvocationHandler(real) instanceof Handler)) {
            IWindowManager fake = (IWindowManager) Proxy.newProxyInstance(IWindowManager.class.getClassLoader(),
                    new Class<?>[] {IWindowManager.class}, new Handler(real));
            ShadowServiceManager.addBinderService("window", IWindowManager.class, fake);
        }
        ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService", null);
        // The app's display holders keep the display of the test that first asked (its size can
        // differ); the new screen is measured afresh.
        ReflectionHelpers.setStaticField(MultiWindowManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ScreenShotManager.class, "instance", null);
    }

    /** How many captures the window manager answered since show(). */
    public static int captureCount() {
        return captures;
    }

    private static final class Handler implements InvocationHandler {
        private final IWindowManager real;

        Handler(IWindowManager real) {
            this.real = real;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
                case "captureDisplay":
                    captureDisplay((ScreenCapture.CaptureArgs) args[1], (ScreenCapture.ScreenCaptureListener) args[2]);
                    return null;
                case "notifyScreenshotListeners":
                    // No app on the screen listens for screenshots.
                    return new ArrayList<>();
                case "asBinder":
                    return real.asBinder();
                default:
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
            }
        }

        private static void captureDisplay(ScreenCapture.CaptureArgs args, ScreenCapture.ScreenCaptureListener listener) {
            Bitmap pixels = screen;
            captures++;
            if (pixels == null) {
                ShadowScreenCaptureListener.deliver(listener, null, 1);
                return;
            }
            Rect crop = args.mSourceCrop;
            if (crop == null || crop.isEmpty()) {
                crop = new Rect(0, 0, pixels.getWidth(), pixels.getHeight());
            }
            Bitmap cropped = Bitmap.createBitmap(pixels, crop.left, crop.top, crop.width(), crop.height());
            ShadowScreenCaptureListener.deliver(listener, ShadowScreenshotHardwareBuffer.of(cropped), 0);
        }
    }
}
