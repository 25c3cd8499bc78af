/*
 * Drives MenuAnimatorUtil's show and hide on a plain View by moving Robolectric's main-looper
 * clock forward. Show must end visible, with alpha and scaleX at 1 and its end callback run. A
 * hide started partway through a show must leave the view gone and clear.
 */
package com.vivo.smartshot.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The floating menu's panel grows in from a small, clear state and shrinks out again.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuAnimatorUtilTest {

    @Test
    public void showGrowsThePanelInAndTellsWhenDone() {
        View panel = new View(RuntimeEnvironment.getApplication());
        panel.setVisibility(View.GONE);
        MenuAnimatorUtil.INSTANCE.prepareHidden(panel);
        assertEquals(0f, panel.getAlpha(), 0f);
        boolean[] done = new boolean[1];

        // MenuAnimatorUtil.INSTANCE and the kotlin.Unit return show that the callback is a Kotlin
        // function type returning Unit.
        MenuAnimatorUtil.INSTANCE.show(panel, () -> {
            done[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(done[0]);
        assertEquals(1f, panel.getAlpha(), 0.001f);
        assertEquals(1f, panel.getScaleX(), 0.001f);
    }

    @Test
    public void hideDuringShowStopsItAndRemovesThePanel() {
        View panel = new View(RuntimeEnvironment.getApplication());
        MenuAnimatorUtil.INSTANCE.prepareHidden(panel);
        boolean[] done = new boolean[1];
        MenuAnimatorUtil.INSTANCE.show(panel, () -> {
            done[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        // 100 ms leaves the show animation still running when hide is called.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        MenuAnimatorUtil.INSTANCE.hide(panel);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        assertEquals(View.GONE, panel.getVisibility());
        // Alpha 0 shows that hide's end state replaced the show's; done is not checked here.
        assertEquals(0f, panel.getAlpha(), 0.001f);
    }
}
