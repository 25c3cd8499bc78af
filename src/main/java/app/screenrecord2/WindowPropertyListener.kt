package app.screenrecord2

import java.util.Locale

/**
 * Configuration changes a floating window follows while it is shown.
 */
interface WindowPropertyListener {
    fun onLocaleChanged(locale: Locale)

    fun onThemeChanged(theme: Int)

    fun onThemeChanged2(theme: Int)

    fun onDensityChanged(density: Int)

    fun onScaleChanged(scale: Float)

    fun onNightModeChanged(nightMode: Boolean)

    fun onOrientationChanged(orientation: Int)
}
