package app.screenrecord2

import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import java.util.Locale

/**
 * The on-screen part of a full-screen recording, driven by FullScreenRecorderService: the floating
 * panel with the timer and the painting overlay. The service's calls (hide, show, apply..., the
 * timer updates) are carried out by the panel operations below.
 */
interface RecordView {
    fun start()

    fun release()

    fun closePaintingWindow()

    fun showPaintingWindow()

    fun onPaintingHidden()

    fun handleBack(): Boolean

    fun dismissFloatPanel()

    fun hideMenuWindow()

    fun showMenuWindow()

    /**
     * Runs the panel timer from the given elapsedRealtime base.
     */
    fun startRecording(base: Long)

    /**
     * Freezes the panel timer at the given elapsed milliseconds.
     */
    fun pause(elapsed: Long)

    fun showFloatWindow(rect: Rect, keepVisible: Boolean)

    fun onThemeChanged2(theme: Int)

    fun onNightModeChanged(nightMode: Boolean)

    fun onDensityChanged(density: Int)

    fun onLocaleChanged(locale: Locale)

    fun onScaleChanged(scale: Float)

    fun onOrientationChanged(orientation: Int)

    fun onScreenSizeChanged(old: Point, new: Point)

    fun updateMenuLocation()

    fun hide() = hideMenuWindow()

    fun show() = showMenuWindow()

    fun updateLayout(oldSize: Point, newSize: Point) = onScreenSizeChanged(oldSize, newSize)

    /**
     * A new screen aspect mode moves the panels to the new screen's place.
     */
    fun setMode(mode: Int) = updateMenuLocation()

    fun applyUiMode(uiMode: Int) =
        onNightModeChanged((uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)

    fun applyRtl(rtl: Boolean) = updateMenuLocation()

    fun applyDensity(densityDpi: Int) = onDensityChanged(densityDpi)

    fun applyFontScale(fontScale: Float) = onScaleChanged(fontScale)

    fun applyLocale(locale: Locale) = onLocaleChanged(locale)

    /**
     * After unlocking, the panels hidden behind the keyguard are shown again.
     */
    fun onUserPresent() = showMenuWindow()

    fun updateElapsed(base: Long) = startRecording(base)

    fun setPausedTime(elapsed: Long) = pause(elapsed)
}
