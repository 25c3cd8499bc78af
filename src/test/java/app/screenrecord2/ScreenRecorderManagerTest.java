/*
 * Uses the process-wide ScreenRecorderManager to check how the audio source setting and the
 * RECORD_AUDIO permission combine in hasAudioSource and hasMicSource. It also checks the states
 * that pauseRecording and resumeRecording leave behind. setUp resets preferences, drops any
 * recorder kept from an earlier test and sets a path in the cache directory. tearDown resets the
 * state, since the instance outlives each test.
 */
package app.screenrecord2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.vivo.smartshot.screenrecorder.RecordingState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import prefs.FensaBexPrefs;

/**
 * Which sound a recording takes from the audio setting and the microphone permission, and the
 * states pause and resume lead to.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderManagerTest {
    private Application app;
    private ScreenRecorderManager manager;

    @Before
    public void setUp() {
        // Preferences are reset so that an audio setting from an earlier test doesn't carry over.
        prefs.PrefsReset.reset();
        app = RuntimeEnvironment.getApplication();
        manager = ScreenRecorderManager.getInstance();
        // The process-wide manager keeps the stopped recorder of an earlier test's recording.
        ReflectionHelpers.setField(manager, "recorder", null);
        manager.setContextAndPath(app, app.getCacheDir() + "/DCIM/Screenshots/Screenrecording_test.mp4");
    }

    @After
    public void tearDown() {
        // The manager is shared across tests, so a started or paused state would otherwise leak
        // into the next test.
        manager.setState(RecordingState.RECORDING_UNSTATED);
    }

    @Test
    public void microphoneSettingWithoutPermissionRecordsNoSound() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // With setting "2" and no permission, there is no sound at all. Once the permission is
        // granted, the same setting gives both audio and the microphone.
        FensaBexPrefs.putString2(app, "Key_ListPref_AudioSource", "2");

        assertFalse(manager.hasAudioSource());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(manager.hasAudioSource());
        assertTrue(manager.hasMicSource());
    }

    @Test
    public void bothSourcesWithoutPermissionKeepSystemSoundOnly() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Setting "3" without the permission still has audio, but not from the microphone.
        FensaBexPrefs.putString2(app, "Key_ListPref_AudioSource", "3");

        assertTrue(manager.hasAudioSource());
        assertFalse(manager.hasMicSource());
    }

    @Test
    public void noSoundSettingRecordsNoSound() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FensaBexPrefs.putString2(app, "Key_ListPref_AudioSource", "0");

        assertFalse(manager.hasAudioSource());
        // With setting "0", resolveAudioMode maps 0 to 1.
        assertEquals(1, manager.resolveAudioMode(0));
    }

    @Test
    public void pauseAndResumeEndInTheirStates() {
        // The state is set directly, so pause and resume run without a real recorder.
        manager.setState(RecordingState.RECORDING_STARTED);

        manager.pauseRecording();
        assertEquals(RecordingState.RECORDING_PAUSED, manager.getState());

        manager.resumeRecording();
        assertEquals(RecordingState.RECORDING_RESUMED, manager.getState());
    }
}
