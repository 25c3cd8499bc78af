/*
 * Builds a timestamped path for a new screenshot or screen-recording file under the screenshot
 * root, and creates the folder if it is missing.
 */
package com.vivo.smartshot.utils

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object SavedFileUtils {

    /**
     * 完整的文件名，会拼上路径和后缀名
     */
    @JvmStatic
    fun getSavedFilePath(context: Context, info: ForegroundDumpInfo?, suffix: String): String {
        val timeIs24 = Settings.System.getString(context.contentResolver, "use_thai_calendar")
        val calendar = Calendar.getInstance()
        calendar.time = Date(System.currentTimeMillis())
        // Recordings use yyyyMMdd_HHmmss and everything else uses yyyy_MMdd_HHmmss; both begin
        // with the year, so the replaceFirst below hits the year field.
        val dFormat: String =
                if (".mp4" == suffix) {
                    "yyyyMMdd_HHmmss"
                } else {
                    "yyyy_MMdd_HHmmss"
                }
        val formatter = SimpleDateFormat(dFormat, Locale.getDefault())
        var mDateTaken = formatter.format(calendar.time)

        val isTimeIs24 = "1" == timeIs24
        // When the use_thai_calendar setting reads "1", year Y in the timestamp becomes Y+543.
        if (isTimeIs24) {
            val engyear = calendar.get(Calendar.YEAR)
            val thyear = engyear + 543
            mDateTaken = mDateTaken.replaceFirst(engyear.toString(), thyear.toString(), false)
        }

        val isInMainSpaceShot = if (info == null) false else info.isStartInXSpace
        var savePath = FensaBexUtil.getScreenshotRootPath(isInMainSpaceShot)
        // Game shots go into a Games subfolder and also get a non-empty gameInfo appended after
        // the timestamp, e.g. <root>/Games/Screenshot_<time>_<gameInfo>.png.
        if (info != null && info.isShotInGame) {
            savePath = FensaBexUtil.getScreenshotRootPath(isInMainSpaceShot) + File.separator + "Games"
        }
        // An unknown suffix gives an empty prefix, so the file name then starts with an
        // underscore.
        var filePrefixName =
            when (suffix) {
                ".png", ".jpg", ".gif" -> {
                    "Screenshot"
                }
                ".mp4" -> {
                    "Screenrecording"
                }
                else -> {
                    ""
                }
            }
        val parentFile = File(savePath)
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        // Example for a recording outside a game: <root>/Screenrecording_<yyyyMMdd_HHmmss>.mp4.
        val stringBuilder = StringBuilder()
        stringBuilder.append(savePath)
        stringBuilder.append(File.separator)
        stringBuilder.append(filePrefixName)
        stringBuilder.append("_")
        stringBuilder.append(mDateTaken)
        if (info != null && info.isShotInGame && !TextUtils.isEmpty(info.gameInfo)) {
            stringBuilder.append("_")
            stringBuilder.append(info.gameInfo)
        }
        stringBuilder.append(suffix)
        LogUtils2.debug("SavedFileUtils", "getSavedFilePath: $stringBuilder")
        return stringBuilder.toString()
    }
}
