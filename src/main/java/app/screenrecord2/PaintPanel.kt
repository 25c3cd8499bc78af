/*
 * Builds a fixed-size floating window from record_paint_panel. Pen actions go to the attached
 * PaintingSurface, and the menu and close buttons go to the owner's FloatingWindowListener. Every
 * tool is a no-op until setPaintingView supplies a surface, which also syncs the size bar and the
 * swatch highlight from it. Undo and redo start disabled, and only the RecordStateListener
 * callbacks change them; the panel mirrors those callbacks into button state.
 */
package app.screenrecord2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.SeekBar
import com.vivo.smartshot.R
import com.vivo.smartshot.listener.RecordStateListener
import java.util.Locale

/**
 * Pen tools shown under the recording panel while painting: colours, pen size, undo, redo, clear,
 * a menu button and close. As the painting's RecordStateListener it learns whether undo
 * (onPause: possible, onResume: not) and redo (onStart: possible, onStop: not) can run.
 */
class PaintPanel(context: Context) : BaseFloatingWindow(context), RecordStateListener {
    private val rootView: View
    private val layoutParams: WindowManager.LayoutParams
    private val undoButton: View
    private val redoButton: View
    private val sizeBar: SeekBar
    private val colorViews: List<View>
    private var paintingView: PaintingSurface? = null

    override val view: View
        get() = rootView

    override val layoutParams2: WindowManager.LayoutParams
        get() = layoutParams

    override val animationStyle: Int
        get() = R.style.WindowAnimation_ScaleFade

    init {
        rootView = LayoutInflater.from(context).inflate(R.layout.record_paint_panel, FrameLayout(context), false)
        undoButton = rootView.findViewById(R.id.paint_undo)!!
        redoButton = rootView.findViewById(R.id.paint_redo)!!
        sizeBar = rootView.findViewById(R.id.paint_size)!!
        colorViews = listOf(
            rootView.findViewById(R.id.paint_color_red)!!,
            rootView.findViewById(R.id.paint_color_yellow)!!,
            rootView.findViewById(R.id.paint_color_blue)!!,
            rootView.findViewById(R.id.paint_color_white)!!
        )
        // The window size is fixed here from an unconstrained measure of the inflated layout, so
        // the window does not follow later content changes.
        layoutParams = createLayoutParams()
        layoutParams.windowAnimations = animationStyle
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        rootView.measure(spec, spec)
        layoutParams.width = rootView.measuredWidth
        layoutParams.height = rootView.measuredHeight
        rootView.layoutParams = layoutParams

        // Both stay off until the surface reports through onPause or onStart that a step exists.
        undoButton.isEnabled = false
        redoButton.isEnabled = false
        // Undo maps to onConfirm and redo to onCancel, following the PaintingSurface contract.
        undoButton.setOnClickListener { paintingView?.onConfirm() }
        redoButton.setOnClickListener { paintingView?.onCancel() }
        rootView.findViewById<View>(R.id.paint_clear)!!.setOnClickListener { paintingView?.clearAll() }
        // The menu opens through the owner's back handling rather than directly.
        rootView.findViewById<View>(R.id.paint_more)!!.setOnClickListener { windowListener?.handleBack() }
        rootView.findViewById<View>(R.id.paint_close)!!.setOnClickListener { windowListener?.closePaintingWindow() }
        colorViews.forEach { colorView ->
            colorView.setOnClickListener {
                // The colour is the one the swatch is tagged with in the layout.
                paintingView?.color = android.graphics.Color.parseColor(colorView.tag as String)
                // The highlight is recomputed from the surface's colour, so with no surface
                // attached nothing ends up selected.
                updateSelection()
            }
        }
        sizeBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags write back, so the progress set in setPaintingView does not
                // store a truncated ratio. With max 100, progress 30 gives 0.3.
                if (fromUser) {
                    paintingView?.penSizeRatio = progress / seekBar.max.toFloat()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    fun setPaintingView(view: PaintingSurface?) {
        paintingView = view
        if (view != null) {
            // The ratio becomes a bar position, for example 0.55 × 100 = 55; toInt truncates, so
            // 0.555 also lands on 55.
            sizeBar.progress = (view.penSizeRatio * sizeBar.max).toInt()
        }
        updateSelection()
    }

    /**
     * A swatch is selected only when its tag parses to exactly the surface colour, so a colour
     * that no swatch carries leaves all of them unselected.
     */
    private fun updateSelection() {
        val color = paintingView?.color
        colorViews.forEach {
            it.isSelected = color != null && android.graphics.Color.parseColor(it.tag as String) == color
        }
    }

    /**
     * This reads the button's state, which only the record-state callbacks below set after init.
     */
    fun isUndoEnabled(): Boolean = undoButton.isEnabled

    fun isRedoEnabled(): Boolean = redoButton.isEnabled

    override fun onPause() {
        undoButton.isEnabled = true
    }

    override fun onResume() {
        undoButton.isEnabled = false
    }

    override fun onStart() {
        redoButton.isEnabled = true
    }

    override fun onStop() {
        redoButton.isEnabled = false
    }

    override fun onLocaleChanged(p0: Locale) {
    }

    override fun onThemeChanged2(theme: Int) {
    }
}
