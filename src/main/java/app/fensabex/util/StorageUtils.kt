/*
 * Finds a storage path that still has at least MIN_AVAILABLE_MB megabytes free, trying the primary
 * volume first and then the first mounted, removable, non-primary volume. Free space comes from
 * StatFs, and checkStorageAndReset shows a warning through FensaBexUtil when neither volume
 * qualifies.
 */
@file:JvmName("StorageUtils")

package app.fensabex.util

import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.FensaBexUtil
import java.io.File

private const val MIN_AVAILABLE_MB = 15L

private fun getStorageRoot(context: Context): File? {
    val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
    return findRemovableVolumeDir(storageManager)
}

private fun findRemovableVolumeDir(storageManager: StorageManager): File? {
    val volume = storageManager.storageVolumes.firstOrNull {
        !it.isPrimary && it.isRemovable && isMounted(it.state)
    } ?: return null

    // If reflection cannot supply the directory, the path is built from the volume UUID under
    // /storage; a volume without a UUID gives null.
    return getVolumeDirectory(volume)
        ?: volume.uuid?.let { File("/storage/$it") }
}

private fun getVolumeDirectory(volume: StorageVolume?): File? {
    if (volume == null) {
        return null
    }
    // getDirectory is reached by reflection; any failure, or a result that is not a File, gives
    // null so callers fall back.
    return try {
        StorageVolume::class.java
            .getMethod("getDirectory")
            .invoke(volume) as? File
    } catch (e: Exception) {
        null
    }
}

fun getExternalStoragePath(context: Context?): String? {
    if (context == null) {
        return null
    }

    val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
    val primaryVolume = getVolumeDirectory(storageManager.primaryStorageVolume)
        ?: Environment.getExternalStorageDirectory()

    // A primary volume with only 10 MB free fails the check, so the removable volume is tried; the
    // result is null when neither has 15 MB.
    return primaryVolume
        .takeIf { hasEnoughSpace(it.absolutePath) }
        ?.absolutePath
        ?: findRemovableVolumeDir(storageManager)
            ?.takeIf { hasEnoughSpace(it.absolutePath) }
            ?.absolutePath
}

fun hasEnoughSpace(path: String?): Boolean {
    return path != null && getAvailableMb(path) >= MIN_AVAILABLE_MB
}

private fun isMounted(state: String?): Boolean {
    return Environment.MEDIA_MOUNTED == state
}

fun isPathInStorage(context: Context, path: String?): Boolean {
    if (path == null) {
        return false
    }
    // Only the removable volume counts here, and the test is a plain string prefix on the path as
    // given.
    val storageRoot = getStorageRoot(context)?.absolutePath ?: return false
    return path.startsWith(storageRoot)
}

fun checkStorageAndReset(context: Context?): Boolean {
    if (context == null) {
        return false
    }
    // Returns true when no path was found and the warning was shown, false when storage is
    // available.
    return if (getExternalStoragePath(context) == null) {
        FensaBexUtil.showLowStorageWarning(context, false)
        true
    } else {
        false
    }
}

fun getAvailableMb(path: String?): Long {
    if (path == null) {
        return 0L
    }
    return try {
        val statFs = StatFs(path)
        // Rounds down to whole megabytes: 5000 blocks of 4096 bytes are 20,480,000 bytes, or 19
        // MB. Any StatFs failure, such as a missing path, counts as 0 MB.
        statFs.availableBlocksLong * statFs.blockSizeLong / (1024 * 1024)
    } catch (e: Exception) {
        LogUtils2.d("StorageUtil", "systemLeftExternalMemory: $e")
        0L
    }
}
