/*
 * Plants leftover recording files in the screenshot folder, some with a pending media row in a
 * fake MediaStore provider. It then runs ScreenRecorderUtils.cleanUpInBackground and polls until
 * the background work has acted. setUp first waits until no thread is running ScreenRecorderUtils
 * code, then registers the fake provider and a primary storage volume with free space, and makes
 * sure the folder exists. The tests check which files are kept, which rows are published, and that
 * show_touches is switched off.
 */
package app.screenrecord2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.vivo.smartshot.manager.VivoStorageManager;
import com.vivo.smartshot.utils.FensaBexUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import prefs.FensaBexPrefs;
import shadows.FakeMediaProvider;

/**
 * The clean-up the application runs at start (ScreenRecorderUtils.cleanUpInBackground): a
 * recording left pending by a killed process is published when it holds data, and deleted when
 * it is empty or the media store has no row for it; the touch display a recording turned on is
 * turned off again.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderUtilsTest {
    private Application app;
    private File folder;

    @Before
    public void setUp() throws InterruptedException {
        // Preferences are reset so the touch-track flag starts unset in every test.
        prefs.PrefsReset.reset();
        app = RuntimeEnvironment.getApplication();
        // The app start (this test's, or a late one of an earlier test) runs the same clean-up on a
        // thread of its own; it ends first, so that it neither publishes nor deletes this test's files.
        waitFor("the app start's clean-up", () -> Thread.getAllStackTraces().values().stream()
                .flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().equals(ScreenRecorderUtils.class.getName())));
        // Registering the fake provider under the MediaStore authority sends the resolver's
        // inserts and queries to it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // The device's primary storage volume, which Robolectric's StorageManager lacks, with 400 MB free.
        ShadowStorageManager storage = shadowOf(app.getSystemService(StorageManager.class));
        // The volume is added only if none is listed, so it is never added twice.
        if (storage.getVolumeList().length == 0) {
            storage.addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
                    "Internal storage", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                    .setIsPrimary(true).setIsEmulated(true).build());
        }
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        // The folder comes from the refreshed storage path plus the screenshot folder name, the
        // same place the clean-up scans.
        folder = new File(VivoStorageManager.getInstance().refreshStoragePath() + FensaBexUtil.getScreenshotFolder());
        assertTrue(folder.isDirectory() || folder.mkdirs());
    }

    /**
     * Writes the given number of zero bytes. A size of 0 leaves an empty file.
     */
    private File leftover(String name, int bytes) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * Inserts a row with IS_PENDING set to 1 for the file's path and size, and returns the row's
     * uri for later queries.
     */
    private Uri pendingRow(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        return app.getContentResolver().insert(ScreenRecorderUtils.getVideoContentUri(), values);
    }

    private int isPending(Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            // The row must still exist. A missing row fails here rather than reading as not
            // pending.
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_PENDING));
        }
    }

    /** The clean-up runs on a pool thread of its own. */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 10 s. An interrupt is passed to the caller as
        // InterruptedException.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void leftoverRecordingWithDataIsPublished() throws Exception {
        // The ".pending-" part of the name marks the file as a leftover. 4096 bytes count as data.
        File file = leftover("Screenrecording_20260101_101010.pending-1.mp4", 4096);
        Uri row = pendingRow(file);
        FensaBexPrefs.putBoolean2(app, "key_shot_video_record_touch_track", true);
        Settings.System.putInt(app.getContentResolver(), "show_touches", 1);

        ScreenRecorderUtils.cleanUpInBackground(app);

        waitFor("row published", () -> isPending(row) == 0);
        assertTrue(file.exists());
        // The default of 1 means a missing setting would fail the check, so only an explicit 0
        // passes.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "show_touches", 1));
    }

    @Test
    public void emptyLeftoverRecordingIsDeleted() throws Exception {
        File file = leftover("Screenrecording_20260101_101010.pending-2.mp4", 0);
        Uri row = pendingRow(file);

        ScreenRecorderUtils.cleanUpInBackground(app);

        waitFor("file deleted", () -> !file.exists());
        // The empty file is deleted, and its row keeps IS_PENDING at 1.
        assertEquals(1, isPending(row));
    }

    @Test
    public void leftoverRecordingWithoutRowIsDeletedAndOtherFilesStay() throws Exception {
        File orphan = leftover("Screenrecording_20260101_101010.pending-3.mp4", 4096);
        // A name without the pending marker marks a finished recording, which the clean-up leaves
        // alone.
        File finished = leftover("Screenrecording_20260101_090000.mp4", 4096);

        ScreenRecorderUtils.cleanUpInBackground(app);

        waitFor("orphan deleted", () -> !orphan.exists());
        assertTrue(finished.exists());
        assertFalse(orphan.exists());
    }
}
