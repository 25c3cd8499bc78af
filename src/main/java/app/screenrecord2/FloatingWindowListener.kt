package app.screenrecord2

/**
 * What a floating panel (BaseFloatingWindow) reports to the view that owns it: its window being
 * added or removed, a shift needed to keep it on screen, a size change, and requests from its
 * buttons.
 */
interface FloatingWindowListener {
    fun onPanelAdded(panel: BaseFloatingWindow)

    fun onPanelRemoved(panel: BaseFloatingWindow)

    /**
     * The panel would end dy pixels below the screen bottom.
     */
    fun onOffsetChanged(dy: Int)

    fun onPanelSizeChanged()

    fun onMenuDismissed()

    fun dismissFloatPanel()

    fun closePaintingWindow()

    fun handleBack(): Boolean

    fun onRelease()
}
