/*
 * Starts AreaRecordMainService through a ServiceController and checks what it puts on screen and
 * in its notification. The region layer and the panel are found among the window manager's views,
 * and a drag across the region layer sets the region. A tap on the panel's GIF button must then
 * launch ReqMediaProjectionActivity, retitle notification 10009 and lock the region. Destroying
 * the service must take the panel away.
 */
package com.vivo.smartshot.arearecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.vivo.smartshot.R;
import com.vivo.smartshot.arearecorder.view.AreaRegionView;
import com.vivo.smartshot.screenrecorder.ReqMediaProjectionActivity;
import com.vivo.smartshot.view.MainMenuView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import testing.Finger;

/**
 * The menu's area-record button starts AreaRecordMainService: it shows the region layer and the
 * area panel over the screen; a drag chooses the region, and choosing GIF asks for screen-capture
 * consent and retitles the notification. Needs the application from the manifest (FensaBexApp).
 */
@RunWith(RobolectricTestRunner.class)
public class AreaRecordMainServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the first window view of the given type, or null when none is shown. The view list
     * is copied first, so changes to the window list can't disturb the loop.
     */
    private <T extends View> T window(Class<T> type) {
        ShadowWindowManagerImpl shadow = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = new ArrayList<>(shadow.getViews());
        for (View view : views) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Uses down time 0 and meta state 0. The event is recycled after dispatch, because obtain
        // takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void startShowsPanelAndRegionThenGifAsksForConsent() {
        ServiceController<AreaRecordMainService> controller = Robolectric.buildService(AreaRecordMainService.class,
                new Intent(app, AreaRecordMainService.class)).create().startCommand(0, 1);
        // Runs what the service posted to the main looper while starting, before its windows are
        // looked up.
        ShadowLooper.idleMainLooper();
        AreaRecordMainService service = controller.get();
        assertEquals(10009, shadowOf(service).getLastForegroundNotificationId());

        AreaRegionView region = window(AreaRegionView.class);
        MainMenuView panel = window(MainMenuView.class);
        assertNotNull("region layer", region);
        assertNotNull("area panel", panel);
        // No layout pass runs here, so the region layer is given its size by hand before the
        // touches land on it.
        region.layout(0, 0, 320, 470);

        touch(region, MotionEvent.ACTION_DOWN, 40, 60);
        touch(region, MotionEvent.ACTION_MOVE, 200, 300);
        touch(region, MotionEvent.ACTION_UP, 240, 360);
        // The region spans from the down point to the up point; the move to (200, 300) along the
        // way does not set the final corner.
        assertEquals(new Rect(40, 60, 240, 360), region.getRegion());

        Finger.tap(panel.findViewById(R.id.main_menu_gif_record));
        ShadowLooper.idleMainLooper();

        Intent consent = shadowOf(app).getNextStartedActivity();
        assertNotNull(consent);
        assertEquals(ReqMediaProjectionActivity.class.getName(), consent.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(10009);
        assertEquals(app.getString(R.string.area_screen_recording_gif),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Choosing GIF leaves the region locked.
        assertTrue(region.getLocked());

        controller.destroy();
        // Destroying the service removes the panel from the window manager.
        assertEquals(null, window(MainMenuView.class));
    }
}
