/*
 * Holds the result of a main screenshot plus up to two more exported images, each with its own
 * Uri. Callers fetch a Uri or a compression format by slot 0, 1 or 2. The secondary constructor
 * builds the result straight from ImageExporter output.
 */
package com.vivo.smartshot.thumbnail

import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.net.Uri
import com.vivo.smartshot.screenshot.ImageExporter

data class ScreenShotMainResult(
    val screenShotUri: Uri?,
    val screenShotUri1: Uri?,
    val screenShotUri2: Uri?,
    private val format1: CompressFormat,
    private val format2: CompressFormat,
    val dataTakenTime: Long,
    val extendInfo: Map<*, *>?,
    val shotSplitMode: ShotSplitMode?,
    val isInXSpace: Boolean
) {
    /**
     * A null exported image leaves that slot's Uri null and its format JPEG. The format of
     * exportedImage itself is not kept.
     */
    constructor(
        exportedImage: ImageExporter.ExportedImage?,
        exportedImage1: ImageExporter.ExportedImage?,
        exportedImage2: ImageExporter.ExportedImage?,
        dataTakenTime: Long,
        extendInfo: Map<*, *>?,
        shotSplitMode: ShotSplitMode?,
        isInXSpace: Boolean
    ) : this(
        screenShotUri = exportedImage?.uri,
        screenShotUri1 = exportedImage1?.uri,
        screenShotUri2 = exportedImage2?.uri,
        format1 = exportedImage1?.format ?: Bitmap.CompressFormat.JPEG,
        format2 = exportedImage2?.format ?: Bitmap.CompressFormat.JPEG,
        dataTakenTime = dataTakenTime,
        extendInfo = extendInfo,
        shotSplitMode= shotSplitMode,
        isInXSpace = isInXSpace)

    fun getScreenShotUriByIndex(index: Int): Uri? {
        return when (index) {
            0 -> screenShotUri
            1 -> screenShotUri1
            2 -> screenShotUri2
            else -> null
        }
    }

    /**
     * Slot 0 has no stored format, so getFormatByIndex(0) and any index other than 1 or 2 return
     * JPEG.
     */
    fun getFormatByIndex(index: Int) = when (index) {
        1 -> format1
        2 -> format2
        else -> CompressFormat.JPEG
    }
}
