/*
 * Stores the pen settings through FensaBexPrefs and falls back to red and 0.5 when nothing is
 * stored. The size ratio is clamped to 0..1 both on save and on read, so saving 1.7 stores 1.
 */
package app.screenrecord2

import android.content.Context
import android.graphics.Color
import prefs.FensaBexPrefs

/**
 * Keeps the recording pen's colour and size ratio (0 = thinnest, 1 = thickest) across recordings.
 */
class BrushSizeHelper(private val context: Context) {

    /**
     * The saved size ratio.
     */
    val ratio: Float
        get() = readPenSizeRatio()

    fun readColor(): Int = FensaBexPrefs.getInt2(context, KEY_PEN_COLOR, DEFAULT_COLOR)

    fun saveColor(color: Int) {
        FensaBexPrefs.putInt2(context, KEY_PEN_COLOR, color)
    }

    /**
     * Clamping on read also bounds any stored value outside the range, so -0.2 reads back as 0.
     */
    fun readPenSizeRatio(): Float =
        FensaBexPrefs.getFloat2(context, KEY_PEN_SIZE_RATIO, DEFAULT_RATIO).coerceIn(0f, 1f)

    fun savePenSizeRatio(ratio: Float) {
        FensaBexPrefs.putFloat2(context, KEY_PEN_SIZE_RATIO, ratio.coerceIn(0f, 1f))
    }

    companion object {
        private const val KEY_PEN_COLOR = "key_record_pen_color"
        private const val KEY_PEN_SIZE_RATIO = "key_record_pen_size_ratio"
        private val DEFAULT_COLOR = Color.RED
        private const val DEFAULT_RATIO = 0.5f
    }
}
