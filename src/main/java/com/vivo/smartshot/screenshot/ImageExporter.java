/*
 * Saves one screenshot per export() call. export() fixes the format and the capture time, then
 * runs exportToMediaStore on the caller's executor inside a FutureTask. That method builds the
 * file name and the pending row values from dumpInfo: in-game shots go to a Games subfolder and
 * carry the game package in their name. It encodes and tags the image in a temp file, then copies
 * it into the row. Once the row exists, any failure deletes it, and the temp file is removed
 * whatever the outcome.
 */
package com.vivo.smartshot.screenshot;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.vivo.smartshot.flags.FeatureFlags;
import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.LogUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Writes a screenshot bitmap into MediaStore as a new image in the screenshot folder: a pending
 * row first, then the compressed pixels with their EXIF tags and the category trailer, then the
 * row is published. The format is JPEG unless setCompressFormat chose another one for the next export.
 */
public class ImageExporter {
    private static final String TAG = "ImageExporter";

    private static final int JPEG_QUALITY = 90;
    private static final int PNG_QUALITY = 100;

    private final ContentResolver mResolver;
    private final FeatureFlags mFlags;
    /**
     * Starts as JPEG. Only setCompressFormat changes it, and export() reads it once per call.
     */
    private CompressFormat mCompressFormat = CompressFormat.JPEG;

    public ImageExporter(ContentResolver resolver, FeatureFlags flags) {
        mResolver = resolver;
        mFlags = flags;
    }

    /**
     * The format of the exports that follow; JPEG and PNG are supported.
     */
    public void setCompressFormat(CompressFormat format) {
        mCompressFormat = format;
    }

    /**
     * Exports on the given executor. The future's get() returns the saved image, or throws the
     * cause of the failure. sequence tells apart the images of one request (0 is the main image).
     */
    public Future<ExportedImage> export(Executor executor, UUID requestId, Bitmap bitmap,
            UserHandle owner, ForegroundDumpInfo dumpInfo, int sequence) {
        // Format and capture time are taken on the calling thread, so a setCompressFormat call
        // made after export() returns does not affect this image.
        final CompressFormat format = mCompressFormat;
        final long captureTime = System.currentTimeMillis();
        // FutureTask captures any exception from exportToMediaStore, and get() rethrows it wrapped
        // in ExecutionException.
        FutureTask<ExportedImage> task = new FutureTask<>(
                () -> exportToMediaStore(requestId, bitmap, owner, dumpInfo, sequence, format, captureTime));
        executor.execute(task);
        return task;
    }

    private ExportedImage exportToMediaStore(UUID requestId, Bitmap bitmap, UserHandle owner,
            ForegroundDumpInfo dumpInfo, int sequence, CompressFormat format, long captureTime)
            throws IOException {
        String fileName = createFilename(captureTime, dumpInfo, sequence, format);
        LogUtils2.debug(TAG, "export " + requestId + " #" + sequence + ": " + fileName);

        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only another user's image needs that user's id in the collection uri. A null owner or
        // the current user saves into this process's own collection.
        if (owner != null && !owner.equals(Process.myUserHandle())) {
            collection = ContentProvider.maybeAddUserId(collection, owner.getIdentifier());
        }
        // The image is encoded and tagged in a temporary file first, as EXIF tags are written to a
        // file, then copied into the new row.
        File encoded = File.createTempFile("screenshot", format == CompressFormat.PNG ? ".png" : ".jpg");
        // Inserting the row as pending keeps it hidden from other apps until the update below
        // clears IS_PENDING.
        Uri uri = mResolver.insert(collection, createPendingValues(fileName, dumpInfo, format, bitmap, captureTime));
        // The temp file is deleted here because the try/finally that would delete it has not
        // started yet.
        if (uri == null) {
            encoded.delete();
            throw new IOException("MediaStore refused the row for " + fileName);
        }
        try {
            // PNG is lossless, so compress ignores its quality value; JPEG is written at 90.
            int quality = format == CompressFormat.PNG ? PNG_QUALITY : JPEG_QUALITY;
            try (OutputStream out = new FileOutputStream(encoded)) {
                // compress reports failure by returning false. Turning that into an IOException
                // sends it through the row-deleting catch below.
                if (!bitmap.compress(format, quality, out)) {
                    throw new IOException("failed to encode " + fileName);
                }
            }
            // Tags are written after encoding and before the copy because writeExif rewrites the
            // temp file. A failure there is only logged, and the image is then saved without the
            // tags.
            writeExif(encoded, bitmap, captureTime);
            try (OutputStream out = mResolver.openOutputStream(uri)) {
                if (out == null) {
                    throw new IOException("no output stream for " + uri);
                }
                Files.copy(encoded.toPath(), out);
                // Whatever appendCategoryToStream writes follows the encoded image bytes in the
                // stored file, on the same stream.
                if (dumpInfo != null) {
                    FensaBexUtil.appendCategoryToStream(out, dumpInfo, "fastshot");
                }
            }

            ContentValues publish = new ContentValues();
            publish.put(MediaStore.MediaColumns.IS_PENDING, 0);
            // MediaStore gives pending rows an expiry date after which it may remove them, so
            // publishing also clears DATE_EXPIRES.
            publish.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
            mResolver.update(uri, publish, null, null);
        } catch (IOException | RuntimeException e) {
            // The half-written row is removed so no pending row is left behind, and the same
            // exception is rethrown so the future fails with it.
            mResolver.delete(uri, null, null);
            throw e;
        } finally {
            encoded.delete();
        }
        return new ExportedImage(uri, format, fileName);
    }

    private static ContentValues createPendingValues(String fileName, ForegroundDumpInfo dumpInfo,
            CompressFormat format, Bitmap bitmap, long captureTime) {
        // RELATIVE_PATH gets the folder path without its first character, so getScreenshotFolder()
        // must return at least one character.
        String folder = FensaBexUtil.getScreenshotFolder().substring(1);
        if (dumpInfo != null && dumpInfo.isShotInGame()) {
            folder = folder + "/Games";
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, format == CompressFormat.PNG ? "image/png" : "image/jpeg");
        values.put(MediaStore.MediaColumns.WIDTH, bitmap.getWidth());
        values.put(MediaStore.MediaColumns.HEIGHT, bitmap.getHeight());
        // DATE_ADDED and DATE_MODIFIED are in seconds and DATE_TAKEN is in milliseconds. A capture
        // at 1706745599123 ms stores 1706745599 in the first two.
        values.put(MediaStore.MediaColumns.DATE_ADDED, captureTime / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, captureTime / 1000);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, captureTime);
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        return values;
    }

    /**
     * Screenshot_2024_0131_235959.jpg; the later images of one request get _1, _2 and an in-game
     * shot the game's package.
     */
    private static String createFilename(long captureTime, ForegroundDumpInfo dumpInfo, int sequence,
            CompressFormat format) {
        StringBuilder name = new StringBuilder("Screenshot_");
        // A new SimpleDateFormat per call keeps this formatter, which is not thread-safe, from
        // being shared between export tasks.
        name.append(new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.getDefault()).format(new Date(captureTime)));
        // Sequence 0 adds nothing. Sequence 2 of an in-game shot of package g ends in _2_g.jpg,
        // because the sequence comes before the game suffix and the extension.
        if (sequence > 0) {
            name.append('_').append(sequence);
        }
        if (dumpInfo != null && dumpInfo.isShotInGame() && dumpInfo.getGameInfo() != null
                && !dumpInfo.getGameInfo().isEmpty()) {
            name.append('_').append(dumpInfo.getGameInfo());
        }
        name.append(format == CompressFormat.PNG ? ".png" : ".jpg");
        return name.toString();
    }

    /**
     * Errors are only logged, so the export continues with an untagged file.
     */
    private static void writeExif(File image, Bitmap bitmap, long captureTime) {
        try {
            ExifInterface exif = new ExifInterface(image);
            exif.setAttribute(ExifInterface.TAG_SOFTWARE, "Android " + Build.DISPLAY);
            exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, Integer.toString(bitmap.getWidth()));
            exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, Integer.toString(bitmap.getHeight()));
            // The device's default zone at export time is used, so the offset tag matches the
            // local time written beside it.
            ZonedDateTime time = ZonedDateTime.ofInstant(Instant.ofEpochMilli(captureTime), ZoneId.systemDefault());
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL,
                    DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss").format(time));
            // SSS gives the milliseconds of the capture, for example 123 for a time ending in 123
            // ms.
            exif.setAttribute(ExifInterface.TAG_SUBSEC_TIME_ORIGINAL, DateTimeFormatter.ofPattern("SSS").format(time));
            // The XXX pattern prints Z for a zero offset, which is not the ±HH:MM form EXIF uses,
            // so UTC is spelled out as +00:00.
            exif.setAttribute(ExifInterface.TAG_OFFSET_TIME_ORIGINAL, Objects.equals(time.getOffset(), ZoneOffset.UTC)
                    ? "+00:00" : DateTimeFormatter.ofPattern("XXX").format(time));
            exif.saveAttributes();
        } catch (IOException e) {
            LogUtils2.error(TAG, "writeExifError: " + e);
        }
    }

    /**
     * A saved image: its MediaStore uri, the format it was written in and its file name.
     */
    public static class ExportedImage {
        /**
         * fileName is the name requested for the row and matches the name createFilename built.
         */
        public final Uri uri;
        public final CompressFormat format;
        public final String fileName;

        ExportedImage(Uri uri, CompressFormat format, String fileName) {
            this.uri = uri;
            this.format = format;
            this.fileName = fileName;
        }
    }
}
