package com.vivo.smartshot.screenshot

import android.content.ComponentName
import android.graphics.Rect
import android.os.UserHandle

/**
 * Provides information about the content shown on a display.
 */
interface DisplayContentProvider {
    /**
     * The display to get information from.
     */
    val displayId: Int

    /**
     * Returns information about the content shown on the given display.
     *
     * @param displayId the ID of a display.
     */
    suspend fun fetchDisplayContent(displayId: Int): DisplayContentInfo?

    /**
     * Returns the state of the given display.
     *
     * @param displayId the ID of a display.
     */
    suspend fun fetchDisplayState(displayId: Int): Boolean

    /**
     * Information about the content on a display.
     *
     * @param component the component shown on the display.
     * @param bounds the bounds of that component.
     * @param user the user it belongs to.
     * @param taskId the ID of the task shown on the display.
     */
    data class DisplayContentInfo(
        val component: ComponentName,
        val bounds: Rect,
        val user: UserHandle,
        val taskId: Int
    )
}
