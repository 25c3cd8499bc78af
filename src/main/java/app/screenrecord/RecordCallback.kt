package app.screenrecord

import android.graphics.SurfaceTexture
import android.view.Surface

/**
 * Events of a ScreenRecordWrapper: its input surface is ready for the virtual display, and a new
 * screen frame has arrived in its texture.
 */
interface RecordCallback {
    fun onSurfaceReady(surface: Surface?)

    fun onFrameAvailable(surfaceTexture: SurfaceTexture)
}
