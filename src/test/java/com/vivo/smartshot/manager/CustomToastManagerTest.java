/*
 * Tests clear the manager's private static instance by reflection before each test, then read the
 * toast windows from the shadow window manager. Advancing main-looper time shows when a toast
 * goes, and the layout params show the window type each kind of toast uses.
 */
package com.vivo.smartshot.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.vivo.smartshot.ui.ToastView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.List;

/**
 * Overlay toasts: one at a time, gone after three seconds (waits for ToastView and FensaBexUtil).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomToastManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshManager() throws Exception {
        // The manager is process-wide; each test gets one bound to its own application.
        Field instance = CustomToastManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next getInstance build a manager bound to
        // this test's application.
        instance.set(null, null);
    }

    private List<View> windows() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(windowManager);
        // Returns the shadow's live list, so each check calls windows() again rather than keeping
        // an old result.
        return shadow.getViews();
    }

    @Test
    public void aToastShowsAloneAndGoesAfterThreeSeconds() {
        CustomToastManager toasts = CustomToastManager.getInstance(app);

        toasts.show("Recording saved");
        ShadowLooper.idleMainLooper();
        toasts.makeText("Screen recording stopped");
        ShadowLooper.idleMainLooper();

        List<View> shown = windows();
        // The second toast replaced the first, so only one window is left.
        assertEquals("the second toast replaces the first", 1, shown.size());
        assertTrue(shown.get(0) instanceof ToastView);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) shown.get(0).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);

        // Idling 2999 ms and then 1 ms shows the toast is removed exactly 3000 ms after it was
        // shown.
        ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS);
        assertEquals(1, windows().size());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(0, windows().size());
    }

    @Test
    public void dragTextUsesTheSystemDragLayer() {
        CustomToastManager.getInstance(app).makeDragText("Drag to select");
        ShadowLooper.idleMainLooper();

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
        // A drag text uses a different window type from the TYPE_APPLICATION_OVERLAY of a plain
        // toast.
        assertEquals(2016, params.type);
    }
}
