/*
 * Launches the first-recording guide activity and the declaration screen and checks the stored
 * switch values, the start button's writes, closing on the home key, and the size of the
 * declaration list with and without TalkBack. Preferences come from FensaBexPrefs, which is reset
 * before and after each test, and the privacy flag is set so the switches are usable. launchGuide
 * builds the activity through setup() and then drains the fixed pool and the main looper, so
 * background work has finished before any assertion.
 */
package com.vivo.smartshot.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.CheckBoxPreference;

import com.vivo.smartshot.R;
import com.vivo.smartshot.listener.TalkBackListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import testing.Finger;

/**
 * The guide shown before the first full-screen recording, started as FullScreenRecordStarter
 * starts it, and the declaration screen its last row opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordGuideActivityTest {
    /** FensaBexPrefs caches the store of the test's Application: each test starts and ends without it. */
    @Before
    @After
    public void forgetOtherTestsPrefs() {
        prefs.PrefsReset.reset();
        // The guide comes after the privacy statement was agreed to; its switches need that.
        android.provider.Settings.System.putInt(app.getContentResolver(), "privacy_authorize_dialog_show", 1);
    }

    /**
     * The same Application instance serves the prefs, the Settings writes and the broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // TalkBack is a static flag on the listener's companion, so it is turned off after every
        // test to keep the TalkBack test from affecting the others.
        TalkBackListener.Companion.setTalkBackEnabled(false);
    }

    private static void drain() {
        // Background work is awaited first, then the main looper is idled, so results posted back
        // to the main thread are delivered.
        testing.Wait.forFixedPool();
        ShadowLooper.idleMainLooper();
    }

    private SharedPreferences fensaBexPrefs() {
        return prefs.FensaBexPrefs.getPrefs(app);
    }

    private RecordGuideActivity launchGuide() {
        // NEW_TASK matches a start from outside an activity, as FullScreenRecordStarter starts the
        // guide.
        Intent intent = new Intent(app, RecordGuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RecordGuideActivity activity =
                Robolectric.buildActivity(RecordGuideActivity.class, intent).setup().get();
        drain();
        return activity;
    }

    @Test
    public void showsTheRecordingOptionsWithTheirStoredValues() {
        // commit() writes synchronously, so the values are stored before the fragment reads them.
        fensaBexPrefs().edit().putBoolean("Key_Switch_Record_DndMode", true)
                .putBoolean("Key_Switch_Record_Track", true).commit();
        RecordGuideActivity activity = launchGuide();
        RecordGuideFragment fragment = (RecordGuideFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.record_guide_preferences);

        assertTrue(((CheckBoxPreference) fragment.findPreference("key_of_dnd_mode")).isChecked());
        assertTrue(((CheckBoxPreference) fragment.findPreference("key_of_record_track")).isChecked());
        assertNotNull(fragment.findPreference("key_of_resolution"));
        // The start button is expected to be enabled as soon as the guide is shown.
        assertTrue(activity.getStartButton().isEnabled());
    }

    @Test
    public void startStoresTheFirstEnterFlagAndClosesTheGuide() {
        RecordGuideActivity activity = launchGuide();

        Finger.tap(activity.getStartButton());

        // One tap must store both flags and finish the activity.
        assertTrue(fensaBexPrefs().getBoolean("key_first_enter_record", false));
        assertTrue(fensaBexPrefs().getBoolean("key_of_is_audio_tips_show", false));
        assertTrue(activity.isFinishing());
        // The recording itself is started 100 ms later, through FullScreenRecordStarter.
        testing.Wait.forFixedPool();
    }

    @Test
    public void homeKeyClosesTheGuide() {
        RecordGuideActivity activity = launchGuide();

        // A close-system-dialogs broadcast with the reason homekey; idling the main looper
        // delivers it to the guide.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void declarationIsOneTextBlock() {
        RecordFunctionDeclarationActivity activity =
                Robolectric.buildActivity(RecordFunctionDeclarationActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(2131296765);
        // Without TalkBack the whole declaration is a single adapter item.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void declarationIsFiveItemsUnderTalkBack() {
        // Set before the activity is built, so the list is created in TalkBack mode with five
        // items.
        TalkBackListener.Companion.setTalkBackEnabled(true);
        RecordFunctionDeclarationActivity activity =
                Robolectric.buildActivity(RecordFunctionDeclarationActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(2131296765);
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
