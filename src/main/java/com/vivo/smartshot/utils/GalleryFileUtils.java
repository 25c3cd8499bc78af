/*
 * Copies a gallery image into a hidden recycler directory on external storage so that a share can
 * use a content URI for the copy. It also reads an image's media-store columns into the values
 * needed to put it into the recycle bin, and holds the in-progress flag and URI of the current
 * share. The single instance needs setContext before any method that queries the resolver or reads
 * preferences. Each copy triggers a background check that empties the directory once more than 30
 * minutes have passed since the stored first-save time.
 */
package com.vivo.smartshot.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.vivo.smartshot.ui.FensaBexApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import prefs.FensaBexPrefs;

public class GalleryFileUtils {

    /**
     * 30 minutes in milliseconds is 30 × 60 × 1000 = 1,800,000. The cleanup compares elapsed time
     * with a strict greater-than, so exactly 30 minutes does not yet trigger deletion.
     */
    private static final long DELETE_INTERVAL = 30 * 60 * 1000;
    private final String TAG = "GalleryFileUtils";
    /**
     * Time of the latest cleanup run, written on the pool thread inside scheduleTempDirCleanup.
     */
    private long lastSaveTime;
    /**
     * Set through setContext, which ignores null. Resolver queries, preference access and
     * FileProvider calls all use it, so it must be set before them.
     */
    private Context context;
    /**
     * Ends with a slash, so noMediaFilePath joins onto it directly; ensureTempDir returns the same
     * directory without the trailing slash.
     */
    private final String tempDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.VivoShotRecycler/";

    /**
     * Path of the most recent copy. deleteRecursively spares this file so that the copy just
     * handed out is not removed.
     */
    private String tempFilePath;

    /**
     * GalleryServiceUtils reads this flag to choose a user-scoped bind and clears it after a
     * successful bin insert.
     */
    private boolean shareing;

    private final String noMediaFilePath = tempDir + ".nomedia";

    /**
     * Only stored here; GalleryServiceUtils clears it after a successful bin insert.
     */
    private Uri shareUri;

    private GalleryFileUtils() {
    }

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call.
     */
    private static abstract class SingletonHolder {
        private static final GalleryFileUtils instance = new GalleryFileUtils();
    }

    /**
     * Reads an integer meta-data entry of another installed package. Any failure, such as an
     * absent package or an app with no meta-data bundle, is logged and yields 0, which
     * isShareAutoDeleteEnabled treats as disabled.
     */
    private int getMetaDataInt(String packageName, String metaName) {
        try {
            Context context = FensaBexApp.getInstance().getApplicationContext();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            return info.metaData.getInt(metaName);
        } catch (Exception e) {
            LogUtils2.error(TAG, e.toString());
            return 0;
        }
    }

    public static GalleryFileUtils getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 确保.VivoShotRecycler/目录存在，并在其中创建.nomedia文件
     *
     * @return 临时目录的绝对路径
     */
    private String ensureTempDir() {
        // Locking on the class object serialises directory setup across threads. The path is
        // returned whether or not mkdirs or createNewFile succeeded, and the .nomedia marker keeps
        // media scanners from indexing the copies.
        synchronized (GalleryFileUtils.class) {
            LogUtils2.info(TAG, "manageTempFileDir");
            File tempFileDir = new File(tempDir);
            if (!tempFileDir.exists()) {
                tempFileDir.mkdirs();
            }

            File noMediaFile = new File(noMediaFilePath);

            if (!noMediaFile.exists()) {
                try {
                    noMediaFile.createNewFile();
                } catch (IOException e) {
                    LogUtils2.error(TAG, e.toString());
                }
            }
            // getAbsolutePath drops the trailing slash, so callers add their own separator.
            return tempFileDir.getAbsolutePath();
        }
    }

    /**
     * 距首次保存超过30分钟时，清理临时目录中的文件
     */
    public void scheduleTempDirCleanup() {

        // Runs on the fixed pool so that preference I/O and deletion stay off the caller's thread.
        // The first run only records the current time. Later runs delete once the gap exceeds
        // DELETE_INTERVAL and then restart the window. Example: with stored time T, a run at T +
        // 31 min gives 1,860,000 > 1,800,000, so files are removed and T becomes now.
        ThreadPoolUtils.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                lastSaveTime = System.currentTimeMillis();
                //大于30分钟 清理临时文件
                long firstSaveTime = FensaBexPrefs.getLong2(context, "key_first_save_in_temp_dir", 0L);
                if (0 == firstSaveTime) {
                    FensaBexPrefs.putLong2(context, "key_first_save_in_temp_dir", lastSaveTime);
                    return;
                }
                LogUtils2.info(TAG, "deleteDirNecessary:" + (lastSaveTime - firstSaveTime));
                if ((lastSaveTime - firstSaveTime) > DELETE_INTERVAL) {
                    // Removes files only. tempFilePath and the .nomedia marker are kept, and
                    // subdirectories are emptied but left in place.
                    deleteDirectory(tempDir);
                    FensaBexPrefs.putLong2(context, "key_first_save_in_temp_dir", lastSaveTime);
                }
            }
        });

    }

    /**
     * Returns the DATA column of the first row for the URI. It returns null when the URI is null,
     * when the query gives no cursor or row, or when reading the column throws.
     */
    public String getFilePath(Uri uri) {

        if (uri == null) {
            LogUtils2.info(TAG, "getFilePath: uri is null.");
            return null;
        }

        LogUtils2.info(TAG, "getFilePath: " + uri);
        String filePath = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
            } catch (Exception e) {
                LogUtils2.error(TAG, e.toString());
            } finally {
                // Closed in finally so that the cursor is released even when the column lookup
                // throws.
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * 读取uri对应的媒体信息，封装为放入回收站所需的参数
     */
    public ContentValues getGalleryRecycleParams(Uri uri) {

        if (uri == null) {
            LogUtils2.warn(TAG, "getGalleryRecycleParams: uri is null.");
            return null;
        }

        // For a non-null URI the result is never null. It is empty when no row matches, and it
        // holds only the entries put before the failing column if a column read throws.
        ContentValues values = new ContentValues();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            LogUtils2.info(TAG, "getGalleryRecycleParams:" + uri);

            if (cursor != null && cursor.moveToNext()) {
                values.put(MediaStore.Images.Media.DISPLAY_NAME, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
                values.put(MediaStore.Images.Media.SIZE, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
                values.put(MediaStore.Images.Media.DATE_ADDED, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
                values.put(MediaStore.Images.Media.DATE_MODIFIED, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
                values.put(MediaStore.Images.Media.DATE_TAKEN, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
                values.put(MediaStore.Images.Media.MIME_TYPE, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
                values.put(MediaStore.Images.Media.ORIENTATION, cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
                // The file path is stored under the custom key data_original rather than under the
                // DATA column name.
                values.put("data_original", cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                values.put(MediaStore.Images.Media.WIDTH, cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)));
                values.put(MediaStore.Images.Media.HEIGHT, cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return values;
    }

    /**
     * Copies the image behind the URI into the temp directory and returns a FileProvider URI for
     * the copy. It falls back to the original URI when the URI has no row, the source file is
     * absent, or the copy is incomplete. A null input returns null.
     */
    public Uri getTempFileUriByCopy(Uri uri) {
        Uri tempUri = null;
        if (uri == null) {
            LogUtils2.info(TAG, "getTempFileUriByCopy: uri is null.");
            return null;
        }
        LogUtils2.info(TAG, "getTempFileUriByCopy + uri :" + uri.toString());
        //确保tempdir存在
        String tempDir = ensureTempDir();

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    String picturePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File sourceFile = new File(picturePath);
                    String[] split = picturePath.split("\\.");

                    // The extension is the text after the last dot of the source path. For
                    // .../shot.final.png, split gives [..., final, png], so the copy becomes
                    // <dir>/<millis>_temp.png. The millisecond prefix separates copies made at
                    // different times.
                    tempFilePath = tempDir + "/" + System.currentTimeMillis() + "_temp" + "." + split[split.length - 1];
                    File targetFile = new File(tempFilePath);
                    // copyFile is skipped when the source is missing. targetFile then does not
                    // exist, and the length test below fails.
                    if (sourceFile.exists()) {
                        copyFile(sourceFile, targetFile);
                    }
                    //仅当拷贝完整时才使用临时文件的uri，否则返回原uri
                    if (targetFile.exists() && targetFile.length() == sourceFile.length()) {
                        // The authority must match a FileProvider declared for this app, or
                        // getUriForFile throws. That exception is caught below and leaves the
                        // original URI as the result.
                        tempUri = FileProvider.getUriForFile(context, "com.vivo.smartshot.sharefileprovider", targetFile);
                    }
                    // Runs on each copy attempt that found a row, after tempFilePath has been
                    // updated, so the new copy is among the files the cleanup keeps.
                    scheduleTempDirCleanup();
                }
            } catch (Exception e) {
                LogUtils2.error(TAG, e.toString());
            } finally {
                cursor.close();
            }
        }
        LogUtils2.info(TAG, "tempUri : " + (tempUri == null ? "" : tempUri.toString()));
        return tempUri != null ? tempUri : uri;
    }

    /**
     * 拷贝文件
     */
    private void copyFile(File srcFile, File desFile) {
        // Streams srcFile into desFile through a 5 KB buffer. Open and read failures are logged
        // rather than thrown, so a caller can detect a partial copy only by comparing lengths.
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            fileInputStream = new FileInputStream(srcFile);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            fileOutputStream = new FileOutputStream(desFile);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            byte[] bytes = new byte[5 * 1024];
            int len;
            while ((len = bufferedInputStream.read(bytes)) != -1) {
                bufferedOutputStream.write(bytes, 0, len);
            }
            // Pushes the last buffered bytes to the file before the finally block closes the
            // streams.
            bufferedOutputStream.flush();
        } catch (FileNotFoundException e) {
            LogUtils2.error(TAG, e.toString());
        } catch (IOException e) {
            LogUtils2.error(TAG, e.toString());
        } finally {
            // Each stream is closed in its own try, so one failing close does not skip the rest.
            // Closing a buffered stream also closes the file stream it wraps, and the later second
            // close of that stream has no further effect.
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    LogUtils2.error(TAG, e.toString());
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    LogUtils2.error(TAG, e.toString());
                }
            }

            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    LogUtils2.error(TAG, e.toString());
                }

            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LogUtils2.error(TAG, e.toString());
                }
            }
        }
    }

    private void deleteDirectory(String path) {
        File file = new File(path);
        deleteRecursively(file);
    }

    /**
     * Walks the tree depth-first and deletes regular files; directories themselves are kept. A
     * null, missing or non-directory argument, or a listing that listFiles returns as null, ends
     * the walk without changes.
     */
    private void deleteRecursively(File file) {
        if (file == null) {
            return;
        }
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (File f : files) {
                if (f.isFile()) {
                    // Comparison is by absolute path string, so the protected paths must be
                    // spelled the same way as the listed ones. The .nomedia path matches because
                    // tempDir already ends with a slash.
                    if (!f.getAbsolutePath().equals(tempFilePath) && !f.getAbsolutePath().equals(noMediaFilePath)) {
                        f.delete();
                    }
                } else if (f.isDirectory()) {
                    deleteRecursively(f);
                }
            }
        }
    }

    public Uri getShareUri() {
        return shareUri;
    }

    public void setContext(Context context) {
        // A null argument leaves the previous context in place.
        if (context != null) {
            this.context = context;
        }
    }

    public boolean isShareInProgress() {
        return shareing;
    }

    public boolean isShareAutoDeleteEnabled() {
        // Enabled when the gallery package declares a non-zero integer under the support_intobin
        // meta-data key. A missing package or key yields 0, and so false.
        boolean isOpen = getMetaDataInt("com.vivo.gallery", "com.vivo.gallery.support_intobin") != 0;
        LogUtils2.info(TAG, "isShareAutoDeleteEnable:" + isOpen);
        return isOpen;
    }

    /**
     * 判断两个uri是否不同
     */
    boolean isUriDifferent(Uri currentShareUri, Uri newUri) {
        // Compares the two URIs by their string forms, so URIs with equal text count as the same.
        return !currentShareUri.toString().equals(newUri.toString());
    }

    public void setShareInProgress(boolean exchange) {
        shareing = exchange;
    }

    public void setShareUri(Uri shareUri) {
        this.shareUri = shareUri;
    }
}
