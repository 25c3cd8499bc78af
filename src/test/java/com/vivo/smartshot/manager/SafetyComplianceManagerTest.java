package com.vivo.smartshot.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.utils.RecordAudioFeatureCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import prefs.FensaBexPrefs;

/**
 * While a recording takes sound, the audio-feature callback's report of another app's audio
 * brings up the safety-compliance dialog (waits for FensaBexApp, audio.AudioDialogUtils and the
 * com.torviria dialog stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class SafetyComplianceManagerTest {

    /** FensaBexPrefs caches the store of the test's Application: each test starts and ends without it. */
    @Before
    @After
    public void forgetOtherTestsPrefs() {
        prefs.PrefsReset.reset();
    }

    /** The callback hands off to a pool thread and a coroutine; wait (briefly) for the dialog. */
    private static Dialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void audioReportDuringRecordingShowsTheDialogUntilDismissed() throws Exception {
        Application app = FensaBexApp.getInstance();
        FensaBexApp.getInstance().mOnRecording = true;
        FensaBexPrefs.putString2(app, "Key_ListPref_AudioSource", "1");
        // The process the audio system names: pid 315, the music app.
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo("com.example.music", 315, null);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        PackageInfo music = new PackageInfo();
        music.packageName = "com.example.music";
        music.applicationInfo = new ApplicationInfo();
        music.applicationInfo.packageName = "com.example.music";
        music.applicationInfo.name = "Music";
        shadowOf(app.getPackageManager()).installPackage(music);

        new RecordAudioFeatureCallback(app, "get_mode", null).onCallback("get_mode:mode=3;pid=315", null);

        Dialog dialog = awaitDialog();
        assertNotNull("safety-compliance dialog shown", dialog);
        assertFalse("closed only through its button", shadowOf(dialog).isCancelableOnTouchOutside());

        SafetyComplianceManager.getInstance().dismissDialog();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue("the audio tip is not shown again",
                FensaBexPrefs.getBoolean2(app, "key_of_is_audio_tips_show", false));
    }
}
