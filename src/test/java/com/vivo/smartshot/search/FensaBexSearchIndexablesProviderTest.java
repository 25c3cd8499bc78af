/*
 * Queries the settings-search provider at its authority through the application's ContentResolver
 * and checks three of its answers: the XML resource row, the non-indexable keys and the raw rows.
 * Every test goes through query(), which fails with the path as its message when no cursor comes
 * back, and closes the cursor with try-with-resources.
 */
package com.vivo.smartshot.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings search asks the provider the manifest declares, as the system Settings app does.
 */
@RunWith(RobolectricTestRunner.class)
public class FensaBexSearchIndexablesProviderTest {
    /**
     * Authority root; each test appends one SearchIndexablesContract path to it.
     */
    private static final String BASE = "content://com.vivo.smartshot.search/";

    private static Cursor query(String path) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor cursor = resolver.query(Uri.parse(BASE + path), null, null, null, null);
        // A null cursor means nothing answered that path.
        assertNotNull(path, cursor);
        return cursor;
    }

    @Test
    public void xmlQueryPointsAtTheSettingsScreen() {
        // Exactly one row is expected, and its class name and intent action are the same activity
        // class name.
        try (Cursor cursor = query(SearchIndexablesContract.INDEXABLES_XML_RES_PATH)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("com.vivo.smartshot.ui.SettingMenuActivity", cursor.getString(
                    SearchIndexablesContract.COLUMN_INDEX_XML_RES_CLASS_NAME));
            assertEquals("com.vivo.smartshot.ui.SettingMenuActivity", cursor.getString(
                    SearchIndexablesContract.COLUMN_INDEX_XML_RES_INTENT_ACTION));
            assertEquals("com.vivo.smartshot", cursor.getString(
                    SearchIndexablesContract.COLUMN_INDEX_XML_RES_INTENT_TARGET_PACKAGE));
            int xml = cursor.getInt(SearchIndexablesContract.COLUMN_INDEX_XML_RES_RESID);
            assertTrue("one of the two settings XMLs", xml == 0x7f120007 || xml == 0x7f120008);
            // The XML really is the settings screen.
            assertEquals("xml", RuntimeEnvironment.getApplication().getResources()
                    .getResourceTypeName(xml));
        }
    }

    @Test
    public void nonIndexableKeysHideTheTextRowsAndTheRowsThisDeviceHides() {
        List<String> keys = new ArrayList<>();
        try (Cursor cursor = query(SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH)) {
            // Column 0 holds the key; all rows are collected before any check.
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
        }
        assertTrue(keys.contains("record_dndmode_explanation"));
        assertTrue(keys.contains("screen_shot_floating_window_explanation"));
        // A phone: no pen row and no fold-only row.
        assertTrue(keys.contains("capture_by_pen"));
        assertTrue(keys.contains("key_of_switch_no_stop_record"));
    }

    @Test
    public void rawQueryHasTheRawColumnsAndNoRows() {
        try (Cursor cursor = query(SearchIndexablesContract.INDEXABLES_RAW_PATH)) {
            // The column count must equal the contract's raw column list even though no rows come
            // back.
            assertEquals(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length, cursor.getColumnCount());
            assertEquals(0, cursor.getCount());
        }
    }
}
