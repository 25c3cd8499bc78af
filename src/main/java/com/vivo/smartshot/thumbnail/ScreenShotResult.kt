/*
 * Carries one saved screenshot's Uri, type, time, insert outcome, extend info and XSpace flag as
 * an immutable value.
 */
package com.vivo.smartshot.thumbnail

import android.net.Uri

data class ScreenShotResult(
    val screenShotUri: Uri,
    val screenshotType: String,
    val dataTakenTime: Long,
    val insertSuccessful: Boolean,
    val extendInfo: Map<*, *>?,
    val isInXSpace: Boolean
)
