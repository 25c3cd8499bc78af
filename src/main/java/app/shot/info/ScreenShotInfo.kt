/*
 * Carries one screenshot request: its type, whether it is shared, the save listener and optional
 * foreground dump info.
 */
package app.shot.info

import app.listener.ScreenshotSaveListener
import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo

data class ScreenShotInfo(val shotType: String, val isShare: Boolean,
                          val saveImageListener: ScreenshotSaveListener,
                          val foregroundDumpInfo: ForegroundDumpInfo?)
