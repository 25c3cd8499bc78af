/*
 * Exports a bitmap through ImageExporter into FakeMediaProvider and reads the inserted rows back.
 * The exporter keeps its compress format between calls. The first export uses its JPEG default;
 * setCompressFormat then switches it to PNG. The second export uses the same request UUID and part
 * index 1, and its name gets a _1 suffix. assertRow looks each row up by its returned uri and
 * checks the display name, mime type, relative path and published state.
 */
package com.vivo.smartshot.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;

import java.io.InputStream;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import shadows.FakeMediaProvider;

/**
 * A screenshot becomes a published MediaStore image in the screenshot folder; a part image of the
 * same request gets its own name, and the format chosen for it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageExporterTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Registered under MediaStore.AUTHORITY, so the exporter's inserts and this test's queries
        // reach the same provider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        resolver = app.getContentResolver();
    }

    @Test
    public void exportsAPublishedJpegThenAPngPartOfTheSameRequest() throws Exception {
        ImageExporter exporter = new ImageExporter(resolver, key -> true);
        Bitmap shot = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(200, 30, 40));
        UUID request = UUID.randomUUID();

        // Runnable::run runs the submitted work on the calling thread, so get() returns a finished
        // result without another thread involved.
        ImageExporter.ExportedImage main = exporter.export(Runnable::run, request, shot, null, null, 0).get();
        exporter.setCompressFormat(Bitmap.CompressFormat.PNG);
        ImageExporter.ExportedImage part = exporter.export(Runnable::run, request, shot, null, null, 1).get();

        assertEquals(Bitmap.CompressFormat.JPEG, main.format);
        assertEquals(Bitmap.CompressFormat.PNG, part.format);
        // Expects four, four and six digits after Screenshot_ and a .jpg ending. The part at index
        // 1 also carries _1 before its .png ending.
        assertRow(main, "Screenshot_\\d{4}_\\d{4}_\\d{6}\\.jpg", "image/jpeg");
        assertRow(part, "Screenshot_\\d{4}_\\d{4}_\\d{6}_1\\.png", "image/png");
        try (InputStream in = resolver.openInputStream(part.uri)) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            assertEquals(40, saved.getWidth());
            // (20,40) is the centre of the 40 by 80 shot. PNG is lossless, so the exact colour
            // must come back.
            assertEquals(Color.rgb(200, 30, 40), saved.getPixel(20, 40));
        }
    }

    private void assertRow(ImageExporter.ExportedImage image, String namePattern, String mimeType) {
        try (Cursor row = resolver.query(image.uri, null, null, null, null)) {
            // moveToFirst returns false when the uri matches no row.
            assertTrue(row.moveToFirst());
            String name = row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            assertTrue(name, name.matches(namePattern));
            // The file name the exporter reports must equal the stored display name.
            assertEquals(image.fileName, name);
            assertEquals(mimeType, row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            assertTrue(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)).endsWith("Screenshots"));
            // IS_PENDING 0 means the row is published and visible to other apps.
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_PENDING)));
        }
    }
}
