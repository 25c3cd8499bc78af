/*
 * Holds an animated recording result: Uri, thumbnail, file path and isInXSpace flag.
 */
package com.vivo.smartshot.arearecorder

import android.graphics.Bitmap
import android.net.Uri

data class RecordResultAnim(
    override val uri: Uri,
    val thumbNail : Bitmap,
    val filePath: String,
    override val isInXSpace: Boolean
) : RecordResult
