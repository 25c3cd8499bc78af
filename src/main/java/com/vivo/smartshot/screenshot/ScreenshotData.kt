/*
 * Carries one screenshot's request fields, such as type, source, user, top component, bounds,
 * task, insets and bitmap, plus optional split-part bitmaps and bounds, context URI, region and
 * save flags, most of them mutable. The companion's create builds an instance from a
 * ScreenshotRequest and leaves every optional field at its default.
 */
package com.vivo.smartshot.screenshot

import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Insets
import android.graphics.Rect
import android.net.Uri
import android.os.UserHandle
import com.android.internal.util.ScreenshotRequest
import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo
import com.vivo.smartshot.thumbnail.ShotSplitMode

data class ScreenshotData(
    var type: Int,
    val source: Int,
    var userHandle: UserHandle?,
    var topComponent: ComponentName?,
    var screenBounds: Rect?,
    var taskId: Int,
    var insets: Insets,
    var bitmap: Bitmap?,
    var partBitmap1: Bitmap? = null,
    var partBitmap2: Bitmap? = null,
    var contextUrl: Uri? = null,
    var shotSplitMode: ShotSplitMode = ShotSplitMode.Normal,
    var partBounds1: Rect? = null,
    var partBounds2: Rect? = null,
    var ifEndSave: Boolean = false,
    var shotRegion: Rect? = null,
    var foregroundDumpInfo: ForegroundDumpInfo? = null,
    var hasBeenSaved: Boolean = false
) {
    /**
     * Declared in the body rather than the constructor, so equals, hashCode, toString and copy
     * ignore it, and a copy starts with false.
     */
    var ready: Boolean = false

    /**
     * Package name of the top component, or an empty string when there is none.
     */
    val topPackageName: String
        get() = topComponent?.packageName ?: ""

    companion object {
        /**
         * JvmStatic lets Java callers write ScreenshotData.create(request) without going through
         * Companion.
         */
        @JvmStatic
        fun create(screenshotRequest: ScreenshotRequest): ScreenshotData {
            val type: Int = screenshotRequest.getType()
            val source: Int = screenshotRequest.getSource()
            val userId: Int = screenshotRequest.getUserId()
            // A negative user id such as -1 gives a null userHandle instead of calling
            // UserHandle.of; 0 and above map to that user.
            return ScreenshotData(
                type,
                source,
                if (userId >= 0) UserHandle.of(userId) else null,
                screenshotRequest.getTopComponent(),
                screenshotRequest.getBoundsInScreen(),
                screenshotRequest.getTaskId(),
                screenshotRequest.getInsets(),
                screenshotRequest.getBitmap()
            )
        }
    }
}
