/*
 * Stores handwriting bitmaps as PNG files in a hand_writing folder under the app cache directory
 * and removes them again. newFilePath builds each path from a random UUID, so every call yields a
 * fresh name. saveBitmap writes synchronously and returns the path. saveSnapshotAsync hands a
 * StrokeSnapshot to a pool task that writes its bitmap to the path already stored on that
 * snapshot. Deletion works per path, per snapshot, along a snapshot's parent chain, or for the
 * whole folder, and failures are logged and reported as null or skipped.
 */
package app.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vivo.smartshot.utils.ThreadPoolUtils;
import com.vivo.smartshot.utils.LogUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Hand writing manager
 */
public class HandWritingManager {

    private final Context context;

    /**
     * 使用给定上下文构造。
     */
    public HandWritingManager(Context context) {
        this.context = context;
    }

    /**
     * 清除指定目录中的所有文件。
     */
    private static void clearDirectory(File dir) {
        // listFiles returns null when the folder is missing or unreadable, leaving nothing to
        // delete. Only direct entries are deleted; a non-empty subfolder fails to delete and is
        // logged.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (!f.delete()) {
                LogUtils2.warn("HandWritingManager","clearHandWriting: delete fail " + f.getAbsolutePath());
            }
        }
    }

    /**
     * 将给定快照的位图异步保存到磁盘。
     */
    public void saveSnapshotAsync(StrokeSnapshot snapshot) {
        // The snapshot is read when the task runs. Its bitmap and file path must be set and the
        // bitmap not recycled by then, or the task logs and skips.
        ThreadPoolUtils.getSingleThreadPool().execute(new SaveBitmapTask(snapshot));
    }

    /**
     * 删除给定快照所有父项的文件。
     */
    public void deleteChainFiles(StrokeSnapshot snapshot) {
         // Starts at the parent, so the snapshot's own file stays; every earlier snapshot up to
         // the root loses its file but keeps its stored path.
         StrokeSnapshot n = snapshot.getParent();
        while (n != null) {
            deleteFile(n.getFilePath());
            n = n.getParent();
        }
    }

    public void clearCacheAsync() {
        // The existence check runs on the caller's thread and the deletion on the pool.
        File dir = getHandWritingDir();
        if (!dir.exists()) {
            return;
        }
        ThreadPoolUtils.getSingleThreadPool().execute(() -> clearDirectory(dir));
    }

    /**
     * 删除关联文件快照（如果有）。
     */
    public void deleteSnapshotFile(StrokeSnapshot snapshot) {
        deleteFile(snapshot.getFilePath());
    }

    /**
     * 删除指定路径的文件。
     */
    public void deleteFile(String filePath) {
        // A null path means no file was assigned; a missing file is also ignored, and only a
        // failed delete is logged.
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        if (file.exists() && !file.delete()) {
            LogUtils2.warn("HandWritingManager", "deleteFile: Unable to delete file " + file.getAbsolutePath());
        }
    }

    /**
     * 生成一个新的唯一文件路径用于存储手写位图。
     */
    public String newFilePath() {
        // Only builds the path; the folder is created when a bitmap is written.
        String fileName = UUID.randomUUID().toString() + ".png";
        return new File(getHandWritingDir(), fileName).getAbsolutePath();
    }

    /**
     * 获取手写缓存目录。
     */
    public File getHandWritingDir() {
        return new File(context.getCacheDir(), "hand_writing");
    }

    /**
     * 从给定文件路径完整读取bitmap。
     */
    public Bitmap loadBitmap(String filePath) {
        // Returns null when the file is missing or reading fails; BitmapFactory also returns null
        // for data it cannot decode.
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        try (InputStream stream = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            LogUtils2.error("HandWritingManager","Error readFull: " + e);
            return null;
        }
    }

    /**
     * 将位图完整写入磁盘，并返回文件路径。
     */
    public String saveBitmap(Bitmap bitmap) {
        // Each call writes a new file, and the caller owns deleting it later.
        File file = new File(newFilePath());
        File parent = file.getParentFile();

        // The folder is created on the first save; if that fails, nothing is written and null is
        // returned.
        if (parent != null && !parent.exists()) {
            if (!parent.mkdirs()) {
                LogUtils2.warn("HandWritingManager","Error saveFull: Could not create folder");
                return null;
            }
        }

        try (OutputStream outputStream = new FileOutputStream(file, false)) {
            // PNG is lossless, so the quality argument of 10 does not change the image; a false
            // result from compress is treated as failure.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 10, outputStream)) {
                LogUtils2.error("HandWritingManager", "Error saveFull: compress failed");
                return null;
            }
            outputStream.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils2.error("HandWritingManager", "Error saveFull: " + e);
            return null;
        }
    }

    /**
     * Writes a snapshot's bitmap to the path stored on it, replacing any file already there; each
     * failed check logs a warning and stops.
     */
    private static class SaveBitmapTask implements Runnable {
        private final StrokeSnapshot tmp;

        SaveBitmapTask(StrokeSnapshot snapshot) {
            tmp = snapshot;
        }


        @Override
        public void run() {
            Bitmap bitmap = tmp.getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                LogUtils2.warn("HandWritingManager", "Write bitmap error: bitmap is null or recycled");
                return;
            }

            String filePath = tmp.getFilePath();
            if (filePath == null) {
                LogUtils2.warn("HandWritingManager", "Write bitmap error: filePath is null");
                return;
            }

            File file = new File(filePath);
            // An existing file is deleted first; if that fails, the old file stays in place and
            // nothing is written.
            if (file.exists() && !file.delete()) {
                LogUtils2.warn("HandWritingManager","Write bitmap error: The file already exists and cannot be deleted");
                return;
            }

            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                if (!parent.mkdirs()) {
                    LogUtils2.warn("HandWritingManager","Write bitmap error: Could not create folder");
                    return;
                }
            }

            try (OutputStream outputStream = new FileOutputStream(file, false)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 10, outputStream);
            } catch (IOException e) {
                LogUtils2.error("HandWritingManager","Write bitmap error: " + e);
            }
        }
    }
}
