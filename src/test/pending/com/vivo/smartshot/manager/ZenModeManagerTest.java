package com.vivo.smartshot.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import shadows.ShadowFtFeature;
import com.vivo.smartshot.ui.FensaBexApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Drive focus mode stops an area recording (waits for FensaBexApp as the manifest's Application).
 * Own sandbox through the FtFeature shadow: the manager reads the feature once, when it loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFtFeature.class)
public class ZenModeManagerTest {

    private List<String> stopBroadcasts(FensaBexApp app) {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("vivo.intent.action.AREA_RECORD_STOP".equals(intent.getAction())) {
                actions.add(intent.getPackage());
            }
        }
        return actions;
    }

    @Test
    public void driveModeTurningOnStopsTheAreaRecording() {
        ShadowFtFeature.setFeatureSupported("vivo.opt.notification.focusmode");
        FensaBexApp app = FensaBexApp.getInstance();
        app.mNeedRestoreAfterPowerSave = true;
        ZenModeManager.Companion.getInstance().registerObservers();

        // Another focus mode: nothing stops.
        Settings.Global.putInt(app.getContentResolver(), "current_focus_mode", 2);
        Settings.Global.putInt(app.getContentResolver(), "zen_mode", 1);
        ShadowLooper.idleMainLooper();
        assertEquals(0, stopBroadcasts(app).size());

        Settings.Global.putInt(app.getContentResolver(), "current_focus_mode", 6);
        ShadowLooper.idleMainLooper();
        assertEquals(1, stopBroadcasts(app).size());
        assertEquals(app.getPackageName(), stopBroadcasts(app).get(0));

        ZenModeManager.Companion.getInstance().unregisterObservers();
    }
}
