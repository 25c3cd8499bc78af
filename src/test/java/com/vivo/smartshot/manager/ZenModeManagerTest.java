package com.vivo.smartshot.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.vivo.smartshot.ui.FensaBexApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Drive focus mode stops an area recording. The manager asks the device once, when its class
 * loads (the first app start in the test sandbox, on a device without focus mode); the test gives
 * it a device with focus mode by setting the answer it stored, then registers as the app start
 * does on such a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenModeManagerTest {

    private static void setFocusModeSupported(boolean supported) throws Exception {
        Field field = ZenModeManager.class.getDeclaredField("supported");
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        unsafe.putBoolean(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), supported);
    }

    private List<String> stopBroadcasts(FensaBexApp app) {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("vivo.intent.action.AREA_RECORD_STOP".equals(intent.getAction())) {
                actions.add(intent.getPackage());
            }
        }
        return actions;
    }

    @After
    public void deviceWithoutFocusModeAgain() throws Exception {
        ZenModeManager.Companion.getInstance().unregisterObservers();
        setFocusModeSupported(false);
    }

    @Test
    public void driveModeTurningOnStopsTheAreaRecording() throws Exception {
        setFocusModeSupported(true);
        ZenModeManager.Companion.getInstance().registerObservers();
        FensaBexApp app = FensaBexApp.getInstance();
        // An area recording runs.
        app.mNeedRestoreAfterPowerSave = true;

        // Another focus mode: nothing stops.
        Settings.Global.putInt(app.getContentResolver(), "current_focus_mode", 2);
        Settings.Global.putInt(app.getContentResolver(), "zen_mode", 1);
        ShadowLooper.idleMainLooper();
        assertEquals(0, stopBroadcasts(app).size());

        Settings.Global.putInt(app.getContentResolver(), "current_focus_mode", 6);
        ShadowLooper.idleMainLooper();
        assertEquals(1, stopBroadcasts(app).size());
        assertEquals(app.getPackageName(), stopBroadcasts(app).get(0));
    }
}
