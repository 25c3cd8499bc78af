package app.screenrecord2

/**
 * The surface strokes are drawn on while recording: pen colour and size ratio, undo (onConfirm),
 * redo (onCancel) and clearing.
 */
interface PaintingSurface {
    var color: Int

    var penSizeRatio: Float

    /**
     * Redoes the last undone stroke.
     */
    fun onCancel()

    /**
     * Undoes the last stroke.
     */
    fun onConfirm()

    fun clearAll()
}
