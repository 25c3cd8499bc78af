/*
 * Static helpers for a screenshot and screen-recording app: they save captured bitmaps through
 * MediaStore or straight to a file, share and edit the results, work out capture rectangles and
 * screen sizes, read and write system settings, and send the app's broadcasts. saveImage is the
 * core path: saveImageAsync runs it on an RxJava io thread and hands the resulting uri to a share
 * chooser or to a preview's UriHolder on the main thread. Several public static fields carry state
 * between callers. isRedirectRenneBex and redirectRenneBexPath must be set before a "longshot"
 * save to divert it to a fixed file, and saveImage leaves savedImagePath and saveFinished for
 * others to read. Navigation-bar data is computed once by initNavigationData and cached until
 * setNavDataInitialized(false). pendingShare is raised by shareAsPending and cleared only when a
 * share copy finishes in shareImageToTarget.
 */
package com.vivo.smartshot.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FtBuild;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.UserManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.FtDeviceInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.analytics.EventReporter;
import bus.LiveDataBus;
import category.CategoryWriter;
import com.vivo.imageprocess.codec.ImageCodecEngine;
import com.vivo.smartshot.R;
import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo;
import com.vivo.smartshot.manager.ScreenShotManager;
import com.vivo.smartshot.manager.VivoStorageManager;
import com.vivo.smartshot.screenshot.SettingsReader;
import com.vivo.smartshot.thumbnail.ThumbnailUtil;
import com.vivo.smartshot.thumbnail.UriHolder;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.vdc.FensaBexEventParams;
import com.vivo.virtualbutton.service.MutexModel;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.scene.HorizontalScene;
import com.vivo.widget.hover.scene.SingleScene;
import app.config.DeviceConfig2;
import floatwindow.SystemPropertiesHelper;
import floatwindow.WindowManagerWrapper;
import image.fill.FillRegion;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import app.listener.ScreenshotSaveListener;
import app.listener.UriCallback;
import app.shot.report.ShotReportUtils;
import rennebex.RenneBexState;
import app.shot.info.ScreenShotInfo;
import app.draverio.DraveRioSdk;

/**
 * Abstract and never instantiated here; every member is static, so all state below is process-wide
 * and shared by every caller on every thread.
 */
public abstract class FensaBexUtil {
    /**
     * Target file for a redirected long shot; saveImage creates its parent folders, swaps null for
     * an empty string, and writes the JPEG there directly without a MediaStore row.
     */
    public static String redirectRenneBexPath;
    /**
     * Absolute path of the file most recently chosen by saveImage; it is later reused to measure
     * the written file for the "_size" column.
     */
    public static String savedImagePath;
    /**
     * Raw list of fast-shot uris; a successful long-shot save pops the last entry and deletes that
     * MediaStore row.
     */
    public static ArrayList fastShotUris;
    /**
     * Set by changeFinalRecordPath and reset to null 500 ms later when its parent folder can't be
     * created or written.
     */
    public static String finalRecordPath;

    /**
     * Read once at class load from a system property, defaulting to an empty string; isMtkPlatform
     * compares it with "MTK".
     */
    private static final String productSolution = SystemPropertiesHelper.get("ro.vivo.product.solution", "");
    /**
     * Cleared when saveImage starts a disk save; set again on the MediaStore exits (success,
     * compress failure, caught exception, missing stream) and when storage is short.
     */
    public static boolean saveFinished;

    /**
     * Read only through isRecordingActive; it starts false.
     */
    private static boolean recordingActive;

    /**
     * Reflection handle and receiver for isWideColorGamutSupported, built lazily on the first call
     * and reused afterwards.
     */
    private static Method wideColorGamutMethod;
    private static Object colorManager;

    /**
     * Recording length limit in milliseconds; setRecordDuration caps it at 50,399,000 ms, which is
     * 13 h 59 min 59 s.
     */
    private static long recordDuration;
    /**
     * Shown or hidden state for the record stop button; resetRecordStopButtonVisibility restores
     * true.
     */
    private static boolean recordStopButtonVisible;
    /**
     * Whether recording goes on with the screen off; resetKeepRecordingWhenScreenOff restores
     * false.
     */
    private static boolean keepRecordingWhenScreenOff;
    private static boolean reservedStateFlag;
    private static boolean reservedModeFlag;
    /**
     * Stays -1 unless KeyEvent declares a KEYCODE_FINGERPRINT_KEY field; see the static block.
     */
    private static int fingerprintKeyCode;

    /**
     * Cache guard for the two navigation-bar values below; while false, the next getter with a
     * context runs initNavigationData.
     */
    private static boolean navDataInitialized;
    private static int navigationBarHeight;
    /**
     * -1 until initialised or when the gesture setting is unknown; otherwise 0 for button
     * navigation, or the gesture setting value 1 or 2.
     */
    private static int navigationBarStatus;

    /**
     * saveImage clears this for every shot type except "longshot", so only a long shot can be
     * diverted to redirectRenneBexPath.
     */
    public static boolean isRedirectRenneBex;

    /**
     * Chooses the auto-delete share flow in shareImageToTarget; set by shareAsPending and reset
     * only inside the copy-finished callback.
     */
    private static boolean pendingShare;

    /**
     * Overlay shown while showShotFromBitmap prepares a preview; replaced on each initFloatWindow
     * call and hidden after the preview is posted or on error.
     */
    private static MeasureViewManager measureViewManager;
    static {
        // Default values for the shared state; recordDuration starts at the same cap that
        // setRecordDuration enforces.
        fastShotUris = new ArrayList();
        recordingActive = false;
        isRedirectRenneBex = false;
        finalRecordPath = null;

        recordDuration = 50399000L;
        recordStopButtonVisible = true;
        keepRecordingWhenScreenOff = false;
        reservedStateFlag = false;
        reservedModeFlag = false;
        fingerprintKeyCode = -1;
        // Scans KeyEvent's declared fields by name first, so builds without the field never reach
        // getField and simply keep -1.
        try {
            Class<?> keyEvent = Class.forName("android.view.KeyEvent");
            Field[] keyEventFields = keyEvent.getDeclaredFields();
            for(Field field : keyEventFields) {
                if(field.getName().equals("KEYCODE_FINGERPRINT_KEY")) {
                    try {
                        // For a static field the target argument is ignored, so the -1 passed here
                        // is not a default value; a lookup failure only logs and leaves the -1 set
                        // above.
                        fingerprintKeyCode = keyEvent.getField("KEYCODE_FINGERPRINT_KEY").getInt(-1);
                    } catch (NoSuchFieldException e1) {
                        LogUtils2.error("FensaBexUtil", "getVivoKeyCodeFingerPrint NoSuchFieldException：" + e1.getMessage());
                    } catch (IllegalAccessException e2) {
                        LogUtils2.error("FensaBexUtil", "getVivoKeyCodeFingerPrint IllegalAccessException：" + e2.getMessage());
                    }
                }
            }
        }catch (ClassNotFoundException e) {
            LogUtils2.error("FensaBexUtil", "getVivoKeyCodeFingerPrint ClassNotFoundException：" + e.getMessage());
        }
        // The navigation cache starts empty, so the first getNavigationBarHeight or
        // getNavigationBarStatus call with a context fills it.
        navDataInitialized = false;
        navigationBarHeight = 0;
        navigationBarStatus = -1;
    }

    /**
     * Clears pixels of bitmap along the border of the region src marks with expectValue, and
     * reports whether any other pixel carries noMiniMumThresholds. A pixel is cleared when src has
     * expectValue there and bitmap is 0 at distance RoadDownLineConts straight up, down, left or
     * right. For example, with RoadDownLineConts 2, a marked pixel at row 10, column 5 is cleared
     * when bitmap reads 0 at row 8. Both bitmaps must cover rect, because getPixel throws outside
     * a bitmap; upward and leftward probes may reach outside rect but stay at 0 or above.
     */
    public static boolean erodeEdgePixels(Bitmap src, Bitmap bitmap, Rect rect, int expectValue, int noMiniMumThresholds, int RoadDownLineConts) {
        boolean exitAddEdge;
        // Null or recycled inputs return false before any pixel is read, so nothing is changed.
        if (src == null || src.isRecycled() || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        // Parallel lists: edgeXS holds the column and edgeYS the row of each pixel to clear, in
        // scan order.
        ArrayList<Integer> edgeXS = new ArrayList<>();
        ArrayList<Integer> edgeYS = new ArrayList<>();
        exitAddEdge = false;
        // x walks the rows and y the columns of the rect
        for (int x = rect.top; x < rect.bottom; x++) {
            for (int y = rect.left; y < rect.right; y++) {
                // getPixel takes (column, row), so y is passed first here and in every probe
                // below.
                int pixel = src.getPixel(y,x);
                int bitPixel = bitmap.getPixel(y,x);
                if (pixel == expectValue) {
                    //需要删除
                    if (x - RoadDownLineConts >= 0 && bitmap.getPixel(y,x - RoadDownLineConts) == 0) {
                        edgeXS.add(y);
                        edgeYS.add(x);
                    }else if((x + RoadDownLineConts < rect.bottom && bitmap.getPixel(y,x + RoadDownLineConts) == 0)){
                        edgeXS.add(y);
                        edgeYS.add(x);
                    }else if(y - RoadDownLineConts >= 0 && bitmap.getPixel(y - RoadDownLineConts,x) == 0) {
                        edgeXS.add(y);
                        edgeYS.add(x);
                    }else if(y + RoadDownLineConts < rect.right && bitmap.getPixel(y + RoadDownLineConts,x) == 0) {
                        edgeXS.add(y);
                        edgeYS.add(x);
                    }
                } else if ((bitPixel == noMiniMumThresholds) && !exitAddEdge) {
                    exitAddEdge = true;
                }
            }
        }
        // Clearing happens only after the full scan, so pixels zeroed in this pass do not act as
        // transparent neighbours for other pixels in the same pass.
        for (int m=0; m < edgeXS.size(); m++){
            int mX = edgeXS.get(m);
            int mY = edgeYS.get(m);
            bitmap.setPixel(mX,mY,0);
        }
        return exitAddEdge;
    }


    /**
     * Shows a "file sending" toast and returns true when the top task's activity is the app-share
     * display screen; a null context returns false with no toast.
     */
    public static boolean toastIfShareDisplayTop(Context context) {
        boolean res = false;
        if (context == null) {
            return false;
        }
        String activity = getTopActivityClassName(context);
        if ("com.vivo.appshare.DisplayActivity".equals(activity)) {
            ToastUtils.show(context, context.getString(R.string.file_sending_transmission));
            res = true;
        }
        return res;
    }


    //回收 Bitmap
    public static void recycleBitmap(Bitmap bitmap) {
        // Skipping null and already-recycled bitmaps lets saveImage call this on every exit path
        // without tracking whether the bitmap was freed earlier.
        if ((null != bitmap) && (!bitmap.isRecycled())) {
            bitmap.recycle();
        }
    }

    /**
     * Builds an ARGB colour from an alpha fraction and an RGB value.
     */
    public static int withAlpha(float f, int colorWithoutAlpha) {
        // The alpha byte is f*255 truncated and clamped to 0..255, and the mask keeps only the low
        // 24 bits of the colour. For example, f 0.5 gives 127 (127.5 truncated), so the result is
        // 0x7F000000 plus the RGB; a shift of 255 gives a negative int, which is still a valid
        // ARGB value.
        return (Math.min(255, Math.max(0, (int) (f * 255.0f))) << 24) + (16777215 & colorWithoutAlpha);
    }


    /**
     * A failed lookup (null) counts as not zero, so callers treat an unknown scale as animations
     * enabled.
     */
    public static boolean isAnimatorScaleZero() {
        Float floatV = getAnimatorScale();
        return (floatV != null && floatV == 0.0f);
    }

    /**
     * Queues a single file for media scanning; the listener is called when the scan of that path
     * ends.
     */
    public static void scanMediaFile(Context context, String filePath, String mimeType, MediaScannerConnection.OnScanCompletedListener onScanCompletedListener) {
        MediaScannerConnection.scanFile(context, new String[]{filePath}, new String[]{mimeType}, onScanCompletedListener);
    }


    /**
     * Reads the animator duration scale from the window manager service by reflection; null when
     * the service or method is unavailable.
     */
    public static Float getAnimatorScale() {
        try {
            // Static getWindowManagerService is invoked with a null receiver and no arguments.
            Object wm = Class.forName("android.view.WindowManagerGlobal").getMethod("getWindowManagerService", new Class[0]).invoke(null, new Object[0]);
            if (wm != null) {
                return (Float) wm.getClass().getDeclaredMethod("getCurrentAnimatorScale", new Class[0]).invoke(wm, new Object[0]);
            }
            LogUtils2.warn("FensaBexUtil", "getCurrentAnimatorScale: wms is null");
            return null;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogUtils2.error("FensaBexUtil", "getCurrentAnimatorScaleError: " + e);
            return null;
        }
    }

    /**
     * True when the volume holding filePath has at least 15 MiB free.
     */
    public static boolean hasEnoughStorage(File filePath) {
        int space = 0;
        try {
            StatFs sf = new StatFs(filePath.getPath());
            // Free bytes are block size times available blocks, divided by 1,048,576 to get whole
            // MiB before the int cast. For example, 4,096-byte blocks with 3,840 free give
            // 15,728,640 bytes, so 15 MiB, which passes; 3,839 free blocks give 14 MiB, which
            // fails.
            space = (int) ((sf.getBlockSizeLong() * sf.getAvailableBlocksLong()) / 1048576);
        } catch (IllegalArgumentException e) {
            LogUtils2.info("FensaBexUtil", "isAvailableExternalMemory: " + e);
            // An invalid path makes StatFs throw IllegalArgumentException, which is treated as
            // enough space so the save is not blocked.
            return true;
        }
        return space >= 15;
    }

    /**
     * Saves the bitmap and returns its MediaStore uri, or null when nothing usable was inserted.
     * "fastshot" is JPEG at quality 90, "longshot" is the JPEG of rows offset to offset+addHeight
     * from ImageCodecEngine, and any other type is PNG. A redirected long shot goes straight to
     * redirectRenneBexPath, is reported by broadcast and returns null. Otherwise a pending
     * MediaStore row is inserted, filled through a stream, given EXIF data and then published. The
     * bitmap is recycled on every return path, so callers must pass a copy if they still need the
     * pixels.
     */
    public static Uri saveImage(Bitmap bitmap, int offset, int addHeight, Context context, final ScreenShotInfo shotInfo) {
        Uri tmpUri;
        long now;
        String screenShotType = shotInfo.getShotType();
        // Only a long shot may keep the redirect flag set by its caller; any other save clears it
        // before the flag is read below.
        if (!"longshot".equals(screenShotType)) {
            FensaBexUtil.isRedirectRenneBex = false;
        }
        LogUtils2.info("FensaBexUtil", "FensaBexUtil.saveImage:screenShotType=" + screenShotType + ", isRedirectRenneBex=" + isRedirectRenneBex);
        // The listener is dereferenced on most paths below, so shotInfo must supply one.
        final ScreenshotSaveListener listener = shotInfo.getSaveImageListener();
        // With too little space, control jumps to the end of the method: a low-storage warning,
        // onSaveFailed("no space") and a recycled bitmap.
        if (VivoStorageManager.hasEnoughSpace()) {
            File imageFile;
            saveFinished = false;
            // Extension and, later, MIME type both follow isJpegShotType, so a fast shot and a
            // long shot become .jpg and every other type .png.
            String suffix = isJpegShotType(screenShotType) ? ".jpg" : ".png";

            // Redirected saves bypass SavedFileUtils and create the redirect file's parent folders
            // first.
            if (FensaBexUtil.isRedirectRenneBex) {
                String parent = getParentDirectory(FensaBexUtil.redirectRenneBexPath);
                File parentFile = new File(parent);
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                if (FensaBexUtil.redirectRenneBexPath == null) {
                    FensaBexUtil.redirectRenneBexPath = "";
                }
                // With an empty path this File has no parent, so the write below fails and the
                // failure branch deletes nothing useful.
                imageFile = new File(FensaBexUtil.redirectRenneBexPath);
            } else {
                // The normal file name comes from SavedFileUtils using the foreground app info and
                // the chosen suffix.
                String fileName = SavedFileUtils.getSavedFilePath(context, shotInfo.getForegroundDumpInfo(), suffix);
                imageFile = new File(fileName);
            }
            // Stored in the shared field before writing, so other code can read the target path
            // while the save runs.
            savedImagePath = imageFile.getAbsolutePath();
            LogUtils2.info("FensaBexUtil", "FensaBexUtil.saveImage() fileName = " + savedImagePath + ", bitmap color space: " + (bitmap == null ? "null" : bitmap.getColorSpace()));
            ForegroundDumpInfo info = shotInfo.getForegroundDumpInfo();
            if (FensaBexUtil.isRedirectRenneBex) {
                // The row count is clamped so the encoder never reads past the bitmap. For
                // example, height 5,000, offset 4,000 and addHeight 1,500 give 1,000 rows; a
                // return code of 0 means success.
                long isSuccess = ImageCodecEngine.saveImageToJpegFile(bitmap, offset,
                        offset + addHeight > bitmap.getHeight() ? bitmap.getHeight() - offset : addHeight, 90, savedImagePath);
                // Category metadata is appended to the written file only when foreground info
                // exists.
                if (info != null) {
                    appendCategoryToFile(savedImagePath, info, screenShotType);
                }
                LogUtils2.info("FensaBexUtil", "saveImageToJpegFile retCode:" + isSuccess + ";start:" + offset + ";rowCount:" + addHeight + ";bitmap Height:" + bitmap.getHeight());

                // These helpers only broadcast while isRedirectRenneBex is set, which holds on
                // this path.
                if (isSuccess == 0) {
                    sendLongshotSaveStatus(context, true, imageFile.getAbsolutePath());
                } else {
                    sendLongshotSaveStatus(context, false, null);
                    sendSaveFailBroadcast(context);
                    // A failed encode deletes the partial file after the failure broadcasts.
                    imageFile.delete();
                }
                recycleBitmap(bitmap);
                return null;
            }
            // The parent folder is needed to build the MediaStore relative path; without it the
            // save stops and returns null.
            File fileFolder = imageFile.getParentFile();
            if (fileFolder == null) {
                LogUtils2.info("FensaBexUtil", "parent is null, recycleBitmap");
                recycleBitmap(bitmap);
                return null;
            }
            // One timestamp feeds both the MediaStore date columns and the EXIF dates, so they
            // agree.
            now = System.currentTimeMillis();
            String mimeType = isJpegShotType(screenShotType) ? "image/jpeg" : "image/png";
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            String galleryPath = fileFolder.getAbsolutePath();
            // relative_path is the folder with the storage root and its slash removed. For
            // example, "/storage/emulated/0/Pictures/Screenshots" with root "/storage/emulated/0"
            // becomes "Pictures/Screenshots".
            values.put("relative_path", galleryPath.replace(VivoStorageManager.getInstance().getExternalStoragePath() + "/", ""));
            values.put("title", imageFile.getName());
            values.put("_display_name", imageFile.getName());
            values.put("mime_type", mimeType);
            values.put("orientation", Integer.valueOf(0));
            values.put("width", Integer.valueOf(bitmap.getWidth()));
            // A long shot records addHeight as its height, because only that many rows are encoded
            // and not the whole bitmap.
            values.put("height", "longshot".equals(screenShotType) ? Integer.valueOf(addHeight) : Integer.valueOf(bitmap.getHeight()));
            // date_added and date_modified are in seconds while datetaken stays in milliseconds;
            // for example, now 12,345,678 ms gives 12,345.
            long nowSeconds = now / 1000;
            values.put("date_added", Long.valueOf(nowSeconds));
            values.put("date_modified", Long.valueOf(nowSeconds));
            values.put("datetaken", Long.valueOf(now));
            // The row stays pending, and so hidden from other apps, until the update after EXIF
            // clears is_pending.
            values.put("is_pending", Integer.valueOf(1));
            // Shots started in XSpace get a "_data" path rewritten for that user by
            // XSpaceUtils.replaceUserId.
            if (info != null && info.isStartInXSpace()) {
                String xSpaceFile = XSpaceUtils.replaceUserId(imageFile.getAbsolutePath());
                LogUtils2.info("FensaBexUtil", "xSpaceFile = " + xSpaceFile);
                values.put("_data", xSpaceFile);
            }
            // Paths outside the primary external storage are inserted into the Files collection of
            // the external volume the storage manager reports; primary-storage paths go into the
            // Images collection.
            if (!savedImagePath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                tmpUri = resolver.insert(MediaStore.Files.getContentUri(VivoStorageManager.getInstance().getExternalVolumeName(context)), values);
            } else {
                tmpUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            OutputStream stream = null;
            // A failed insert leaves nothing to write into, so the bitmap is freed and null is
            // returned; saveFinished stays false on this path.
            if (tmpUri == null) {
                LogUtils2.info("FensaBexUtil", "uri is null, recycleBitmap");
                recycleBitmap(bitmap);
                return null;
            }
            // The stream is closed on each exit from this try, including the exception paths,
            // after the bitmap is recycled.
            try {
                boolean compressSuccess;
                // The listener learns the shot name before writing, on the fast-shot and long-shot
                // branches only.
                if ("fastshot".equals(screenShotType)) {
                    listener.setScreenshotName(screenShotType);
                    stream = resolver.openOutputStream(tmpUri);

                    // A null stream means the row exists but cannot be written; the method still
                    // returns null and leaves the pending row in place.
                    if (stream == null) {
                        LogUtils2.info("FensaBexUtil", "save finished, recycleBitmap");
                        recycleBitmap(bitmap);
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                LogUtils2.error("FensaBexUtil", e.toString());
                            }
                        }
                        saveFinished = true;
                        return null;
                    }
                    stream.flush();

                    // A zero byte count skips compress altogether and counts as failure; otherwise
                    // compress's own result decides.
                    if ((bitmap.getByteCount() <= 0 || !bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream))) {
                        compressSuccess = false;
                    } else {
                        compressSuccess = true;
                    }
                    if (info != null) {
                        // Category data is appended after the JPEG bytes even if compress failed;
                        // compressSuccess alone decides the outcome.
                        appendCategoryToStream(stream, info, screenShotType);
                    }
                } else if ("longshot".equals(screenShotType)) {
                    listener.setScreenshotName(screenShotType);
                    stream = resolver.openOutputStream(tmpUri);

                    if (stream == null) {
                        LogUtils2.info("FensaBexUtil", "save finished, recycleBitmap");
                        recycleBitmap(bitmap);
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                LogUtils2.error("FensaBexUtil", e.toString());
                            }
                        }
                        saveFinished = true;
                        return null;
                    }
                    // The long shot is encoded in memory and then copied into the MediaStore
                    // stream. When offset+addHeight exceeds the height, the full bitmap height is
                    // passed as the row count.
                    byte[] temp = ImageCodecEngine.saveImageToJpegMem(bitmap, offset,
                            offset + addHeight > bitmap.getHeight() ? bitmap.getHeight() : addHeight, 90);
                    LogUtils2.info("FensaBexUtil", "saveImageToJpegMem length:" + temp.length + ";start:" + offset + ";rowCount:" + addHeight + ";bitmap Height:" + bitmap.getHeight());
                    // The category data is written after the image bytes and before the flush.
                    stream.write(temp);
                    if (info != null) {
                        appendCategoryToStream(stream, info, screenShotType);
                    }
                    stream.flush();
                    // For a long shot, success means only that the encoder produced at least one
                    // byte.
                    if (temp.length > 0) {
                        compressSuccess = true;
                    } else {
                        compressSuccess = false;
                    }
                } else {
                    // Every remaining shot type is written as PNG and does not call
                    // setScreenshotName.
                    stream = resolver.openOutputStream(tmpUri);

                    if (stream == null) {
                        LogUtils2.info("FensaBexUtil", "save finished, recycleBitmap");
                        recycleBitmap(bitmap);
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                LogUtils2.error("FensaBexUtil", e.toString());
                            }
                        }
                        saveFinished = true;
                        return null;
                    }
                    // On wide-colour devices the bitmap is tagged as Display P3 before encoding;
                    // setColorSpace changes how the pixels are interpreted, not their values.
                    if (IccProfileUtils.isWideColorSupported()) {
                        bitmap.setColorSpace(ColorSpace.get(ColorSpace.Named.DISPLAY_P3));
                    }
                    // PNG is lossless, so Bitmap.compress ignores the quality of 10.
                    if (bitmap.getByteCount() <= 0 || !bitmap.compress(Bitmap.CompressFormat.PNG, 10, stream)) {
                        compressSuccess = false;
                    } else {
                        compressSuccess = true;
                    }
                    // Unlike the JPEG branches, category data is appended here only after a
                    // successful compress.
                    if (compressSuccess && info != null) {
                        appendCategoryToStream(stream, info, screenShotType);
                    }
                    stream.flush();
                }
                LogUtils2.info("FensaBexUtil", "saveImage: before:" + imageFile.length());
                // Only a successful encode gets EXIF data and is published; a failure removes both
                // the row and the file.
                if (compressSuccess) {
                    // write the EXIF attributes of the saved image
                    try (ParcelFileDescriptor descriptor = resolver.openFile(tmpUri, "rw", null)) {
                        // The descriptor is opened "rw" so ExifInterface can rewrite the file in
                        // place; an IOException here is logged and does not fail the save.
                        ExifInterface exif = new ExifInterface(descriptor.getFileDescriptor());
                        exif.setAttribute("Software", "Android " + Build.DISPLAY);
                        exif.setAttribute("ImageWidth", Integer.toString(bitmap.getWidth()));
                        exif.setAttribute("ImageLength", Integer.toString(bitmap.getHeight()));
                        // The EXIF date fields use the save time in the device's time zone.
                        ZonedDateTime time = ZonedDateTime.ofInstant(Instant.ofEpochMilli(now), ZoneId.systemDefault());
                        // For example, 14:05:09.042 on a given day gives DateTimeOriginal
                        // "yyyy:MM:dd 14:05:09" with the date filled in, and SubSecTimeOriginal
                        // "042".
                        exif.setAttribute("DateTimeOriginal", DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss").format(time));
                        exif.setAttribute("SubSecTimeOriginal", DateTimeFormatter.ofPattern("SSS").format(time));
                        // The "XXX" pattern prints "Z" for a zero offset, so UTC is written out as
                        // "+00:00" to keep the numeric offset form.
                        if (Objects.equals(time.getOffset(), ZoneOffset.UTC)) {
                            exif.setAttribute("OffsetTimeOriginal", "+00:00");
                        } else {
                            exif.setAttribute("OffsetTimeOriginal", DateTimeFormatter.ofPattern("XXX").format(time));
                        }
                        // This ColorSpace value is written only for a Display P3 long shot.
                        if (IccProfileUtils.isDisplayP3(bitmap) && "longshot".equals(screenShotType)) {
                            exif.setAttribute("ColorSpace", "65535");
                        }
                        exif.saveAttributes();
                    } catch (IOException e) {
                        LogUtils2.error("FensaBexUtil", "writeExifError: " + e);
                    }

                    // Reusing the ContentValues after clear() sends only these three columns in
                    // the update.
                    values.clear();
                    values.put("is_pending", Integer.valueOf(0));
                    // The size is measured from the finished file at savedImagePath after EXIF has
                    // rewritten it.
                    values.put("_size", Long.valueOf(new File(savedImagePath).length()));
                    // Clearing date_expires along with is_pending publishes the row for good.
                    values.putNull("date_expires");

                    resolver.update(tmpUri, values, null, null);

                    // Long-shot follow-ups run only when the file exists on disk.
                    if ("longshot".equals(screenShotType)) {
                        if (imageFile.exists()) {
                            // A Display P3 long shot gets an ICC profile written into the file.
                            if (IccProfileUtils.isDisplayP3(bitmap)) {
                                IccProfileUtils.writeIccToFile(context, savedImagePath, true);
                            }

                            // Pops the most recent fast-shot uri, or null when the list is empty,
                            // and deletes its row; a failed delete is only logged.
                            Uri fastShotUri = fastShotUris != null && fastShotUris.size() >= 1 ? (Uri) fastShotUris.remove(fastShotUris.size() - 1) : null;
                            LogUtils2.info("FensaBexUtil", "FensaBexUtil.FAST_SCREENSHOT_FILE_PATH = " + fastShotUri);
                            if (fastShotUri != null && !deleteUri(context, fastShotUri)) {
                                LogUtils2.info("FensaBexUtil", fastShotUri + " hasn't been deleted!!!");
                            }
                            // Reports the resolution as width x encoded height; for example, a
                            // 1080-wide long shot of 6,000 rows reports "1080x6000".
                            EventReporter.reportParam("reso", bitmap.getWidth() + "x" + addHeight, "10278");
                        }
                    }

                    listener.onSaveSuccess();

                } else {
                    // Failure path: a local broadcast, then the MediaStore row and the file are
                    // removed before the listener hears of it.
                    sendSaveFailBroadcast(context);
                    resolver.delete(tmpUri, null, null);
                    imageFile.delete();
                    listener.onSaveFailed("Compressed failed.");
                }
                LogUtils2.info("FensaBexUtil", "save finished, recycleBitmap");
                recycleBitmap(bitmap);
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        LogUtils2.error("FensaBexUtil", e.toString());
                    }
                }
            } catch (Exception e2) {
                // After an exception the listener is told, and control still reaches the end of
                // the method, which sets saveFinished and returns the inserted uri.
                LogUtils2.error("FensaBexUtil", e2.toString());
                listener.onSaveFailed(e2.toString());
                LogUtils2.info("FensaBexUtil", "save finished, recycleBitmap");
                recycleBitmap(bitmap);
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e3) {
                        LogUtils2.error("FensaBexUtil", e3.toString());
                    }
                }
            } catch (Throwable th) {
                // Errors and other Throwables get the same cleanup and saveFinished update, then
                // are rethrown unchanged.
                LogUtils2.info("FensaBexUtil", "save finished, recycleBitmap");
                recycleBitmap(bitmap);
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e4) {
                        LogUtils2.error("FensaBexUtil", e4.toString());
                    }
                }
                saveFinished = true;
                throw th;
            }
            // Reached after success, a compress failure or a caught Exception; each returns the
            // uri that was inserted.
            saveFinished = true;
            return tmpUri;
        }
        LogUtils2.info("FensaBexUtil", " saveImage  ===>  no space to save image");
        // Only the storage-warning activity is started here; no MediaStore row was created.
        showLowStorageWarning(context, false);
        saveFinished = true;
        listener.onSaveFailed("no space");
        recycleBitmap(bitmap);
        return null;
    }

    /**
     * Returns the larger of the status-bar and display-cutout insets of the current window, side
     * by side, using reflection on WindowInsets; null when neither is available or reflection
     * fails.
     */
    public static Insets getStatusAndCutoutInsets(WindowManager windowManager){
        try{
            Object windowInsets = getWindowInsetsObject(windowManager);
            if ( windowInsets == null){
                return null;
            }
            // getInsets takes an int type mask, so each WindowInsets.Type value is unboxed from
            // the reflective result.
            Method getInsetsMethod = windowInsets.getClass().getMethod("getInsets",int.class);
            Class<?> typeClass = Class.forName("android.view.WindowInsets$Type");
            Object statusBarsObj  = typeClass.getMethod("statusBars").invoke(null);
            Object cutoutObj  = typeClass.getMethod("displayCutout").invoke(null);
            // Each inset type is looked up on its own, so a missing cutout still leaves the
            // status-bar insets usable.
            Insets statusBarInsets = statusBarsObj == null ? null : (Insets) getInsetsMethod.invoke(windowInsets, (int) statusBarsObj);
            Insets cutoutInsets = cutoutObj == null ? null : (Insets) getInsetsMethod.invoke(windowInsets, (int) cutoutObj);
            if (statusBarInsets == null && cutoutInsets == null){
                return null;
            }else if (statusBarInsets == null){
                return cutoutInsets;
            }else if (cutoutInsets == null){
                return statusBarInsets;
            }else {
                // Insets.max takes the larger value on each side; for example, status top 80 and
                // cutout top 100 give top 100.
                return Insets.max(statusBarInsets,cutoutInsets);
            }
        }catch (NoSuchMethodException |IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            LogUtils2.error("FensaBexUtil", "getNavigationBarInsets error：" + e.getMessage());
            return null;
        }
    }

    /**
     * Goes from the WindowManager to its current WindowMetrics and their WindowInsets by
     * reflection; null on a missing method or null metrics.
     */
    private static Object getWindowInsetsObject(WindowManager windowManager){
        Object windowInsetsObject;
        try{
            Method getCurrentWindowMetricsMethod = WindowManager.class.getMethod("getCurrentWindowMetrics");
            Object windowMetrics = getCurrentWindowMetricsMethod.invoke(windowManager);
            if(windowMetrics == null){
                return null;
            }
            Method getWindowInsetsMethod = windowMetrics.getClass().getMethod("getWindowInsets");
            windowInsetsObject = getWindowInsetsMethod.invoke(windowMetrics);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogUtils2.error("FensaBexUtil", "getWindowInsetsError: " + e);
            return null;
        }
        return windowInsetsObject;
    }

    /**
     * The privacy dialog is skipped when the launch way is that particular package, and otherwise
     * shown until the setting reads 1.
     */
    public static boolean shouldShowPrivacyDialog(Context context) {
        String launchWay = FensaBexEventParams.MAIN_FLOATING_WINDOW_LAUNCH_WAY.getValue().trim();
        // The setting defaults to 0, so a device that has never stored it shows the dialog;
        // setPrivacyDialogShown writes this same key.
        return !"com.iqoo.engineermode".equals(launchWay)
            && (Settings.System.getInt(context.getContentResolver(), "privacy_authorize_dialog_show", 0) != 1);
    }

    // Saves the image on a worker thread and handles the resulting uri on the main thread
    public static void saveImageAsync(Bitmap bitmap, Context context, final ScreenShotInfo shotInfo) {
        // A null bitmap fails at copy() below, before any thread is started.
        LogUtils2.info("FensaBexUtil", "saveImageToTFCard " +bitmap);
        // The holder is filled later, on the main thread, with the saved uri, so the preview can
        // be shown before the save finishes.
        final UriHolder holder = new UriHolder();
        // Sharing skips the preview; only a normal shot shows one, and then getForegroundDumpInfo
        // must not be null.
        if (!shotInfo.isShare()) {
            // saveImage recycles the original on the io thread, so the preview gets its own
            // immutable copy.
            Bitmap bitmap_copy = bitmap.copy(bitmap.getConfig(), false);
            // hand a copy of the bitmap to the preview
            PreviewManager.getInstance().showPreview(context.getApplicationContext(), shotInfo.getShotType(), bitmap_copy, holder, shotInfo.getForegroundDumpInfo(),shotInfo.getForegroundDumpInfo().isStartInXSpace());
        }
        // The save runs on an io thread and its uri is delivered on the main thread; onError is
        // empty, so a failed save just leaves the holder without a uri.
        Observable.<Uri>create(emitter -> emitShotUri(bitmap, context, shotInfo, emitter)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer(){

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        // Each emitted uri is handled on the main thread.
                        handleUri((Uri) o);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    // Shares a uri for a share shot, or stores it in the preview holder otherwise.
                    public void handleUri(Uri uri){
                        // A share shot goes to the pending share flow with a MIME type matching
                        // the saved format, then posts View.GONE on the "TAG_HIDE_SHOW" channel.
                        if (shotInfo.isShare()) {
                            String mimeType = isJpegShotType(shotInfo.getShotType()) ? "image/jpeg" : "image/png";
                            shareAsPending(context, uri, mimeType,
                                    shotInfo.getForegroundDumpInfo().isStartInXSpace());
                            LiveDataBus.getInstance().getChannel("TAG_HIDE_SHOW").postValue(View.GONE);
                        } else {
                            // Setting the uri lets the preview, already on screen, act on the
                            // saved file.
                            holder.setUri(uri);
                        }
                    }

                });

    }

    /**
     * Offset and addHeight are both 0 here, so this path is meant for shots saved as a whole
     * bitmap.
     */
    private static void emitShotUri(Bitmap bitmap, Context context, ScreenShotInfo shotInfo, ObservableEmitter emitter){
        Uri uri = saveImage(bitmap, 0, 0, context, shotInfo);
        // A null or empty uri is sent as an error, which the subscriber in saveImageAsync ignores.
        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
            emitter.onNext(uri);
        } else {
            emitter.onError(new Throwable("uri is invalid"));
        }
        // Once onError has fired, the emitter ignores this onComplete, so it only ends the success
        // case.
        emitter.onComplete();
    }



    /**
     * Calls FtDeviceInfo.getDeviceType by reflection; any failure, including NoSuchMethodError, is
     * logged and leaves an empty string.
     */
    public static String getDeviceType() {
        String deviceType = "";
        try {
            deviceType = (String) FtDeviceInfo.class.getDeclaredMethod("getDeviceType",new Class[0]).invoke(null,new Object[0]);
        } catch (NoSuchMethodError | Exception e) {
            LogUtils2.error("FensaBexUtil", "getDeviceType: " + e);
        }
        return deviceType;
    }

    /**
     * The device-type checks all compare DeviceConfig2.deviceType with a fixed string, so exactly
     * one of phone, flip, foldable or tablet can be true at a time.
     */
    public static boolean isFlipDevice() {
        return "flip".equals(DeviceConfig2.deviceType);
    }

    /**
     * Broadcasts whether side-slide back is available for the top activity, naming its package and
     * class; nothing is sent without a context or a top component.
     */
    public static void sendSideSlideBackAvailability(Context context, boolean visibility) {
        if (context == null) {
            LogUtils2.warn("FensaBexUtil", "sendScreenShotStartBroadcast: context is null.");
            return;
        }
        ComponentName componentName = TaskCompatUtils.getTopActivityComponent();
        if (componentName == null) {
            LogUtils2.warn("FensaBexUtil", "sendScreenShotStartBroadcast: componentName is null.");
            return;
        }
        // This broadcast carries no receiver permission and no target package.
        Intent intent = new Intent("com.vivo.upslide.intent.action_SET_SIDE_SLIDE_BACK_AVAILABILITY");
        intent.putExtra("package_name", componentName.getPackageName());
        intent.putExtra("activity_name", componentName.getClassName());
        intent.putExtra("available", visibility);
        context.sendBroadcast(intent);
    }

    /**
     * Euclidean distance between two points; for example, (0,0) and (3,4) give 5.
     */
    public static float getPointDistance(FillRegion.FloatPoint p1, FillRegion.FloatPoint p2) {
        float hori = Math.abs(p1.x - p2.x);
        float verti = Math.abs(p1.y - p2.y);
        return (float) Math.sqrt((double) ((hori * hori) + (verti * verti)));
    }

    public static boolean isFoldable() {
        return "foldable".equals(DeviceConfig2.deviceType);
    }

    /**
     * Reached from outside through notifyRecordFail; the broadcast carries no permission.
     */
    private static void sendRecordFailBroadcast(Context context) {
        context.sendBroadcast(new Intent("vivo.acton.RECORD_FAIL"));
    }

    /**
     * Raw settings string of enabled accessibility services, null when unset.
     */
    public static String getEnabledAccessibilityServices(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");
    }

    /**
     * A foldable counts as on its inner screen when its display is near square, which
     * getScreenAspectType reports as 3.
     */
    public static boolean isFoldableInnerScreen(Context context) {
        return isFoldable() && getScreenAspectType(context) == 3;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process hear it.
     */
    private static void sendSaveFailBroadcast(Context context) {
        Intent intent = new Intent("vivo.action.screenshot.save.fail");
        intent.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Picks the capture rectangle: tablets first, then a foldable's near-square inner screen, then
     * the default layout.
     */
    public static Rect getShotRect(Context context) {
        if (isTablet()) {
            return getTabletRect(context);
        }
        if (isFoldable() && getScreenAspectType(context) == 3) {
            return getFoldableInnerRect(context);
        }
        return getDefaultRect(context);
    }

    /**
     * Outer screen means a foldable whose display is elongated, type 2.
     */
    public static boolean isFoldableOuterScreen(Context context) {
        return isFoldable() && getScreenAspectType(context) == 2;
    }

    /**
     * Broadcasts a long-shot result with its path only while a redirected save is active; the path
     * is null on failure.
     */
    private static void sendLongshotSaveStatus(Context context, boolean result, String finalPath) {
        if (isRedirectRenneBex) {
            Intent intent = new Intent("vivo.action.LONGSHOT_SAVE_STATUS");
            Bundle bundle = new Bundle();
            bundle.putBoolean("longshot_save_success", result);
            bundle.putString("longshot_final_path", finalPath);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Capture rectangle for a foldable's inner screen, trimmed by the status bar and navigation
     * bar depending on rotation.
     */
    private static Rect getFoldableInnerRect(Context context) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        int statusBarHeight = getStatusBarHeight(context);
        int navBarHeight = getNavigationBarHeight(context);
        Point point = MultiWindowManager.getInstance(context).getScreenSize();
        // The rotation values 0 to 3 come from Display.getRotation.
        switch (MultiWindowManager.getInstance(context).getDisplay().getRotation()) {
            // For example, a 2,000 x 1,800 screen with a 90 px status bar and a 120 px navigation
            // bar gives (0, 90, 2000, 1680).
            case 0:
                right = point.x;
                bottom = point.y - navBarHeight;
                top = statusBarHeight;
                break;
            // In this rotation the status-bar height also moves the left edge.
            case 1:
                right = point.x;
                bottom = point.y - navBarHeight;
                left = statusBarHeight;
                top = statusBarHeight;
                break;
            // Rotations 2 and 3 trim the right edge instead.
            case 2:
                right = point.x - statusBarHeight;
                bottom = point.y - navBarHeight;
                top = statusBarHeight;
                break;
            case 3:
                right = point.x - statusBarHeight;
                bottom = point.y - navBarHeight;
                top = statusBarHeight;
                break;
            // Any other rotation value uses the full screen with no trims.
            default:
                right = point.x;
                bottom = point.y;
                break;
        }
        if (isLauncherTaskBarShown(context)) {
            // When the launcher task bar shows, the bottom loses the extra height of the bottom
            // bar over the navigation bar; for example, a 150 px bar over a 120 px navigation bar
            // moves the bottom up 30 px.
            bottom -= getBottomBarHeight(context) - getNavigationBarHeight(context);
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * Returns 0 when a shot may be taken, or the code of the first check that blocks it. The order
     * is fixed: disabled 1, RenneBex in progress 2, suspended 3, smart-key switch off 4, children
     * mode 5, floating-ball panel 6, keyguard 7, no capture for record 8, screen off 9.
     */
    public static int getShotBlockReason(Context context) {
        if (DeviceConfig2.shotDisabled) {
            return 1;
        }
        if (RenneBexState.inProgress) {
            return 2;
        }
        if (DeviceConfig2.shotSuspended) {
            return 3;
        }
        if (!isSmartKeyShotEnabled()) {
            return 4;
        }
        if (isInChildrenMode(FensaBexApp.getInstance())) {
            return 5;
        }
        if (isFloatingBallMixPanelShown()) {
            return 6;
        }
        if (isInKeyguardRestrictedMode(FensaBexApp.getInstance())) {
            return 7;
        }
        // The capture check runs before the screen-on test, so a missing capture reports 8 even
        // with the screen off.
        if (ScreenShotManager.getInstance(context).captureForRecord() == null) {
            return 8;
        }
        if (((PowerManager) context.getSystemService("power")).isScreenOn()) {
            return 0;
        }
        return 9;
    }

    /**
     * Broadcast that only receivers holding the hidden-capture permission can get, with the shot
     * type in "fensabex_type".
     */
    public static void sendScreenShotFinishBroadcast(Context context, String type) {
        if (context == null) {
            LogUtils2.warn("FensaBexUtil", "sendScreenShotFinishBroadcast: context is null.");
            return;
        }
        Intent intent = new Intent("vivo.smartshot.screencapture.finish");
        intent.putExtra("fensabex_type", type);
        context.sendBroadcast(intent, "com.vivo.smartshot.permission.HIDDEN_CAPTURE_SCREEN");
    }

    /**
     * Tablets ignore rotation: the status bar trims the top and the navigation bar trims the
     * bottom. For example, 2,560 x 1,600 with 60 px and 100 px bars gives (0, 60, 2560, 1500).
     */
    private static Rect getTabletRect(Context context) {
        int statusBarHeight = getStatusBarHeight(context);
        int navBarHeight = getNavigationBarHeight(context);
        int right = 0;
        int bottom = 0;
        Point point = MultiWindowManager.getInstance(context).getScreenSize();
        right = point.x;
        bottom = point.y - navBarHeight;
        return new Rect(0, statusBarHeight, right, bottom);
    }

    /**
     * Children mode is on only when the setting holds the string "true".
     */
    public static boolean isInChildrenMode(Context context) {
        boolean isSupportFlag = false;
        PackageManager manager = context.getPackageManager();
        try {
            // Meta-data from that package chooses the settings table: Secure when its flag is
            // true, System otherwise, and also System when the package is missing.
            ApplicationInfo appInfo = manager.getApplicationInfo("com.vivo.childrenmode", 128);
            if (appInfo.metaData != null) {
                isSupportFlag = appInfo.metaData.getBoolean("support_secure_childrenmode_flag");
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.error("FensaBexUtil", "isInChildrenMode exception: " + e);
        }
        return "true".equals(isSupportFlag ? Settings.Secure.getString(context.getContentResolver(), "vivo_children_mode_enable") : Settings.System.getString(context.getContentResolver(), "vivo_children_mode_enable"));
    }

    /**
     * Counterpart of sendScreenShotFinishBroadcast, with the same permission and extra.
     */
    public static void sendScreenShotStartBroadcast(Context context, String type) {
        if (context == null) {
            LogUtils2.warn("FensaBexUtil", "sendScreenShotStartBroadcast: context is null.");
            return;
        }
        Intent intent = new Intent("vivo.smartshot.screencapture.start");
        intent.putExtra("fensabex_type", type);
        context.sendBroadcast(intent, "com.vivo.smartshot.permission.HIDDEN_CAPTURE_SCREEN");
    }

    /**
     * Default capture rectangle for phones, adjusted for rotation, the navigation bar, the status
     * bar and a visible virtual button. college is used as the rectangle's left edge.
     */
    private static Rect getDefaultRect(Context context) {
        int college = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        int statusBarHeight = getStatusBarHeight(context);
        int earHeight = FtDeviceInfo.getEarHeight(context);
        int navBarHeight = getNavigationBarHeight(context);
        Point point = MultiWindowManager.getInstance(context).getScreenSize();
        // A non-null mutex model means the virtual button is present, and its margin plus 1 px is
        // cut from the edge it sits on.
        MutexModel model = VirtualButtonManager.getInstance().getMutexModel();
        int rightInterval = VirtualButtonManager.getInstance().getMargin();
        switch (MultiWindowManager.getInstance(context).getDisplay().getRotation()) {
            case 0:
                // For example, width 1,080 with margin 40 gives right 1,039; without the model the
                // full width is kept.
                right = model == null ? point.x : point.x - rightInterval - 1;
                bottom = point.y - navBarHeight;
                top = statusBarHeight;
                break;
            case 1:
                // In rotation 1 the left edge moves by the status-bar height only when the display
                // reports an ear height above zero.
                college = earHeight > 0 ? statusBarHeight : 0;
                right = point.x - navBarHeight;
                bottom = point.y;
                top = statusBarHeight;
                break;
            case 2:
                right = model == null ? point.x : point.x - rightInterval - 1;
                bottom = point.y - navBarHeight;
                top = statusBarHeight;
                break;
            case 3:
                // In rotation 3 the navigation bar moves the left edge, and the virtual button
                // trims the bottom instead of the right.
                college = navBarHeight;
                right = point.x - statusBarHeight;
                bottom = model == null ? point.y : point.y - rightInterval - 1;
                top = statusBarHeight;
                break;
            // The default case leaves top at 0.
            default:
                right = point.x;
                bottom = point.y - navBarHeight;
                break;
        }
        return new Rect(college, top, right, bottom);
    }

    /**
     * True while the keyguard restricts input, using the deprecated inKeyguardRestrictedInputMode.
     */
    public static boolean isInKeyguardRestrictedMode(Context context) {
        if (((KeyguardManager) context.getSystemService("keyguard")).inKeyguardRestrictedInputMode()) {
            return true;
        }
        return false;
    }

    /**
     * Set menu corner radius to suit various scenarios.
     *
     * @param context The application context.
     * @param background The menu background drawable.
     * @param radiusId The default or rtl corner radius of the menu.
     * @param scenes The scene that decides how the corner radius is scaled.
     */
    public static void setMenuCornerRadius(Context context, GradientDrawable background, int radiusId, int scenes) {
        // A null drawable or context leaves the radius unchanged.
        if (background == null || context == null) {
            return;
        }
        // The base radius is read in whole pixels and then scaled as a float.
        int longRadius = context.getResources().getDimensionPixelSize(radiusId);
        float radius = (float) longRadius;
        switch (scenes) {
            // Scene 0 uses one third of the base; for example, 30 px becomes about 10 px.
            case 0:
                radius = 0.3333f * radius;
                break;
            // Scene 2 uses 1.4 times the base and scene 3 uses 1.96; for example, 30 px becomes 42
            // px or 58.8 px, and every other scene keeps the base.
            case 2:
                radius = 1.4f * radius;
                break;
            case 3:
                radius = 1.96f * radius;
                break;
            default:
                break;
        }
        background.setCornerRadius(radius);
    }

    /**
     * Edit intent built by ThumbnailUtil, with "key-select-source" set to 2.
     */
    public static Intent buildEditIntent(Uri srcUri, String type) {
        Intent intentEdit = ThumbnailUtil.buildEditIntent(FensaBexApp.getInstance(), srcUri, type, null, false);
        intentEdit.putExtra("key-select-source", 2);
        return intentEdit;
    }
    /**
     * True when primary storage has 15 MiB free, or when "/storage/sdcard1" is missing or not
     * writable; false only when primary space is short and that card can be written.
     */
    public static boolean isInternalStorageAvailable() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // When external storage is not mounted, the fixed "/storage/sdcard0" path is checked
        // instead.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            path = "/storage/sdcard0";
        }
        if (hasEnoughStorage(new File(path))) {
            return true;
        }
        File isInternalSDCard = new File("/storage/sdcard1");
        LogUtils2.info("FensaBexUtil", "isInternalSDCard:" + (!isInternalSDCard.exists() || !isInternalSDCard.canWrite()));
        if (!isInternalSDCard.exists() || !isInternalSDCard.canWrite()) {
            return true;
        }
        return false;
    }

    /**
     * Set the corner radius of the menu based on the menu layer type.
     *
     * @param context The application context.
     * @param containerMenu The Menu View.
     * @param radiusId The default or rtl corner radius of the menu.
     * @param scene The Menu layer type.
     */
    public static void setContainerMenuBackground(Context context, View containerMenu, int radiusId, int scene) {
        if (containerMenu != null && context != null) {
            // Only a GradientDrawable background can have its radius changed; any other background
            // is logged and left alone.
            if (containerMenu.getBackground() instanceof GradientDrawable) {
                setMenuCornerRadius(context, (GradientDrawable) containerMenu.getBackground(), radiusId, scene);
            } else {
                LogUtils2.warn("FensaBexUtil", "setContainerMenuBackground: mContainerMenu.getBackground() is not GradientDrawable");
            }
        }
    }

    /**
     * Rebuilds an edit intent with transition data from an earlier one. baseIntent must carry
     * extras, because getExtras() is dereferenced directly.
     */
    public static Intent buildTransitionIntent(Intent baseIntent) {
        // Missing values fall back to type "screenshot" and to -1 for width and height.
        return buildEditIntentWithTransition(baseIntent.getData(), baseIntent.getExtras().getString("screenShotType", "screenshot"), baseIntent.getIntExtra("key-picture-width", -1), baseIntent.getIntExtra("key-picture-height", -1), baseIntent.getExtras().getBinder("key-transition-binder"));
    }

    /**
     * The task-bar setting is read only on a foldable's inner screen; every other device returns
     * false, and so does a read failure.
     */
    public static boolean isLauncherTaskBarShown(Context context) {
        if (isFoldableInnerScreen(context)) {
            try {
                return isLauncherTaskBarVisibleForOthers(context);
            } catch (Exception e) {
                LogUtils2.error("FensaBexUtil", "getLauncherTaskBarShow error: " + e);
                return false;
            }
        }
        return false;
    }

    /**
     * Stores the value shouldShowPrivacyDialog compares with 1.
     */
    public static void setPrivacyDialogShown(Context context, int show) {
        Settings.System.putInt(context.getContentResolver(), "privacy_authorize_dialog_show", show);
    }

    /**
     * Edit intent carrying the picture size and a transition binder for the edit screen.
     */
    public static Intent buildEditIntentWithTransition(Uri srcUri, String type, int bitmapWidth, int bitmapHeight, IBinder binder) {
        Intent intentEdit = buildEditIntent(srcUri, type);
        intentEdit.putExtra("key-picture-width", bitmapWidth);
        intentEdit.putExtra("key-picture-height", bitmapHeight);
        // The binder goes in a Bundle merged by putExtras, where buildTransitionIntent reads it
        // back with getBinder.
        Bundle bundle = new Bundle();
        bundle.putBinder("key-transition-binder", binder);
        intentEdit.putExtras(bundle);
        return intentEdit;
    }

    /**
     * True when total RAM is below 4,000 MB.
     */
    public static boolean isLowMemoryDevice(Context context) {
        boolean z = false;
        if (context == null) {
            return false;
        }
        // Total RAM is read once and kept in DeviceConfig2, since 0 means not yet measured.
        if (0 == DeviceConfig2.totalMemoryMb) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager am = (ActivityManager) context.getSystemService("activity");
            am.getMemoryInfo(mi);
            // Bytes are divided by 1,048,576; for example, 4,089,446,400 bytes is 3,900 MB, which
            // counts as low memory.
            DeviceConfig2.totalMemoryMb = mi.totalMem / 1048576;
        }
        LogUtils2.info("FensaBexUtil", "isLowMemoryDevice: total RAM = " + DeviceConfig2.totalMemoryMb + " MB");
        if (DeviceConfig2.totalMemoryMb < 4000) {
            z = true;
        }
        return z;
    }

    public static void setKeepRecordingWhenScreenOff(boolean keepRecording) {
        keepRecordingWhenScreenOff = keepRecording;
    }

    public static boolean getKeepRecordingWhenScreenOff() {
        return keepRecordingWhenScreenOff;
    }

    /**
     * Prefix test on the product name.
     */
    public static boolean isPD2014Product() {
        return FtBuild.getProductName().startsWith("PD2014F_EX");
    }

    /**
     * Setting false forces the next navigation getter with a context to run initNavigationData
     * again.
     */
    public static void setNavDataInitialized(boolean init) {
        navDataInitialized = init;
    }

    /**
     * Dimension rounded to the nearest pixel through getDimensionPixelSize2.
     */
    public static int getBottomBarHeight(Context context) {
        int bottomSize = getDimensionPixelSize2(context, R.dimen.bottom_bar_height);
        return bottomSize;
    }

    /**
     * Mode is on only when the setting reads exactly 1; null context or a missing setting gives
     * false.
     */
    public static boolean isMotoModeEnabled(Context context) {
        if (context == null) {
            LogUtils2.info("FensaBexUtil", "isNeedImmediatelyShow() context is null");
            return false;
        } else if (SettingsReader.getInt(context, "motor_mode_enabled", 0, "FensaBexUtil") == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Values at or above the cap are clamped; for example, 60,000,000 ms is stored as 50,399,000
     * ms.
     */
    public static void setRecordDuration(long duration) {
        if (duration < 50399000) {
            recordDuration = duration;
        } else {
            recordDuration = 50399000;
        }
        LogUtils2.info("FensaBexUtil", "Finally, record duration is set to " + recordDuration);
    }

    /**
     * Last path segment, or null for a null or blank path; for example, "/a/b/c.jpg" gives
     * "c.jpg".
     */
    public static String getFileName(String path) {
        if (path == null || StringUtils.isNullOrBlank(path)) {
            return null;
        }
        return new File(path).getName();
    }

    public static boolean isMtkPlatform() {
        return productSolution.equals("MTK");
    }

    public static void setRecordStopButtonVisible(boolean visible) {
        recordStopButtonVisible = visible;
    }

    /**
     * Reads the framework's navigation_bar_height dimension from the system resources.
     */
    public static int getSystemNavBarHeight() {
        int id = Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android");
        return Resources.getSystem().getDimensionPixelSize(id);
    }

    /**
     * 1 in the secure setting means the right side; when the setting is missing, the right side is
     * assumed.
     */
    public static boolean isNavBarLandscapeOnRight(Context context) {
        try {
            int position = Settings.Secure.getInt(context.getContentResolver(), "nav_bar_landscape_position");
            return position == 1;
        } catch (Exception e) {
            LogUtils2.info("FensaBexUtil", "Get navigation bar position error : SettingNotFoundException");
            return true;
        }
    }

    /**
     * Reports the switch change before writing the setting; enabled is unboxed, so it must not be
     * null.
     */
    public static void setScreenshotSoundsEnabled(Boolean enabled) {
        Map<String, String> extras = new HashMap();
        extras.put(FensaBexEventParams.SWITCH_CLICK.getName(), enabled.booleanValue()?"1":"0");
        EventReporter.onEvent("A346|10028", extras);
        Settings.System.putInt(FensaBexApp.getInstance().getContentResolver(), "screenshot_sounds_enabled", enabled ? 1 :0);
    }

    /**
     * Lazily filled cache: the first call with a context runs initNavigationData, while a null
     * context gets the cached value, which is 0 before initialisation.
     */
    public static int getNavigationBarHeight(Context context) {
        if ((context == null || navDataInitialized) ) {
            return navigationBarHeight;
        }
        initNavigationData(context);
        LogUtils2.info("FensaBexUtil", "getNavigationBarHeight: " + navigationBarHeight);
        return navigationBarHeight;
    }

    /**
     * Same value as getNavigationBarHeight, whatever the navigation mode.
     */
    public static int getNavigationHeightForMode(Context context) { return getNavigationBarHeight(context); }

    /**
     * Navigation counts as button-based when the gesture setting is 0 or missing.
     */
    public static boolean isButtonNavigation(Context context) {
        if (Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 0) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Reports the change and returns whether the system settings write succeeded.
     */
    public static boolean setFloatingWindowSwitch(boolean enabled) {
        Map<String, String> extras = new HashMap();
        extras.put(FensaBexEventParams.SWITCH_CLICK.getName(), enabled?"1":"0");
        EventReporter.onEvent("A346|10026", extras);
        return Settings.System.putInt(FensaBexApp.getInstance().getContentResolver(), "vivo_screen_shot_floating_window_switch", enabled? 1 : 0);
    }

    /**
     * Navigation-bar insets of the current window found by reflection, or null when unavailable.
     */
    public static Insets getNavigationBarInsets(WindowManager windowManager){
        try{
            Object windowInsetsObject = getWindowInsetsObject(windowManager);
            if (windowInsetsObject == null){
                return null;
            }
            Method getInsetsMethod = windowInsetsObject.getClass().getMethod("getInsets",int.class);
            Class<?> typeCls = Class.forName("android.view.WindowInsets$Type");
            Object navigationbarsObj = typeCls.getMethod("navigationBars").invoke(null);

            // navigationBars() returns an int type mask, unboxed here before getInsets is called.
            return navigationbarsObj == null ? null : (Insets) getInsetsMethod.invoke(windowInsetsObject,(int)navigationbarsObj);
        }catch (NoSuchMethodException |IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            LogUtils2.error("FensaBexUtil", "getNavigationBarInsets error：" + e.getMessage());
            return null;
        }
    }

    /**
     * Decides whether to show something right away: false with no context, in children mode, in
     * motor mode, before the user is unlocked or while locked, with notifications off, or while
     * storage is not mounted.
     */
    public static boolean isNeedImmediatelyShow2(Context context) {
        if (context == null) {
            LogUtils2.info("FensaBexUtil", "isNeedImmediatelyShow() context is null");
            return false;
        } else if (isInChildrenMode(context)) {
            LogUtils2.info("FensaBexUtil", "isNeedImmediatelyShow: isInChildrenMode");
            return false;
        } else if (FensaBexUtil.isMotoModeEnabled(context)) {
            LogUtils2.info("FensaBexUtil", "isNeedImmediatelyShow: isMotoMode");
            return false;
        } else {
            UserManager userManager = (UserManager) context.getSystemService("user");
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
            // A locked keyguard blocks showing even after the user has been unlocked once.
            if (!userManager.isUserUnlocked() || keyguardManager.isKeyguardLocked()) {
                LogUtils2.info("FensaBexUtil", "isNeedImmediatelyShow: isUserLocked");
                return false;
            } else if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                LogUtils2.info("FensaBexUtil", "isNeedImmediatelyShow: areNotificationsDisabled");
                return false;
            } else if ("mounted".equals(Environment.getExternalStorageState())) {
                return true;
            } else {
                LogUtils2.info("FensaBexUtil", "isNeedImmediatelyShow: System initializing");
                return false;
            }
        }
    }

    /**
     * Reports the switch, then stores 1 or 0 in the setting that isShareAutoDelete reads.
     */
    public static void setShareAutoDelete(boolean sharedAutoDeleteSwitchOn) {
        Map<String, String> extras = new HashMap();
        extras.put(FensaBexEventParams.SHARE_AUTO_DELETE.getName(), sharedAutoDeleteSwitchOn? "1" : "0");
        EventReporter.onEvent("A346|10005", extras);
        Settings.System.putInt(FensaBexApp.getInstance().getContentResolver(), "share_auto_delete_switch", sharedAutoDeleteSwitchOn? 1 : 0);
    }

    /**
     * Returns the cached status under the same lazy rule as getNavigationBarHeight.
     */
    public static int getNavigationBarStatus(Context context) {
        if ((context == null || navDataInitialized) ) {
            return navigationBarStatus;
        }
        initNavigationData(context);
        return navigationBarStatus;
    }

    /**
     * Any tablet except the one product code, including tablets whose product name is null.
     */
    public static boolean isSpecialTablet(){
        String productName =  FtBuild.getProductName();
        return isTablet() && (productName == null || !productName.contains("DPD2106"));
    }

    /**
     * Writes the same key isSmartKeyShotEnabled reads, so switching it off also blocks
     * getShotBlockReason with code 4.
     */
    public static boolean setThreeFingerShotSwitch(boolean enabled) {
        Map<String, String> extras = new HashMap();
        extras.put(FensaBexEventParams.THREE_FINGER.getName(), enabled?"1":"0");
        EventReporter.onEvent("A346|10003", extras);
        return Settings.System.putInt(FensaBexApp.getInstance().getContentResolver(), "smartkey_shot_switch", enabled? 1 : 0);
    }

    /**
     * Path up to the last file name, keeping its trailing separator; for example, "/a/b/c.jpg"
     * gives "/a/b/".
     */
    public static String getParentDirectory(String absolutePath) {
        String result = "";
        String current_dir_name;
        if (absolutePath != null && !StringUtils.isNullOrBlank(absolutePath)) {
            int separatorPos = -1;
            current_dir_name = getFileName(absolutePath);
            // lastIndexOf finds the name where it ends the path, even if the same text appears in
            // an earlier folder name.
            if (current_dir_name != null)
                separatorPos = absolutePath.lastIndexOf(current_dir_name);
            // A name that starts at position 0, such as a bare "c.jpg", gives an empty string.
            if (separatorPos > 0)
                result = absolutePath.substring(0, separatorPos);
        }
        return result;
    }

    /**
     * True on phones and flip devices, and on a foldable's outer, elongated screen.
     */
    public static boolean isPhoneOrFlipOrOuterScreen(Context context) {
        boolean z = true;
        if (isPhone() || isFlipDevice()) {
            return true;
        }
        if (!(isFoldable() && getScreenAspectType(context) == 2)) {
            z = false;
        }
        return z;
    }

    /**
     * Grants uri access to each package that can handle the intent, once per package even when it
     * has several matching activities.
     */
    private static void grantUriToResolvers(Context context, Uri uri, Intent intent) {
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, 65536);
        List<String> addedResolvers = new ArrayList();
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (!addedResolvers.contains(packageName)) {
                context.grantUriPermission(packageName, uri, 3);
                addedResolvers.add(packageName);
            }
        }
    }

    /**
     * File path from the "_data" column of the uri's first row; null when there is no row or the
     * query fails, and the cursor is closed in every case.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
            LogUtils2.warn("FensaBexUtil", "cursor is null or cursor is not first");
            return null;
        } catch (Exception e) {
            LogUtils2.warn("FensaBexUtil", "handlePhotoIdentify error : " + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True only when the package is installed and its application is enabled; a null context or an
     * unknown package gives false.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        if (context == null) {
            LogUtils2.info("FensaBexUtil", "isPackageExist: context is null.");
            return false;
        }
        try {
            ApplicationInfo appInfo;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                appInfo = null;
            } else {
                appInfo = packageInfo.applicationInfo;
            }
            if (appInfo == null || !appInfo.enabled) {
                return false;
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.error("FensaBexUtil", "NameNotFoundException: " + packageName);
            return false;
        }
    }

    /**
     * A TextView marquee only scrolls while the view is selected, so selection, single line,
     * marquee ellipsis and an unlimited repeat (-1) are set together.
     */
    public static void setMarqueeText(TextView textView) {
        if (textView != null) {
            textView.setSelected(true);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setMarqueeRepeatLimit(-1);
        }
    }

    public static Intent buildViewIntent(Uri uri) {
        return new Intent("android.intent.action.VIEW").addCategory("android.intent.category.DEFAULT").
                addFlags(268435456).addFlags(1).setDataAndType(uri, "image/*");
    }

    /**
     * True only for a tablet whose non-empty product name contains that code.
     */
    public static boolean isDPD2345() {
        String productName =  FtBuild.getProductName();
        return isTablet() && !TextUtils.isEmpty(productName) && productName.contains("DPD2345");
    }

    /**
     * Shows the preview with a holder that already has the uri, then reports the event. The record
     * type is "1" for "screenrecord" or "arearecord" and "2" for anything else.
     */
    private static void notifySaveFinished(Bitmap bitmap, Uri uri, String screenShotType, boolean fromBubble){
        PreviewManager.getInstance().showPreview(FensaBexApp.getInstance(), screenShotType, bitmap, new UriHolder(uri), null, fromBubble);
        Map<String, String> extras = new HashMap();
        extras.put(FensaBexEventParams.WINDOW_SHOW.getName(), FensaBexEventParams.WINDOW_SHOW.getValue());
        extras.put(FensaBexEventParams.RECORD_TYPE.getName(),screenShotType.equals("screenrecord") || screenShotType.equals(
                "arearecord") ? "1" : "2");
        EventReporter.onEvent("A346|10022", extras);
    }

    /**
     * Full display size including system bars, taken from the application context's default
     * display.
     */
    public static Point getRealScreenSize(Context context) {
        Point point = new Point();
        ((WindowManager) context.getApplicationContext().getSystemService("window")).getDefaultDisplay().getRealSize(point);
        return point;
    }

    /**
     * A tablet whose product name contains any of the four codes.
     */
    public static boolean isSpecialDevice(){
        String productName =  FtBuild.getProductName();
        return isTablet() && !TextUtils.isEmpty(productName) && (productName.contains("DPD2305")
                || productName.contains("DPD2307")
                || productName.contains("DPD2106")
                || productName.contains("DPD2221"));
    }

    /**
     * Shows a saved shot's preview from the given bitmap, or from the first frame of videoPath
     * when the bitmap is null or recycled. Loading runs on an io thread; on the main thread the
     * float window is created first and the preview is shown after it.
     */
    public static void showShotFromBitmap(Uri uri, Bitmap bitmap, String videoPath, String screenShotType, boolean fromBubble) {
        // doOnNext runs before the observer's onNext, so measureViewManager exists by the time
        // handleBitmap uses it.
        Observable.<Bitmap>create(emitter -> emitBitmapOrVideoFrame(bitmap, videoPath, emitter)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(bitmap1 -> initFloatWindow(bitmap1))
                .subscribe(new Observer(){

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        handleBitmap((Bitmap) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error, such as an exception from the video retriever, hides any float
                        // window before it is logged.
                        if (DeviceConfig2.useFloatWindow && measureViewManager != null) {
                            measureViewManager.hide();
                        }
                        LogUtils2.error("FensaBexUtil", e.toString());
                    }

                    @Override
                    public void onComplete() {
                    }

                    // With the float window on, the preview is posted to the overlay's handler and
                    // the overlay hidden afterwards; nothing happens when that handler is null.
                    public void handleBitmap(Bitmap bitmap){
                        if (DeviceConfig2.useFloatWindow){
                            if(measureViewManager.getHandler() != null) {
                                measureViewManager.getHandler().post(()->{
                                    notifySaveFinished(bitmap, uri, screenShotType, fromBubble);
                                    measureViewManager.hide();
                                });
                            }

                        }else {
                            notifySaveFinished(bitmap, uri, screenShotType, fromBubble);
                        }


                    }
                });
    }

    public static long getRecordDuration() {
        return recordDuration;
    }

    /**
     * The frame at time 0 of the video file, or null; the retriever is released either way.
     */
    public static Bitmap getFirstVideoFrame(String videoPath) {
        // setDataSource failures are not caught here, so they reach the caller.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            return mmr.getFrameAtTime(0);
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                LogUtils2.error("FensaBexUtil", "release retriever error: " + e);
            }
        }
    }

    /**
     * Emits the live bitmap, or else the video's first frame, or an error when neither is usable;
     * onComplete is never sent.
     */
    private static void emitBitmapOrVideoFrame(Bitmap bitmap, String videoPath, ObservableEmitter emitter){
        if(bitmap != null && !bitmap.isRecycled()){
            emitter.onNext(bitmap);
        }else {
            bitmap = getFirstVideoFrame(videoPath);
            if (bitmap != null && !bitmap.isRecycled()) {
                emitter.onNext(bitmap);
            }else {
                emitter.onError(new Throwable("invalid bitmap"));
            }
        }
    }


    public static boolean isPhone() {
        return "phone".equals(DeviceConfig2.deviceType);
    }

    /**
     * Starts the activity only if the package manager can resolve it; returns false for a null
     * context, no match, or an exception on launch.
     */
    public static boolean startActivitySafely(Context context, Intent activity, Bundle option) {
        boolean result = false;
        if (context != null && context.getPackageManager().resolveActivity(activity, 131072) != null) {
            try {
                context.startActivity(activity, option);
                result = true;
            } catch (Exception e) {
                LogUtils2.error("FensaBexUtil", "startActivitySafely: error, intent = " + activity + ", e = " + e);
            }
        }
        return result;
    }

    public static boolean getRecordStopButtonVisible() {
        return recordStopButtonVisible;
    }

    /**
     * Exact match of the product model against the preset array, unlike isHighResDevice, which
     * matches by substring.
     */
    public static boolean isInPresetList(Context context) {
        for (String item : context.getResources().getStringArray(R.array.vbs_preset_devices)) {
            if (item.equals(DeviceConfig2.productModel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Arguments are forwarded by position: the third becomes the SEND intent's MIME type and the
     * fourth the "shot_type" extra.
     */
    public static void shareWithAutoDelete(Context context, Uri uri, String shotType, String shotInfo, boolean newTask) {
        startAutoDeleteShare(context, uri, shotType, shotInfo, newTask);
    }

    public static String getStringRes(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static boolean isRtl(Resources resources) {
        return resources.getConfiguration().getLayoutDirection() == 1;
    }

    /**
     * Starts the storage warning with a request size of 104,857,600 bytes, which is 100 MiB, and a
     * title chosen by the long-shot flag.
     */
    public static void showLowStorageWarning(Context context, boolean longshot) {
        Intent intent = new Intent("com.iqoo.secure.LOW_MEMORY_WARNING");
        intent.addFlags(268468224);
        intent.putExtra("require_size", 104857600L);
        intent.putExtra("pkg_name", "com.vivo.smartshot");
        intent.putExtra("extra_loc", 1);
        intent.putExtra("tips_title", context.getString(longshot ? R.string.low_storage_tips_title_longshot : R.string.low_storage_tips_title));
        // A missing warning activity is logged and otherwise ignored.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils2.warn("FensaBexUtil", " ActivityNotFoundException e = " + e);
        }
    }

    /**
     * Display rotation from MultiWindowManager, or 0 when reading it throws.
     */
    public static int getRotation3(Context context) {
        int deviceRotation = 0;
        try {
            return MultiWindowManager.getInstance(context).getDisplay().getRotation();
        } catch (Exception e) {
            LogUtils2.error("FensaBexUtil", e.getMessage());
            return deviceRotation;
        }
    }

    /**
     * Fast shots and long shots are stored as JPEG; every other type as PNG.
     */
    public static boolean isJpegShotType(String shotType) {
        return "longshot".equals(shotType) || "fastshot".equals(shotType);
    }

    /**
     * Opens a plain share chooser, or passes the uri to XSpaceUtils.shareToXSpace for an XSpace
     * shot.
     */
    public static void startShareChooser(Context context, Uri uri, String mimeType, boolean newTask, boolean fromXSpace) {
        LogUtils2.info("FensaBexUtil", "startNoShareAutoDeleteShare shareFromXSpace = " + fromXSpace);
        if (fromXSpace) {
            XSpaceUtils.shareToXSpace(context, uri, mimeType, context.getString(R.string.share));
            return;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        // The uri is also placed in ClipData so the read-grant flag covers the stream receiver.
        intent.setType(mimeType).putExtra("android.intent.extra.STREAM", uri).addFlags(1)
                .setClipData(ClipData.newRawUri("", uri));
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
        // setFlags replaces every flag on the chooser with this one.
        if (newTask) {
            chooser.setFlags(268435456);
        }
        startActivitySafely(context, chooser, null);
    }

    static void notifyRecordFail(Context context) {
        sendRecordFailBroadcast(context);
    }

    /**
     * Screenshot folder as storage root plus the app's screenshot directory; an empty root falls
     * back to the external storage directory.
     */
    public static String getScreenshotRootPath(boolean fromXSpace) {
        String rootPath = VivoStorageManager.getInstance().getExternalStoragePath();
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // For XSpace, the root has its user id rewritten by XSpaceUtils before the directory is
        // added.
        if (fromXSpace) {
            rootPath = XSpaceUtils.replaceUserId(rootPath);
            LogUtils2.info("FensaBexUtil", "XSpace rootPath = " + rootPath);
        }
        return rootPath + FensaBexApp.getInstance().getScreenshotDir();
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == 2;
    }

    /**
     * Chooser for a share after which the file is deleted, marked by the "delete_after_share",
     * "share_from" and "shot_type" extras.
     */
    private static void startAutoDeleteShare(Context context, Uri uri, String mimeType, String shotType, boolean newTask) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType(mimeType).putExtra("android.intent.extra.STREAM", uri).addFlags(1)
                .setClipData(ClipData.newRawUri("", uri));
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
        chooser.putExtra("delete_after_share", true);
        chooser.putExtra("share_from", "com.vivo.smartshot");
        chooser.putExtra("shot_type", shotType);
        if (newTask) {
            chooser.setFlags(268435456);
        }
        // Read access is granted to the intent resolver package and to each resolving app before
        // the chooser opens, so they can open the uri.
        context.grantUriPermission("com.android.intentresolver", uri, 1);
        grantUriToResolvers(context, uri, intent);
        startActivitySafely(context, chooser, null);
    }

    public static String getShareHint(Context context) {
        Resources res = context.getResources();
        return String.format(res.getString(R.string.share_hint_template), res.getString(R.string.file_failed));
    }

    public static boolean isFloatingWindowEnabled() {
        return Settings.System.getInt(FensaBexApp.getInstance().getContentResolver(), "vivo_screen_shot_floating_window_switch", 1) == 1;
    }

    /**
     * Raises pendingShare before starting, so shareImageToTarget takes the auto-delete or XSpace
     * route. Only the copy-finished callback clears the flag; the other branches leave it set.
     */
    public static void shareAsPending(Context context, Uri srcUri, String mimeType, boolean fromXSpace) {
        pendingShare = true;
        shareImage(context, srcUri, mimeType, true, fromXSpace);
    }

    /**
     * Fills the v2 template with the string resource given by resId.
     */
    public static String getFormattedString(Context context, int resId) {
        Resources res = context.getResources();
        return String.format(res.getString(R.string.share_hint_template_v2), res.getString(resId));
    }

    public static boolean isShareAutoDelete() {
        return Settings.System.getInt(FensaBexApp.getInstance().getContentResolver(), "share_auto_delete_switch", 0) == 1;
    }

    /**
     * Unlike startActivitySafely, an unresolvable intent throws here.
     */
    public static void startFensaBexEdit(Context context, Uri uri, String type, Map extraSaveInfo, boolean newTask){
        Intent intent = ThumbnailUtil.buildEditIntent(context, uri, type, extraSaveInfo, newTask);
        intent.addFlags(65536);
        LogUtils2.info("FensaBexUtil", "startFensaBexEdit, screenshotType = " + type);
        context.startActivity(intent);
    }

    /**
     * Sounds default to on when the setting is missing.
     */
    public static boolean isScreenshotSoundsEnabled() {
        return Settings.System.getInt(FensaBexApp.getInstance().getContentResolver(), "screenshot_sounds_enabled", 1) == 1;
    }

    public static boolean isScreenshotSoundEnabled() { return isScreenshotSoundsEnabled(); }

    /**
     * True when the top task's package is the system launcher; a null context or no top component
     * gives false.
     */
    public static boolean isLauncherOnTop(Context context) {
        if (context == null) {
            LogUtils2.warn("FensaBexUtil", "sendScreenShotStartBroadcast: context is null.");
            return false;
        }
        ComponentName topComponent = TaskCompatUtils.getTopActivityComponent();
        if (topComponent != null && "com.bbk.launcher2".equals(topComponent.getPackageName())) {
            return true;
        }
        return false;
    }

    public static boolean isLauncherPackage(Context context) { return isLauncherOnTop(context); }

    /**
     * Broadcast limited to this app's package.
     */
    public static void stopAreaRecord(Context context) {
        Intent intent = new Intent();
        intent.setAction("vivo.intent.action.AREA_RECORD_STOP");
        intent.setPackage(context.getPackageName());
        intent.setFlags(268435456);
        context.sendBroadcast(intent);
    }

    // 3 when the screen is close to square (aspect ratio below 1.67), otherwise 2
    public static int getScreenAspectType(Context context) {
        // For example, 2,200 x 1,800 has a ratio of about 1.22, which gives 3; 2,400 x 1,080 has
        // about 2.22, which gives 2.
        Point point = MultiWindowManager.getInstance(context).getScreenSize();
        float height = point.y;
        float width = point.x;
        return (height > width ? height / width : width / height) < 1.67f ? 3 : 2;
    }

    /**
     * While the system shows touches itself ("show_touches" on), the recorder's own touch balls stay
     * hidden so each touch is drawn once.
     */
    public static boolean shouldHideTouchPoint() {
        return Settings.System.getInt(FensaBexApp.getInstance().getContentResolver(), "show_touches", 0) == 1;
    }

    /**
     * True while the floating-ball mix panel setting reads 1; getShotBlockReason then returns 6.
     */
    public static boolean isFloatingBallMixPanelShown() {
        return Settings.System.getInt(FensaBexApp.getInstance().getContentResolver(), "floating_ball_widget_mix_panel_show", 0) == 1;
    }

    /**
     * Reason 0 is sent as "stop_record_from".
     */
    public static void stopRecording(Context context) {
        stopRecordingWithReason(context, 0);
    }

    /**
     * ROM versions below 4.5 use "/Screenshot"; later ones use "/DCIM/Screenshots" when the OS
     * version is empty, "29" or "30", and "/Pictures/Screenshots" otherwise.
     */
    public static String getScreenshotFolder() {
        if (FtBuild.getRomVersion() < 4.5f) {
            return "/Screenshot";
        }
        return (TextUtils.isEmpty(DeviceConfig2.osVersion) || "30".equals(DeviceConfig2.osVersion) || "29".equals(DeviceConfig2.osVersion)) ? "/DCIM/Screenshots" : "/Pictures/Screenshots";
    }

    /**
     * False for any listed low-resolution model; otherwise true when the shorter side is at least
     * 1,080 px.
     */
    public static boolean isHighResDevice(Context context) {
        // Matching is by substring, so a list entry containing the model string also matches.
        for (String item : context.getResources().getStringArray(R.array.vbs_low_resolution_devices)) {
            if (item.contains(DeviceConfig2.productModel)) {
                return false;
            }
        }
        // For example, 1,080 x 2,400 passes and 720 x 1,600 does not.
        if (Math.min(MultiWindowManager.getInstance(context).getMetrics2().heightPixels, MultiWindowManager.getInstance(context).getMetrics2().widthPixels) >= 1080) {
            return true;
        }
        return false;
    }

    /**
     * Raises the process priority through DraveRioSdk and logs its result code, then sends the
     * stop request as a local broadcast carrying the reason.
     */
    public static void stopRecordingWithReason(Context context, int reason) {
        LogUtils2.info("FensaBexUtil", "DraveRioSDKManager stopRecording setProcessPriority resultcode = " + DraveRioSdk.getInstance().setProcessPriority(3000, 3));
        Intent stopRecord = new Intent();
        stopRecord.putExtra("stop_record_from", reason);
        stopRecord.setAction("vivo.action.STOP_SCREEN_RECORD_INTERNAL");
        stopRecord.setPackage(context.getPackageName());
        stopRecord.setFlags(268435456);
        LocalBroadcastManager.getInstance(context).sendBroadcast(stopRecord);
    }

    /**
     * Both hover helpers use the same scene values and differ only in scene type and in one target
     * versus a list.
     */
    public static void addHoverTarget(HoverEffect hoverEffect, View targetView, int startX, int startY, int endX) {
        hoverEffect.addHoverTarget(targetView, new HorizontalScene(340, 0.01f, 0.01f, 0.01f, 0.01f), startX, startY, endX);
    }

    public static boolean isRecordingActive() {
        return recordingActive;
    }

    public static boolean isTablet() {
        return "tablet".equals(DeviceConfig2.deviceType);
    }

    public static void addHoverTargets(HoverEffect hoverEffect, List targetViews, ViewGroup root, int startX, int startY, int endX) {
        hoverEffect.addHoverTargets(targetViews, root, new SingleScene(340, 0.01f, 0.01f, 0.01f, 0.01f), startX, startY, endX);
    }

    /**
     * Raw setting value, 0 when unset; isShareAutoDelete reads the same key.
     */
    public static int getShareAutoDeleteSwitch(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "share_auto_delete_switch", 0);
    }

    /**
     * TalkBack is inferred from touch exploration being on; a missing AccessibilityManager gives
     * FALSE.
     */
    public static Boolean isTalkBackEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService("accessibility");
        if (am == null) {
            return Boolean.FALSE;
        }
        boolean isTalkBackEnabled = am.isTouchExplorationEnabled();
        LogUtils2.info("FensaBexUtil", "isTalkBackEnabled:" + isTalkBackEnabled);
        return Boolean.valueOf(isTalkBackEnabled);
    }

    /**
     * Writes the category map after the image data already in the stream.
     */
    public static void appendCategoryToStream(OutputStream os, ForegroundDumpInfo fInfo, String scene) {
        Map<String, String> categoryInfo = buildCategoryMap(fInfo, scene);
        LogUtils2.info("FensaBexUtil", "appendCategory: " + categoryInfo);
        // buildCategoryMap always adds the mode entry, so the map holds at least one entry.
        if (categoryInfo.size() > 0) {
            CategoryWriter.writeToStream(os, categoryInfo);
        }
    }

    /**
     * Status-bar height read from the framework's internal R$dimen through reflection; 0 when any
     * step fails.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            // The field value is the resource id, converted to a string and parsed back into an
            // int.
            result = context.getResources().getDimensionPixelSize(Integer.parseInt(clazz.getField("status_bar_height").get(clazz.newInstance()).toString()));
            return result;
        } catch (Exception e) {
            LogUtils2.error("FensaBexUtil", "getStatusBarHeight error：" + e.getMessage());
            return result;
        }
    }

    /**
     * Reads the task bar "show for others" setting; a missing setting throws, which gives false.
     */
    public static boolean isLauncherTaskBarShowForOthers(Context context) {
        try {
            int value = Settings.System.getInt(context.getContentResolver(), "pref_task_bar_show_for_others");
            if (value == 1) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils2.error("FensaBexUtil", "getLauncherTaskBarShow error: " + e);
            return false;
        }
    }

    /**
     * Same as appendCategoryToStream, but CategoryWriter writes to a file path; used by the
     * redirected long-shot save.
     */
    public static void appendCategoryToFile(String path, ForegroundDumpInfo fInfo, String scene) {
        Map<String, String> categoryInfo = buildCategoryMap(fInfo, scene);
        LogUtils2.info("FensaBexUtil", "appendCategory: " + categoryInfo);
        if (categoryInfo.size() > 0) {
            CategoryWriter.writeToFile(path, categoryInfo);
        }
    }

    /**
     * Reads the third "-"-separated field of that system setting as an int, falling back to 58.
     */
    public static int getMaxTemperature(Context context) {
        int ret = 0;
        String str = Settings.System.getString(context.getContentResolver(), "pem_htp_thred");
        LogUtils2.info("FensaBexUtil", " path:" + str);
        if (!TextUtils.isEmpty(str)) {
            try {
                // For example, "45-50-62" gives 62; "45-50" throws on the index, so 58 is used and
                // a report is sent.
                ret = Integer.parseInt(str.split("-")[2]);
            } catch (ArrayIndexOutOfBoundsException e) {
                ret = 58;
                LogUtils2.error("FensaBexUtil", " ArrayIndexOutOfBoundsException:" + e.toString());
                ShotReportUtils.buildReport(1, 1).setInterfaceId("10034_25").setSubId("10034_25_2")
                .putExtra(1,"The wrong number").report();
            } catch (NumberFormatException e2) {
                ret = 58;
                LogUtils2.error("FensaBexUtil", " NumberFormatException:" + e2.toString());
                ShotReportUtils.buildReport(1, 1).setInterfaceId("10034_25").setSubId("10034_25_3")
                        .putExtra(1,"The wrong number").report();
            } catch (Exception e3) {
                ret = 58;
                LogUtils2.error("FensaBexUtil", " Exception:" + e3.toString());
                ShotReportUtils.buildReport(1, 1).setInterfaceId("10034_25").setSubId("10034_25_4")
                        .putExtra(1,"The wrong number").report();
            }
        } else {
            // A missing or empty setting also gives 58, without a report.
            ret = 58;
        }
        LogUtils2.info("FensaBexUtil", "mMaxTemperature:" + ret);
        return ret;
    }

    /**
     * Same as isLauncherTaskBarShowForOthers with the "visible" key; isLauncherTaskBarShown reads
     * this one.
     */
    public static boolean isLauncherTaskBarVisibleForOthers(Context context) {
        try {
            int value = Settings.System.getInt(context.getContentResolver(), "pref_task_bar_visible_for_others");
            if (value == 1) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils2.error("FensaBexUtil", "getLauncherTaskBarShow error: " + e);
            return false;
        }
    }

    /**
     * Stores the final recording path and checks that its parent folder can be used; if not, the
     * recording is stopped and failure announced 500 ms later.
     */
    public static void changeFinalRecordPath(final String path, final Context mUtilContext) {
        String parent;
        finalRecordPath = path;
        parent = getParentDirectory(path);

        File parentFile = new File(parent);

        // Precedence makes this (not present and mkdirs fails) or not writable, so an existing
        // read-only folder also fails.
        if (!parentFile.exists() && !parentFile.mkdirs() || !parentFile.canWrite()) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils2.info("FensaBexUtil", "changeFinalRecordPath Error: path = " + path);
                    finalRecordPath = null;
                    FensaBexUtil.stopRecording(mUtilContext);
                    FensaBexUtil.notifyRecordFail(mUtilContext);
                }
            }, 500);
        }
    }

    /**
     * Defaults to on when the setting is missing.
     */
    public static boolean isSmartKeyShotEnabled() {
        return Settings.System.getInt(FensaBexApp.getInstance().getContentResolver(), "smartkey_shot_switch", 1) == 1;
    }

    /**
     * True only when the task bar is shown and gesture navigation is active.
     */
    public static boolean isNavigationBarHidden(Context context) {
        return isLauncherTaskBarShown(context) && !isButtonNavigation(context);
    }

    /**
     * For example, 480 maps to 754 and 720 to 1,084; 1080 becomes the shorter screen side, and any
     * other value passes through unchanged.
     */
    public static int mapResolution(int recordResolution, int screenWidth, int screenHeight) {
        switch (recordResolution) {
            case 480:
                return 754;
            case 720:
                return 1084;
            case 1080:
                return Math.min(screenWidth, screenHeight);
            default:
                return recordResolution;
        }
    }

    /**
     * Class name of the top task's top activity, or an empty string when there are no tasks.
     */
    public static String getTopActivityClassName(Context context) {
        String topActivityClassName = "";
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) context.getSystemService("activity")).getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            topActivityClassName = runningTaskInfos.get(0).topActivity.getClassName();
        }
        return topActivityClassName;
    }

    public static boolean isNewThreeFingerGesture() {
        return SystemPropertiesHelper.getBoolean("persist.vivo.new_three_finger_gesture", false);
    }

    /**
     * Converts a recording resolution into a height for tablets, scaled from the shorter screen
     * side.
     */
    public static int convertResolutionForTable(Context context,int resolutionH, int screenWidth, int screenHeight){
        boolean isHighRes = isHighResDevice(context);
        int ret = resolutionH;
        LogUtils2.info("FensaBexUtil", "convertResolutionForTable: resolution=" + resolutionH+ " and screenWidth x screenHeight is " + screenWidth  + " x " + screenHeight+", highConfig = "+isHighRes);

        // On these tablets, for example, a 1,600 px shorter side gives 800 for 1080, 1,200
        // (high-res) or 1,216 for 1600, and 1,600 (high-res) or 1,216 for 1968.
        if (isSpecialTablet()){
            switch (resolutionH) {
                case 1080:
                    ret = (int)(0.5f * Math.min(screenWidth, screenHeight));
                    break;
                case 1600:
                    ret = isHighRes? (int)(0.75f * Math.min(screenWidth, screenHeight))
                            : (int)(0.76f * Math.min(screenWidth, screenHeight));
                    break;
                case 1968:
                    ret = isHighRes? Math.min(screenWidth, screenHeight)
                            : (int)(0.76f * Math.min(screenWidth, screenHeight));
                    break;
                default:
                    break;
            }
        }else {
            // Other tablets: for a 1,600 px shorter side, 720 gives 800, 1080 gives 1,200 and 1600
            // gives 1,600; any other value passes through.
            switch (resolutionH) {
                case 720:
                    ret = (int)(0.5f * Math.min(screenWidth, screenHeight));
                    break;
                case 1080:
                    ret = (int)(0.75f * Math.min(screenWidth, screenHeight));
                    break;
                case 1600:
                    ret = Math.min(screenWidth, screenHeight);
                    break;
                default:
                    break;
            }

        }
        LogUtils2.info("FensaBexUtil", "convertResolutionForTable: resolution=" + ret+ " TABLE_MAX_RATE is " + 0.76f);
        return ret;
    }

    /**
     * Top activity of the most recent task, or null when there are no tasks.
     */
    public static ComponentName getTopActivityComponent(Context context) {
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) context.getSystemService("activity")).getRunningTasks(1);
        if (runningTaskInfos == null || runningTaskInfos.size() <= 0) {
            return null;
        }
        return runningTaskInfos.get(0).topActivity;
    }

    /**
     * Status 0 is the button-navigation value stored by initNavigationData.
     */
    public static boolean isNavigationBarHiddenForTask(Context context) {
        return getNavigationBarStatus(context) == 0;
    }

    /**
     * Metadata attached to saved shots: category, scene (top activity name) and type are added
     * only when non-null.
     */
    public static Map buildCategoryMap(ForegroundDumpInfo info, String screenShotType) {
        Map<String, String> categories = new HashMap(3);
        String category = info.getCategory();
        String appName = info.getTopActivityName();
        String mode = info.getMode();
        if (category != null) {
            categories.put("com.vivo.smartshot.screenshot.category", category);
        }
        if (appName != null) {
            categories.put("com.vivo.smartshot.screenshot.scene", appName);
        }
        if (screenShotType != null) {
            categories.put("com.vivo.smartshot.screenshot.type", screenShotType);
        }
        // Mode is always added, even when null, which a HashMap allows.
        categories.put("com.vivo.smartshot.screenshot.mode", mode);
        return categories;
    }

    /**
     * Package of the top activity, or an empty string when there is none.
     */
    public static String getTopPackageName(Context context) {
        ComponentName activity = getTopActivityComponent(context);
        return activity == null ? "" : activity.getPackageName();
    }

    /**
     * Tests only the lowest bit; for example, 6 gives false and 7 gives true.
     */
    public static boolean isBitSet(int value) {
        return (value & 1) != 0;
    }

    /**
     * Returns false only for a null context or resolver; exceptions from delete propagate.
     */
    public static boolean deleteUri(Context context, Uri uri) {
        if (context == null || context.getContentResolver() == null) {
            return false;
        }
        // Any row count returned by delete, zero included, counts as true.
        return context.getContentResolver().delete(uri, null, null) != -1;
    }

    /**
     * versionName of the given package, or an empty string when it is not installed.
     */
    public static String getAppVersionName(Context context, String pkgName) {
        String version = "";
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0).versionName;
        } catch (Exception e) {
            LogUtils2.error("FensaBexUtil", e.toString());
            return version;
        }
    }

    /**
     * A uri counts as valid when it can be opened for reading; the descriptor is closed at once.
     */
    public static boolean isUriValid(Context context, String uri) {
        if (context == null || TextUtils.isEmpty(uri)) {
            return false;
        }
        ParcelFileDescriptor descriptor;
        ContentResolver cr = context.getContentResolver();
        try {
            descriptor = cr.openFileDescriptor(Uri.parse(uri), "r");
        } catch (Exception e) {
            LogUtils2.error("FensaBexUtil", "isUriValid: Error occurred when querying cursor, e=" + e);
            return false;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (Exception e) {
                LogUtils2.error("FensaBexUtil", "isUriValid: Error occurred when closing cursor, e=" + e);
            }
            return true;
        }
        return false;
    }

    /**
     * Adding 0.5 before truncation rounds halves up for non-negative products; for example, 2.5 x
     * 3 = 7.5 gives 8, while -1.2 gives 0 because truncation moves toward zero.
     */
    public static int multiplyRound(float a, float b) {
        return (int) ((a * b) + 0.5f);
    }

    /**
     * Video view intent for the gallery, with the shot type tagged for preview; for example,
     * "screenrecord" becomes "screenrecord_pre".
     */
    public static Intent buildVideoPreviewIntent(Uri uri, String screenShotType) {
        Intent intent = new Intent("com.vivo.gallery.ACTION_VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(268435456);
        intent.addFlags(8388608);
        intent.addFlags(1);
        intent.setDataAndType(uri, "video/*");
        intent.putExtra("fensabex_preview_type", screenShotType + "_pre");
        return intent;
    }

    /**
     * Asks the platform colour manager by reflection whether wide colour gamut is supported; any
     * failure or non-Boolean result gives false.
     */
    public static boolean isWideColorGamutSupported() {
        boolean ret = false;
        try {
            // The method and instance are created once and reused; a failed first attempt leaves
            // them null, so the next call tries again.
            if (wideColorGamutMethod == null || colorManager == null) {
                Class<?> cls = Class.forName("vivo.common.VivoColorManager");
                wideColorGamutMethod = cls.getMethod("isWideColorGamutSupport", new Class[0]);
                colorManager = cls.newInstance();
            }
            Object obj = wideColorGamutMethod.invoke(colorManager, new Object[0]);
            if (obj instanceof Boolean) {
                return ((Boolean) obj).booleanValue();
            }
            return false;
        } catch (Exception e) {
            LogUtils2.error("FensaBexUtil", "isWideColorGamutSupport e = " + e);
            return ret;
        }
    }

    /**
     * For example, 10 dp at density 2.75 is 27.5, and adding 0.5 rounds it to 28 px.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * scale) + 0.5f);
    }

    public static int getFingerprintKeyCode() {
        return fingerprintKeyCode;
    }


    /**
     * Rounds the float dimension to the nearest pixel; for example, 10.4 gives 10 and 10.5 gives
     * 11.
     */
    public static int getDimensionPixelSize2(Context context, int resId) {
        return (int) (context.getResources().getDimension(resId) + 0.5f);
    }

    public static int getDimensionPixelSize(Context context, int resId) { return getDimensionPixelSize2(context, resId); }

    /**
     * Builds the crop guide outline: an L-shaped corner at each of the four corners and a short
     * dash at the middle of each side, all pushed outward by dotPadding.
     */
    public static Path buildCropGuidePath(RectF bound, float dotPadding, int vLineHeight, int hLineWidth, int dotWidth, int dotHeight) {
        Path guidePath = new Path();

        // Top-left corner: down vLineHeight from the top, then up to the padded corner and right
        // by hLineWidth. For example, bound (100,200,500,800), padding 4 and lengths 40 give
        // (96,240) to (96,196) to (140,196).
        guidePath.moveTo(bound.left - dotPadding, bound.top + vLineHeight);
        guidePath.lineTo(bound.left - dotPadding, bound.top - dotPadding);
        guidePath.lineTo(bound.left + hLineWidth, bound.top - dotPadding);

        // Middle dashes are centred on the side, dotWidth long on the top and bottom sides and
        // dotHeight long on the left and right sides.
        guidePath.moveTo((bound.left + bound.right - dotWidth) / 2, bound.top - dotPadding);
        guidePath.lineTo((bound.left + bound.right + dotWidth) / 2, bound.top - dotPadding);

        guidePath.moveTo(bound.right - hLineWidth, bound.top - dotPadding);
        guidePath.lineTo(bound.right + dotPadding, bound.top - dotPadding);
        guidePath.lineTo(bound.right + dotPadding, bound.top + vLineHeight);

        // The right side's dash comes between the top-right and bottom-right corners, so the path
        // runs clockwise around the rectangle.
        guidePath.moveTo(bound.right + dotPadding, (bound.top + bound.bottom - dotHeight) / 2);
        guidePath.lineTo(bound.right + dotPadding, (bound.top + bound.bottom + dotHeight) / 2);

        guidePath.moveTo(bound.right + dotPadding, bound.bottom - vLineHeight);
        guidePath.lineTo(bound.right + dotPadding, bound.bottom + dotPadding);
        guidePath.lineTo(bound.right - hLineWidth, bound.bottom + dotPadding);

        guidePath.moveTo((bound.left + bound.right - dotWidth) / 2, bound.bottom + dotPadding);
        guidePath.lineTo((bound.left + bound.right + dotWidth) / 2, bound.bottom + dotPadding);

        guidePath.moveTo(bound.left - dotPadding, bound.bottom - vLineHeight);
        guidePath.lineTo(bound.left - dotPadding, bound.bottom + dotPadding);
        guidePath.lineTo(bound.left + hLineWidth, bound.bottom + dotPadding);

        guidePath.moveTo(bound.left - dotPadding, (bound.top + bound.bottom - dotHeight) / 2);
        guidePath.lineTo(bound.left - dotPadding, (bound.top + bound.bottom + dotHeight) / 2);

        return guidePath;
    }

    public static void resetKeepRecordingWhenScreenOff() {
        LogUtils2.info("FensaBexUtil", "initKeepRecordingWhenScreenOff: Set sKeepRecordingWhenScreenOff to default value.");
        keepRecordingWhenScreenOff = false;
    }

    /**
     * Each call creates a new overlay on the main looper and replaces the previous reference;
     * nothing happens when the float window is off.
     */
    private static void initFloatWindow(Bitmap bitmap){
        if (DeviceConfig2.useFloatWindow) {
            measureViewManager = new MeasureViewManager(FensaBexApp.getInstance().getApplicationContext(),new Handler(Looper.getMainLooper()));
            measureViewManager.show();
        }
    }

    /**
     * versionName of this app, or an empty string on failure.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtils2.error("FensaBexUtil", "ggetAppVersion error：" + e.getMessage());
            return version;
        }
    }

    /**
     * Fills the navigation-bar height and status cache from the gesture setting. Without a
     * navigation bar the values are left unchanged but the cache is still marked initialised; an
     * exception leaves it uninitialised, so the next getter retries.
     */
    public static void initNavigationData(Context context) {
        try {
            boolean showNav = WindowManagerWrapper.hasNavigationBar(context);
            if (showNav) {
                // 0 means button navigation; 1 and 2 are gesture modes and are stored as the
                // status unchanged.
                int i = Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 0);
                switch (i) {
                    // Buttons: tablets use the system navigation-bar dimension, other devices the
                    // app's own dimension.
                    case 0:
                        navigationBarHeight = 0;
                        navigationBarStatus = 0;
                        if (isTablet()) {
                            navigationBarHeight = getSystemNavBarHeight();
                        } else {
                            navigationBarHeight = getDimensionPixelSize2(context, R.dimen.navigation_bar_height);
                        }
                        break;
                    // Gesture modes use the bottom-bar size from system properties: portrait
                    // (default 14) on tablets and near-square foldable screens, landscape (default
                    // 18) on other devices held sideways.
                    case 1:
                    case 2:
                        navigationBarHeight = 0;
                        navigationBarStatus = i;
                        if (isTablet() || (FensaBexUtil.isFoldable() && FensaBexUtil.getScreenAspectType(context) == 3)) {
                            navigationBarHeight = getPortraitBottomBarSize();
                        } else if (isLandscape(context)) {
                            navigationBarHeight = getLandscapeBottomBarSize();
                        } else {
                            navigationBarHeight = getPortraitBottomBarSize();
                        }
                        break;
                    // Unknown gesture values reset the height to 0 and the status to -1.
                    default:
                        navigationBarHeight = 0;
                        navigationBarStatus = -1;
                        break;
                }
            }

            navDataInitialized = true;
            LogUtils2.info("FensaBexUtil", "initNavigationData, sNavigationBarStatus= " + navigationBarStatus + ", sNavigationBarHeight= " + navigationBarHeight + ", showNav= " + showNav);
        } catch (Exception e) {
            LogUtils2.info("FensaBexUtil", "initNavigationData RemoteException, e= " + e);
        }
    }

    /**
     * Shares a saved image; the shotInfo argument is used as the MIME type. When auto-delete is on
     * everywhere, a copy is made first and shared, and the original is recorded as the share
     * source; otherwise the original is shared right away.
     */
    public static void shareImageToTarget(Context context, Uri srcUri, String shotInfo, String screenShotType, boolean newTask, boolean fromXSpace){
        // A null context or uri, or an empty MIME type, returns without sharing.
        if (context == null || srcUri == null || TextUtils.isEmpty(shotInfo)) {
            return;
        }
        // All three switches must be on: the app's setting, gallery recycling and the gallery's
        // own auto-delete switch.
        if (isShareAutoDelete() && GalleryRecycleHelper.isRecycleEnabled(context)
                && GalleryFileUtils.getInstance().isShareAutoDeleteEnabled()){
            // The copy is made on the single-thread pool, and its result goes to the copy-file
            // listener registered just below.
            ThreadPoolUtils.getSingleThreadPool().execute(new Runnable() {
                @Override public void run() {
                    ListenerUtils.getInstance().onCopyFileDeleted(GalleryFileUtils.getInstance().getTempFileUriByCopy(srcUri));
                }
            });
            ListenerUtils.getInstance().setCopyFileListener(new UriCallback() {
                @Override
                public void onUriResult(Uri uri) {
                    LogUtils2.info("FensaBexUtil" , "copyFinish: tempUri="+uri+", uri="+String.valueOf(srcUri));
                    // A distinct copy is shared with the delete-after-share chooser; otherwise the
                    // original is shared by the path pendingShare selects.
                    if (GalleryFileUtils.getInstance().isUriDifferent(srcUri, uri)) {
                        GalleryFileUtils.getInstance().setShareUri(srcUri);
                        GalleryFileUtils.getInstance().setShareInProgress(fromXSpace);
                        if (pendingShare) {
                            shareWithAutoDelete(context, uri, shotInfo, screenShotType, newTask);
                        } else {
                            startAutoDeleteShare(context, uri, shotInfo, screenShotType, newTask);
                        }
                    } else {
                        if (pendingShare) {
                            if (fromXSpace) {
                                XSpaceUtils.shareToXSpace(context, srcUri, shotInfo, context.getString(R.string.share));
                            } else {
                                shareWithAutoDelete(context, srcUri, shotInfo, screenShotType, newTask);
                            }
                        } else {
                            startShareChooser(context, srcUri, shotInfo, newTask, fromXSpace);
                        }
                    }
                    // The flag is cleared once the copy result has been handled, whichever branch
                    // was taken.
                    pendingShare = false;
                }
            });
        } else if (pendingShare) {
            // Without the copy step, a pending share goes to XSpace or to the auto-delete chooser
            // with shot type "fensabex".
            if (fromXSpace) {
                XSpaceUtils.shareToXSpace(context, srcUri, shotInfo, context.getString(R.string.share));
            } else {
                shareWithAutoDelete(context, srcUri, shotInfo, "fensabex", newTask);
            }
        } else {
            startShareChooser(context, srcUri, shotInfo, newTask, fromXSpace);
        }
    }

    /**
     * Bottom inset is the task-bar height when the launcher task bar shows, otherwise the cached
     * navigation-bar height.
     */
    public static int getBottomInset(Context context) {
        return isLauncherTaskBarShown(context) ? getBottomBarHeight(context) : getNavigationBarHeight(context);
    }

    public static void resetRecordDuration() {
        LogUtils2.info("FensaBexUtil", "initRecordDuration: Set record duration to default value.");
        recordDuration = 50399000;
    }

    /**
     * The third argument is forwarded as the MIME type; shareAsPending passes "image/jpeg" or
     * "image/png".
     */
    public static void shareImage(Context context, Uri srcUri, String screenShotUri, boolean newTask, boolean fromXSpace){
        shareImageToTarget(context, srcUri, screenShotUri, "fensabex", newTask, fromXSpace);
    }

    /**
     * System property with a default of 18; used for gesture navigation in landscape.
     */
    private static int getLandscapeBottomBarSize() {
        return SystemPropertiesHelper.getInt("persist.vivo.bottom.bar.landscape.size", 18);
    }

    public static void resetRecordStopButtonVisibility() {
        LogUtils2.info("FensaBexUtil", "initRecordStopButtonVisibility: Set record button visibility to default value.");
        recordStopButtonVisible = true;
    }

    /**
     * Draws bDest over bSrc with the given Porter-Duff mode and returns bSrc, changed in place;
     * null when bSrc lacks alpha or either bitmap is null or recycled.
     */
    public static Bitmap mergeImage(Bitmap bSrc, Bitmap bDest, PorterDuff.Mode mode) {
        if (bSrc == null || bSrc.isRecycled() || !bSrc.hasAlpha() || bDest == null || bDest.isRecycled()) {
            LogUtils2.info("FensaBexUtil", " mergeImage bSrc= " + bSrc + ", bDest= " + bDest);
            return null;
        }
        // A Canvas can only wrap a mutable bitmap, so bSrc must be mutable.
        Canvas canvas = new Canvas(bSrc);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(mode));
        canvas.drawBitmap(bDest, 0.0f, 0.0f, paint);
        return bSrc;
    }

    /**
     * System property with a default of 14; used for gesture navigation in portrait and on large
     * screens.
     */
    private static int getPortraitBottomBarSize() {
        return SystemPropertiesHelper.getInt("persist.vivo.bottom.bar.portrait.size", 14);
    }

    /**
     * Screen size to capture, as a point; a null context gives (0,0).
     */
    public static Point initScreenSize(Context context, boolean isFloatingWindow, boolean isRedirectRenneBex) {
        Point point = new Point();
        if (context == null) {
            LogUtils2.error("FensaBexUtil", "initScreenSize: mContext is null!");
            return point;
        }
        // Without letterboxing, the real display size is used, with its sides swapped in
        // landscape; for example, 2,400 x 1,080 becomes (1080, 2400).
        if (!MultiWindowManager.getInstance(context).isLetterBoxed()) {
            point = getRealScreenSize(context);
            if (FensaBexUtil.isLandscape(context)) {
                Point rotated = new Point();
                rotated.x = point.y;
                rotated.y = point.x;
                point = rotated;
            }
        } else {
            point = MultiWindowManager.getInstance(context).getScreenSize();
        }
        // On a display other than 0, and outside a floating window, the size comes from the global
        // shot window.
        if (MultiWindowManager.getInstance(context).getDisplayId2() != 0 && !isFloatingWindow) {
            // A redirected long shot keeps its width and adds the navigation-bar height to the
            // window height; other shots take both sides from the window.
            if (isRedirectRenneBex) {
                point.y = GlobalShotWindowManager.getInstance().getShotWindowHeight() + getNavigationBarHeight(context);
            } else {
                point.y = GlobalShotWindowManager.getInstance().getShotWindowHeight();
                point.x = GlobalShotWindowManager.getInstance().getShotWindowWidth();
            }
        }
        LogUtils2.info("FensaBexUtil", "initScreenSize: mRealPoint = " + point);
        return point;
    }

    /**
     * False on devices with a navigation bar and on the five listed models; true otherwise.
     */
    public static boolean isNeedNewResForDevice(Context context) {
        String pdNum = SystemPropertiesHelper.get("ro.vivo.product.model", "");

        boolean keepRombasedRes;
        if ("PD1610".equals(pdNum) || "PD1616".equals(pdNum) || "PD1616B".equals(pdNum) || "PD1619".equals(pdNum) || "PD1635".equals(pdNum)) {
            keepRombasedRes = true;
        } else {
            keepRombasedRes = false;
        }
        LogUtils2.info("FensaBexUtil", "WindowManagerWrapper.hasNavigationBar() = " + WindowManagerWrapper.hasNavigationBar(context) + ", keepNewRes = " + keepRombasedRes);
        // hasNavigationBar is called twice, once for the log and once for the decision.
        if (WindowManagerWrapper.hasNavigationBar(context) || keepRombasedRes) {
            return false;
        }
        return true;
    }
}
