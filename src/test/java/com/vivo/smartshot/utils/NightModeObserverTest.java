/*
 * Checks NightModeManager's observer. Once it is registered for SCROLL_SHOT on the main looper, a
 * change of the night-mode system setting makes the app send one night.mode.change broadcast
 * addressed to UnexpectedEventManager's receiver. After unregistering, a further change sends
 * none. Broadcasts are counted from Robolectric's record of every intent the app sent, filtered by
 * action.
 */
package com.vivo.smartshot.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.smartshot.rennebex.view.UnexpectedEventManager;
import com.vivo.smartshot.ui.FensaBexApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A night-mode switch during a long shot tells the long shot (waits for FensaBexApp,
 * UnexpectedEventManager and quavito.ShareResultHandler).
 */
@RunWith(RobolectricTestRunner.class)
public class NightModeObserverTest {

    private static List<Intent> nightModeBroadcasts(Application app) {
        // The record covers the whole test, so callers compare totals rather than new arrivals.
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("night.mode.change".equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void nightModeChangeDuringAScrollShotIsSentToItsReceiver() {
        Application app = FensaBexApp.getInstance();
        // Observer callbacks run on the main looper, so idleMainLooper delivers them.
        NightModeManager.getInstance().registerNightModeObserver(app, Looper.getMainLooper(), "SCROLL_SHOT");

        Settings.System.putInt(app.getContentResolver(), "vivo_nightmode_used", 1);
        ShadowLooper.idleMainLooper();

        List<Intent> sent = nightModeBroadcasts(app);
        assertEquals(1, sent.size());
        assertEquals(UnexpectedEventManager.UnexpectedEventReceiver.class.getName(),
                sent.get(0).getComponent().getClassName());
        // isNightMode reads the setting just written as 1.
        assertEquals(true, NightModeManager.getInstance().isNightMode(app));

        NightModeManager.getInstance().unregisterNightModeObserver(app);
        // Switching back is a second change, so the total stays at 1 only if the observer is gone.
        Settings.System.putInt(app.getContentResolver(), "vivo_nightmode_used", 0);
        ShadowLooper.idleMainLooper();
        assertEquals("no longer watched", 1, nightModeBroadcasts(app).size());
    }
}
