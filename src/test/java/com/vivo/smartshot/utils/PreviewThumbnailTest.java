/*
 * Tests the preview thumbnail FensaBexUtil shows after a shot or recording is saved. setUp
 * installs FakeMediaProvider as the media store, reports free space, points VivoStorageManager's
 * cached path at this test's storage folder and runs RxJava IO work at once on the calling thread.
 * It also stores privacy consent and empties the PreviewManager singleton. Each test then finds
 * the preview window by its title, advances the main looper's clock with idleFor, taps a view
 * through Finger and reads the activity intent Robolectric recorded. tearDown lets a leftover
 * preview time out and restores the RxJava and StatFs hooks.
 */
package com.vivo.smartshot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.vivo.smartshot.R;
import com.vivo.smartshot.manager.VivoStorageManager;
import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo;
import com.vivo.smartshot.thumbnail.ThumbnailView;
import com.vivo.smartshot.ui.preview.PreviewState;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.listener.ScreenshotSaveListener;
import app.shot.info.ScreenShotInfo;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import shadows.FakeMediaProvider;
import testing.Finger;

/**
 * An area shot (and likewise a long shot or a recording) is saved through FensaBexUtil, which
 * shows its preview thumbnail; a tap opens the saved image in the edit screen. A saved recording's
 * preview plays the video on a tap, and its share button starts the chooser.
 *
 * Waits for: FensaBexUtil, ScreenShotInfo and the thumbnail classes in the build, and the app start
 * (FensaBexApp as the manifest's Application).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewThumbnailTest {
    /**
     * The title the thumbnail window carries; previewWindow matches against it.
     */
    private static final String THUMBNAIL_TITLE = "ThumbnailFloatingWindow";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Inserts and queries through the content resolver under MediaStore.AUTHORITY go to
        // FakeMediaProvider, which savedRecording and onlySavedImage rely on.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // Robolectric's storage reports no free space; a device has room for the shot.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        // The app keeps the storage path it first saw in a static field: on a device it never
        // changes, here each test has its own folder.
        ReflectionHelpers.setStaticField(VivoStorageManager.class, "externalStoragePath",
                Environment.getExternalStorageDirectory().getAbsolutePath());
        // The trampoline scheduler runs work immediately on the calling thread, so an asynchronous
        // save has finished by the time the main looper is idled.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Stores the consent value that agreeing to the privacy statement leaves.
        Settings.System.putInt(app.getContentResolver(), "privacy_authorize_dialog_show", 1);
        // PreviewManager is a process singleton: a preview an earlier test left open belongs to its app.
        ReflectionHelpers.setField(PreviewManager.getInstance(), "thumbnail", null);
        // With no thumbnail and state NONE, state assertions start from a known point.
        ReflectionHelpers.setField(PreviewManager.getInstance(), "state", com.vivo.smartshot.ui.preview.PreviewState.NONE);
    }

    @After
    public void tearDown() {
        // Let a preview left on screen time out, so the next test starts with none.
        idleFor(20000);
        // Other tests get the normal IO scheduler and file system stats again.
        RxJavaPlugins.reset();
        ShadowStatFs.reset();
    }

    @Test
    public void savedAreaShotShowsItsPreviewAndATapOpensTheImage() {
        Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(200, 40, 40));

        // The type rectshot travels through the save to the edit intent as screenShotType.
        FensaBexUtil.saveImageAsync(shot, app, new ScreenShotInfo("rectshot", false, new ScreenshotSaveListener(),
                new ForegroundDumpInfo(false, false, null, "com.example", "com.example", "com.example.Main",
                        null, "fullscreen", null, null, false)));
        ShadowLooper.idleMainLooper();

        View window = previewWindow();
        assertNotNull("preview window shown", window);
        // Right after appearing, the preview is in its zoomed-out state.
        assertEquals(PreviewState.STATE_ZOOMOUT, PreviewManager.getInstance().getState());
        // Read now, while exactly one image row exists, to compare with the edit intent's data.
        Uri saved = onlySavedImage();

        // A second lets the thumbnail's image load; tapping before it has a drawable would test an
        // empty preview.
        idleFor(1000);
        ThumbnailView thumbnail = window.findViewById(R.id.screenshot_thumbnail);
        assertNotNull("preview shows the shot", thumbnail.getDrawable());
        Finger.tap(thumbnail);
        // 100 ms runs the click's handling.
        idleFor(100);

        Intent edit = shadowOf(app).getNextStartedActivity();
        assertNotNull("edit screen started", edit);
        assertEquals("com.vivo.smartshot.edit.ScreenShotEditActivity", edit.getComponent().getClassName());
        assertEquals(saved, edit.getData());
        assertEquals("rectshot", edit.getStringExtra("screenShotType"));

        // Two more seconds let the preview close once the editor has taken over.
        idleFor(2000);
        assertNull("preview gone once the editor took over", previewWindow());
        assertEquals(PreviewState.NONE, PreviewManager.getInstance().getState());
    }

    @Test
    public void savedRecordingShowsItsPreviewAndATapPlaysTheVideo() throws Exception {
        // The gallery plays videos on a device.
        ComponentName player = new ComponentName(GalleryAppUtils.GALLERY_PACKAGE, "com.vivo.gallery.VideoPlayer");
        // Added only if missing, so a player the package manager already knows is kept.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter playsVideo = new IntentFilter("com.vivo.gallery.ACTION_VIEW");
        playsVideo.addCategory(Intent.CATEGORY_DEFAULT);
        playsVideo.addDataType("video/*");
        // With this filter, the gallery's view action for video types resolves to an activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, playsVideo);
        Uri video = savedRecording();

        // Shows a preview for the already saved video from a bitmap of its first frame, with no
        // image saved; the screenrecord type makes a tap play the video.
        FensaBexUtil.showShotFromBitmap(video, firstFrame(), null, "screenrecord", false);
        ShadowLooper.idleMainLooper();

        View window = previewWindow();
        assertNotNull("preview window shown", window);
        idleFor(1000);
        ThumbnailView thumbnail = window.findViewById(R.id.screenshot_thumbnail);
        assertNotNull("preview shows the first frame", thumbnail.getDrawable());
        Finger.tap(thumbnail);
        idleFor(100);

        Intent play = shadowOf(app).getNextStartedActivity();
        assertNotNull("video player started", play);
        assertEquals("com.vivo.gallery.ACTION_VIEW", play.getAction());
        assertEquals(video, play.getData());
        assertEquals("video/*", play.getType());
    }

    @Test
    public void sharingARecordingPreviewStartsTheChooserWithTheVideo() {
        // The system's chooser, as on a device.
        ComponentName systemChooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(systemChooser);
        IntentFilter choosing = new IntentFilter(Intent.ACTION_CHOOSER);
        choosing.addCategory(Intent.CATEGORY_DEFAULT);
        // Makes ACTION_CHOOSER resolve to the system chooser, as it does on a device.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(systemChooser, choosing);
        Uri video = savedRecording();
        FensaBexUtil.showShotFromBitmap(video, firstFrame(), null, "screenrecord", false);
        ShadowLooper.idleMainLooper();
        idleFor(1000);

        Finger.tap(previewWindow().findViewById(R.id.thumbnail_share_button));
        idleFor(100);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertNotNull("chooser started", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The video's content URI is the shared stream.
        assertEquals(video, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The recorder has saved its video to the media store. */
    private Uri savedRecording() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Screenrecording.mp4");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // FakeMediaProvider returns the new row's URI, which the tests compare with the intents.
        return app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static Bitmap firstFrame() {
        Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        // A solid colour, so the frame is not blank.
        frame.eraseColor(Color.rgb(40, 160, 60));
        return frame;
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by the given time and runs every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Uri onlySavedImage() {
        // try-with-resources closes the cursor even when an assertion fails.
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Exactly one row, so the saved image is unambiguous.
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            long id = rows.getLong(rows.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
            // The collection URI with the row's id appended is the form the edit intent is
            // compared against.
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(id));
        }
    }

    private View previewWindow() {
        WindowManager windowManager = app.getSystemService(WindowManager.class);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.getLayoutParams() instanceof WindowManager.LayoutParams
                    && THUMBNAIL_TITLE.contentEquals(((WindowManager.LayoutParams) view.getLayoutParams()).getTitle())
                    && view.getParent() != null) {
                return view;
            }
        }
        return null;
    }
}
