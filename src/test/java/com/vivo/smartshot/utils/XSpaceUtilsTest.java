/*
 * Checks how XSpaceUtils.moveMediaToXSpace reports back through its callback when a shot is moved
 * to the second space. Each test registers OneRowMedia under the shot's authority, so the media
 * lookup yields id 42, and records every callback call as a "done/flag" string. With no activity
 * for the verify action, the test expects one failed report. With such an activity registered, it
 * expects the verify intent to carry the id and a progress binder, and one successful report once
 * that binder is driven past its total.
 */
package com.vivo.smartshot.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.vivo.smartshot.ui.FensaBexApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import xspace.IXSpaceMoveProcessCallback;

/**
 * Moving a saved shot into the second space (waits for FensaBexApp and FensaBexUtil).
 */
@RunWith(RobolectricTestRunner.class)
public class XSpaceUtilsTest {

    /** Media rows: every uri answers with id 42. */
    public static class OneRowMedia extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection and selection and always answers with one _ID row of 42, so
         * whatever the code queries, 42 is the id that must reach mediaId_list.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Files.FileColumns._ID});
            cursor.addRow(new Object[]{42L});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Because each call is appended, the assertions check the number of calls as well as their
     * values; a second call would break List.of with one entry.
     */
    private final List<String> results = new ArrayList<>();
    private final Uri shot = Uri.parse("content://test.media/external/images/media/42");

    @Test
    public void withoutTheSecondSpaceAppTheMoveFails() {
        Application app = FensaBexApp.getInstance();
        // The authority must match the one in shot, or the uri would not resolve to OneRowMedia.
        Robolectric.setupContentProvider(OneRowMedia.class, "test.media");

        XSpaceUtils.moveMediaToXSpace(shot, app, (done, flag) -> results.add(done + "/" + flag), false);

        assertEquals(List.of("false/false"), results);
    }

    @Test
    public void theVerifyPageGetsTheShotAndReportsTheMoveDone() throws Exception {
        Application app = FensaBexApp.getInstance();
        Robolectric.setupContentProvider(OneRowMedia.class, "test.media");
        ComponentName verifyPage = new ComponentName("com.vivo.xspace", "com.vivo.xspace.VerifyActivity");
        // Robolectric's package manager resolves the verify action only after both the activity
        // and its filter are added.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(verifyPage);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(verifyPage,
                new IntentFilter("com.vivo.xspace.action.VERIFY_PAGE"));

        XSpaceUtils.moveMediaToXSpace(shot, app, (done, flag) -> results.add(done + "/" + flag), false);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.vivo.xspace.action.VERIFY_PAGE", started.getAction());
        assertArrayEquals(new long[]{42L}, started.getLongArrayExtra("mediaId_list"));
        // The second space reports progress through the binder it was handed; one past the total
        // means done.
        Bundle extra = started.getBundleExtra("extra");
        IXSpaceMoveProcessCallback progress =
                (IXSpaceMoveProcessCallback) extra.getBinder("move_process_handle");
        Bundle state = new Bundle();
        state.putBoolean("isMoveProcessInBackground", false);
        progress.update(1, 1, state);
        // The first update reaches the total and adds nothing to results; only the second, one
        // past it, gives true/true.
        progress.update(2, 1, state);

        assertEquals(List.of("true/true"), results);
    }
}
