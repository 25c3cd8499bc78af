package com.vivo.smartshot.arearecorder

import android.net.Uri

/**
 * A saved area recording: its media Uri and whether it was saved in the other space (XSpace).
 */
interface RecordResult {
    val uri: Uri?
    val isInXSpace: Boolean
}
