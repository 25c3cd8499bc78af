/*
 * Holds a video recording result, whose Uri and firstBitmap may both be null.
 */
package com.vivo.smartshot.arearecorder

import android.graphics.Bitmap
import android.net.Uri

data class RecordResultVideo(
    override val uri : Uri?,
    val filePath: String,
    override val isInXSpace: Boolean,
    val firstBitmap : Bitmap?
) : RecordResult
