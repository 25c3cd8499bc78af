/*
 * Drives the settings activity through its action intent, as settings search does, and checks that
 * rows show stored values and that taps store new ones. Values live in two places: the app's own
 * preference store, reached through prefs.FensaBexPrefs, and system Settings. Because
 * FensaBexPrefs caches its store, PrefsReset runs both before and after each test. setUp also
 * marks the privacy statement as agreed. launch starts the activity, drains the pool and looper
 * work and picks the preference fragment. tapRow scrolls a row into view, checks it lies below the
 * guide header, sends a down and an up at its centre, then drains again.
 */
package com.vivo.smartshot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.MotionEvent;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.smartshot.R;
import com.vivo.smartshot.settings.FensaBexPrefsFragment;
import com.vivo.smartshot.settings.RecordFunctionDeclarationActivity;
import com.vivo.smartshot.settings.VCheckBoxPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/**
 * The settings screen, opened by its action as the settings search does: each row shows its
 * stored value and a tap on the row stores the new one. The window is a 1080x2400 phone's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class SettingMenuActivityTest {
    /** FensaBexPrefs caches the store of the test's Application: each test starts and ends without it. */
    @Before
    @After
    public void forgetOtherTestsPrefs() {
        prefs.PrefsReset.reset();
    }

    private Application app;
    private SettingMenuActivity activity;
    private FensaBexPrefsFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The rows are enabled once the privacy statement was agreed to.
        Settings.System.putInt(app.getContentResolver(), "privacy_authorize_dialog_show", 1);
    }

    /** Runs the pool work that onResume starts and the main-thread update it posts. */
    private static void drain() {
        // The pool is waited for first because its results are posted to the main looper, which
        // the next line drains; the reverse order would miss the update.
        testing.Wait.forFixedPool();
        ShadowLooper.idleMainLooper();
    }

    private void launch() {
        Intent intent = new Intent("com.vivo.smartshot.ui.SettingMenuActivity")
                .setPackage(app.getPackageName());
        activity = Robolectric.buildActivity(SettingMenuActivity.class, intent).setup().get();
        drain();
        // Every findPreference and every row tap below goes through this fragment in the
        // settings_preferences container.
        fragment = (FensaBexPrefsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings_preferences);
    }

    /** Taps the row of the preference with this key where it is on screen, under the guide, as a person would. */
    private void tapRow(String key) {
        RecyclerView list = fragment.getListView();
        PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) list.getAdapter();
        // The position is -1 when the key is not in the adapter, for example a hidden row; the
        // next check turns that into a failure.
        int position = adapter.getPreferenceAdapterPosition(key);
        assertTrue("row " + key + " is shown", position >= 0);
        // Rows that are off screen have no ViewHolder, so scrolling and a layout pass must come
        // before findViewHolderForAdapterPosition.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + key + " is laid out", holder);
        Rect row = new Rect();
        Rect guide = new Rect();
        assertTrue("row " + key + " is on screen", holder.itemView.getGlobalVisibleRect(row));
        activity.findViewById(R.id.settings_guide_header).getGlobalVisibleRect(guide);
        // The touch goes by screen position, so a row lying under the guide header would hand the
        // tap to the header instead.
        assertTrue("row " + key + " is under the guide", row.top >= guide.bottom);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.centerX(), row.centerY(), 0));
        }
        drain();
    }

    private SharedPreferences fensaBexPrefs() {
        return prefs.FensaBexPrefs.getPrefs(app);
    }

    @Test
    public void touchTrackRowShowsTheStoredValueAndTappingItStoresTheNewOne() {
        launch();
        VCheckBoxPreference track = fragment.findPreference("key_of_record_track");
        // With nothing stored, the track row is checked. One tap turns off both the row and the
        // stored Key_Switch_Record_Track.
        assertTrue("touch track is on by default", track.isChecked());

        tapRow("key_of_record_track");

        assertFalse(track.isChecked());
        // The getter defaults to true, so false can only come from a stored false.
        assertFalse(fensaBexPrefs().getBoolean("Key_Switch_Record_Track", true));
    }

    @Test
    public void threeFingerRowWritesTheSystemSetting() {
        // Stored as 1 before launch so the row starts checked; the tap must then write 0.
        Settings.System.putInt(app.getContentResolver(), "smartkey_shot_switch", 1);
        launch();
        assertTrue(((VCheckBoxPreference) fragment.findPreference("three_fingers_swipe")).isChecked());

        tapRow("three_fingers_swipe");

        // The default of 1 means a missing value fails just as an unchanged one would.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "smartkey_shot_switch", 1));
    }

    @Test
    public void doNotDisturbRowReadsTheStoredValue() {
        // commit writes synchronously, so the value is in the store before launch reads it.
        fensaBexPrefs().edit().putBoolean("Key_Switch_Record_DndMode", true).commit();
        launch();
        assertTrue(((VCheckBoxPreference) fragment.findPreference("key_of_dnd_mode")).isChecked());
    }

    @Test
    public void microphoneIsRefusedWithoutThePermission() {
        // With RECORD_AUDIO denied, a tap on the microphone row must leave it unchecked, keep the
        // stored audio source and show a toast.
        shadowOf(app).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        prefs.FensaBexPrefs.putString2(app, "Key_ListPref_AudioSource", "0");
        launch();
        VCheckBoxPreference mic = fragment.findPreference("key_of_microphone_voice");
        assertFalse(mic.isChecked());
        String sourceBefore = fensaBexPrefs().getString("Key_ListPref_AudioSource", null);

        tapRow("key_of_microphone_voice");

        assertFalse(mic.isChecked());
        assertEquals(sourceBefore, fensaBexPrefs().getString("Key_ListPref_AudioSource", null));
        assertEquals(app.getString(2131689756), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resolutionMigratesTheOldStoredValue() {
        // No level yet, only the old resolution string: the summary shows the matching entry.
        fensaBexPrefs().edit().putString("Key_ListPref_Resolution", "720").commit();
        launch();
        Preference resolution = fragment.findPreference("key_of_resolution");
        assertEquals("720p", String.valueOf(resolution.getSummary()));
    }

    @Test
    public void penRowIsHiddenOnPhones() {
        launch();
        // A hidden row is removed, not just invisible: findPreference gives null and the adapter
        // gives -1.
        assertNull(fragment.findPreference("capture_by_pen"));
        assertEquals(-1, ((PreferenceGroupAdapter) fragment.getListView().getAdapter())
                .getPreferenceAdapterPosition("capture_by_pen"));
    }

    @Test
    public void declarationRowOpensTheDeclarationScreen() {
        launch();
        tapRow("record_function_declaration");

        // Robolectric records the start instead of running it. The test builds the declaration
        // screen from that same intent and checks that its first list item begins below the
        // toolbar.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(RecordFunctionDeclarationActivity.class.getName(),
                started.getComponent().getClassName());
        RecordFunctionDeclarationActivity declaration =
                Robolectric.buildActivity(RecordFunctionDeclarationActivity.class, started).setup().get();
        Rect bar = new Rect();
        Rect text = new Rect();
        declaration.findViewById(R.id.declaration_toolbar).getGlobalVisibleRect(bar);
        assertTrue(((RecyclerView) declaration.findViewById(R.id.declaration_list)).getChildAt(0).getGlobalVisibleRect(text));
        assertTrue("declaration text below its bar", text.top >= bar.bottom);
    }

    @Test
    public void guideHeaderHasFourPages() {
        launch();
        androidx.viewpager2.widget.ViewPager2 pager = activity.findViewById(2131296988);
        assertEquals(4, pager.getAdapter().getItemCount());
    }

    @Test
    public void talkBackTurningOnLocksTheThreeFingerRowOff() {
        Settings.System.putInt(app.getContentResolver(), "smartkey_shot_switch", 1);
        launch();
        VCheckBoxPreference threeFingers = fragment.findPreference("three_fingers_swipe");
        assertTrue(threeFingers.isEnabled());

        // The finally clears the accessibility state held in the listener's companion object,
        // which would otherwise stay on for later tests in the same process.
        try {
            // The system's accessibility setting changes; the app start's TalkBackListener hears it.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                    "com.google.android.marvin.talkback/.TalkBackService");
            // Advances the main looper clock by 100 ms, so the settings observer's callback and
            // anything it posts with a short delay have run.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);

            assertFalse(threeFingers.isEnabled());
            assertFalse(threeFingers.isChecked());
        } finally {
            com.vivo.smartshot.listener.TalkBackListener.Companion.setTalkBackEnabled(false);
        }
    }

    @Test
    public void learnRowHandsOverToTheTipsAndReportsTheTap() {
        launch();
        tapRow("screenshots_to_learn");

        // The report is found through log lines under the VivoCollectData tag. One line must start
        // with the event prefix and contain click=1.
        boolean reported = false;
        for (org.robolectric.shadows.ShadowLog.LogItem item
                : org.robolectric.shadows.ShadowLog.getLogsForTag("VivoCollectData")) {
            reported |= item.msg.startsWith("writeData A346|10052 ") && item.msg.contains("click=1");
        }
        assertTrue(reported);
    }

    @Test
    public void guideHeaderReportsThePageItTurnsTo() {
        launch();
        androidx.viewpager2.widget.ViewPager2 pager = activity.findViewById(2131296988);

        // false skips the smooth scroll so the change to index 1, the second page, happens at
        // once.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();

        boolean reported = false;
        for (org.robolectric.shadows.ShadowLog.LogItem item
                : org.robolectric.shadows.ShadowLog.getLogsForTag("VivoCollectData")) {
            reported |= item.msg.startsWith("writeData A346|10031 ") && item.msg.contains("type=2");
        }
        assertTrue("second page, the fast-key guide, reported", reported);
    }
}
