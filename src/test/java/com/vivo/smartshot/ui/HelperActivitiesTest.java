/*
 * Checks two small activities under Robolectric. One finishes as soon as it is set up. The other
 * is a long-shot saving notice, which shows its text and closes only when its button gets a real
 * touch.
 */
package com.vivo.smartshot.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.smartshot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The small screens the guides and the scroll shot open.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperActivitiesTest {
    @Test
    public void tipsScreenHandsOverToTheTipsAppAndFinishes() {
        GoToTipsActivity activity = Robolectric.buildActivity(GoToTipsActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-xxhdpi")
    public void longShotSavingNoticeSaysSoAndStaysUntilItsButtonIsTapped() {
        Application app = RuntimeEnvironment.getApplication();
        LongShotIsSavingActivity activity = Robolectric.buildActivity(LongShotIsSavingActivity.class,
                new Intent(app, LongShotIsSavingActivity.class)).setup().get();
        ArrayList<View> said = new ArrayList<>();
        // Collects views whose text contains the saving string; at least one must exist and the
        // first must be shown.
        activity.getWindow().getDecorView().findViewsWithText(said,
                app.getString(R.string.longshot_still_saving), View.FIND_VIEWS_WITH_TEXT);
        assertTrue("the notice says a long screenshot is still being saved", !said.isEmpty() && said.get(0).isShown());
        assertFalse(activity.isFinishing());

        Rect ok = new Rect();
        assertTrue(activity.findViewById(R.id.btn_save).getGlobalVisibleRect(ok));
        // A down and then an up at the button's centre go through the activity's touch dispatch,
        // so any view lying over the button would take the tap instead.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ok.centerX(), ok.centerY(), 0));
        }
        // View posts its click after ACTION_UP, so the looper must run before finishing can be
        // seen.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
    }
}
