/*
 * Writes a copy of a bitmap to a PNG file in the background, and can first wipe the target's
 * parent directory. dumpRawBitmap copies the bitmap on the caller's thread, then launches a
 * coroutine. If the path is non-empty and the copy is usable, the coroutine passes the copy to
 * saveBitmap on the IO dispatcher; otherwise it recycles the copy. saveBitmap prepares the
 * directory and a .nomedia marker, replaces the file, and recycles the copy once writing ends or
 * fails.
 */
package com.vivo.smartshotsdk.rennebex.utils

import android.graphics.Bitmap
import android.text.TextUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.FensaBexLog

abstract class DumpBitmapUtils {
    companion object {
        private const val TAG = "DumpBitmapUtils"

        /**
         * Deletes depth-first and stops at the first failure, so a failed call may still have
         * removed some entries. Returns false for a missing path or a directory whose listing
         * comes back null.
         */
        private fun deleteRecursively(file: File): Boolean {
            if (!file.exists()) {
                FensaBexLog.warn(TAG, "[deleteDir]File " + file.absolutePath + " does not exist.")
                return false
            }
            if (file.isDirectory) {
                val files = file.listFiles() ?: return false
                for (child in files) {
                    if (!deleteRecursively(child)) {
                        return false
                    }
                }
            } else {
                if (!file.delete()) {
                    return false
                }
            }
            // A directory is removed only after all its children are gone, since a non-empty
            // directory cannot be deleted.
            return if (file.isDirectory) file.delete() else true
        }

        @JvmStatic
        fun dumpBitmap(filePath: String?, bitmap: Bitmap, shouldClean: Boolean) = dumpRawBitmap(filePath, bitmap, shouldClean)

        @JvmStatic
        fun dumpRawBitmap(filePath: String?, bitmap: Bitmap, shouldClean: Boolean) {
            // Copying before launching lets the caller recycle or reuse its own bitmap right after
            // this call. The copy may be null, which the coroutine checks.
            val bitmapSaver = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            GlobalScope.launch {
                if (!TextUtils.isEmpty(filePath) && bitmapSaver != null && !bitmapSaver.isRecycled) {
                    withContext(Dispatchers.IO) {
                        saveBitmap(
                            filePath,
                            bitmapSaver,
                            shouldClean
                        )
                    }
                } else {
                    FensaBexLog.warn(TAG, "saveBitmap: filePath is null.")
                    RennebexUtil.recycleBitmap(bitmapSaver)
                }
            }
        }

        private suspend fun saveBitmap(filePath: String?, bitmap: Bitmap, shouldClean: Boolean) {
            FensaBexLog.debug(TAG, "filePath: $filePath")
            val str = filePath ?: return
            val parentFile = File(str).parentFile
            if (parentFile == null) {
                FensaBexLog.warn(TAG, "saveBitmap: fileToCreateDir is null.")
                RennebexUtil.recycleBitmap(bitmap)
                return
            }
            // With shouldClean set, every other file in the same directory is removed before each
            // dump, including earlier dumps.
            if (shouldClean && parentFile.exists()) {
                deleteRecursively(parentFile)
            }
            // The mkdirs result is not checked; a failure shows up later as an exception from
            // createNewFile, which is caught and logged.
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }
            // Keeps media scanners from indexing the dumped images.
            val noMediaFile =
                File(parentFile.path + File.separator + ".nomedia")
            if (!noMediaFile.exists()) {
                try {
                    withContext(Dispatchers.IO) {
                        noMediaFile.createNewFile()
                    }
                } catch (e: IOException) {
                    FensaBexLog.error(TAG, "create nomedia error: $e")
                }
            }
            val file = File(str)
            var fileOutputStream: FileOutputStream? = null
            try {
                if (file.exists()) {
                    file.delete()
                }
                file.createNewFile()
                fileOutputStream = FileOutputStream(file)
                // PNG is lossless, so the quality value 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                fileOutputStream.flush()
            } catch (e: Exception) {
                FensaBexLog.error(TAG, "test => saveBitmap e : $e")
            } finally {
                try {
                    fileOutputStream?.close()
                } catch (e: IOException) {
                    FensaBexLog.error(
                        TAG,
                        "test => saveBitmap ioe : $e"
                    )
                }
                // Runs in finally so the private copy is released whether or not the write
                // succeeded.
                RennebexUtil.recycleBitmap(bitmap)
            }
        }
    }
}
