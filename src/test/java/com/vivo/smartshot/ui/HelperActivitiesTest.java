package com.vivo.smartshot.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vivo.smartshot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
    public void longShotSavingNoticeStaysUntilItsButtonIsTapped() {
        LongShotIsSavingActivity activity =
                Robolectric.buildActivity(LongShotIsSavingActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.btn_save).isShown());

        activity.findViewById(R.id.btn_save).performClick();

        assertTrue(activity.isFinishing());
    }
}
