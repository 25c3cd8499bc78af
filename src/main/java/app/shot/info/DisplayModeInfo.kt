/*
 * Holds the display mode, base component and raw windowing mode of one task.
 */
package app.shot.info

import android.content.ComponentName
import com.vivo.smartshot.foregroundtask.WindowDisplayMode

data class DisplayModeInfo(
    val displayMode: WindowDisplayMode,
    val componentName: ComponentName,
    val windowingMode: Int,
)
