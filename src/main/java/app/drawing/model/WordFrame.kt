/*
 * Describes a frame drawable with its size and padding; content width and height are recomputed on
 * each read and go negative when padding exceeds the size.
 */
package app.drawing.model

import android.graphics.drawable.Drawable

data class WordFrame(
    val drawable: Drawable?,
    val width: Int,
    val height: Int,
    val paddingLeft: Int,         // 左内边距
    val paddingTop: Int,          // 顶部内边距
    val paddingRight: Int,        // 右内边距
    val paddingBottom: Int        // 底部内边距
) {
    val contentWidth: Int
        get() = width - paddingLeft - paddingRight

    val contentHeight: Int
        get() = height - paddingTop - paddingBottom
}
