package app.screenrecord2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.vivo.smartshot.R;
import com.vivo.smartshot.base.BaseFunction;

import app.shot.factory.RecorderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.ShadowToast;

import prefs.FensaBexPrefs;
import shadows.FakeScreen;
import shadows.ShadowScreenCaptureListener;
import shadows.ShadowScreenshotHardwareBuffer;

/**
 * The menu's full-screen record button (the FlagCallback RecorderFactory makes for it): a screen
 * the current app keeps from capture gives the toast and starts nothing. (The paths past this
 * probe can't run here: the probe capture goes through the vendor window-manager call
 * captureDisplayExcludeLayers, which the host lacks, so every probe reads as refused.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowScreenCaptureListener.class, ShadowScreenshotHardwareBuffer.class})
public class FullScreenRecordStarterTest {
    private Application app;

    @Before
    public void setUp() {
        prefs.PrefsReset.reset();
        app = RuntimeEnvironment.getApplication();
        // Not the first recording: the privacy consent was given and the guide seen.
        Settings.System.putInt(app.getContentResolver(), "privacy_authorize_dialog_show", 1);
        FensaBexPrefs.putBoolean2(app, "key_first_enter_record", true);
        // The device's primary storage volume, which Robolectric's StorageManager lacks, with 400 MB free.
        ShadowStorageManager storage = shadowOf(app.getSystemService(StorageManager.class));
        if (storage.getVolumeList().length == 0) {
            storage.addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
                    "Internal storage", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                    .setIsPrimary(true).setIsEmulated(true).build());
        }
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
    }

    private void pressRecord() {
        new RecorderFactory().createRecorder(BaseFunction.FULL_SCREEN_RECORD).onStateChanged(app, false);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void screenKeptFromCaptureShowsTheToastAndStartsNothing() {
        FakeScreen.show(null);

        pressRecord();

        assertEquals(app.getString(R.string.screen_recorder_cannot_record), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
