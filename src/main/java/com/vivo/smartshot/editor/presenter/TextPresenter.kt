/*
 * Manages text overlays on an editor view: it creates new overlays sized to the visible clip area,
 * changes the style of existing ones, switches them between typed text and handwritten bitmaps,
 * and draws them through WordRenderer. Defaults for new overlays are held in fields: frame,
 * direction, alignment, colour, fill and font. setFrameIndex, restoreState and applyOverlayStyle
 * update these defaults, and addTextOverlay reads them. Handwriting bitmaps are loaded or
 * re-rendered on the IO dispatcher and attached on the main thread. Each attach is followed by an
 * invalidate so the overlay is drawn again.
 */
package com.vivo.smartshot.editor.presenter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import color.ColorItem
import color.TextStyleUtils
import com.vivo.smartshot.R
import com.vivo.smartshot.edit.word.handwriting.HandWritingShowView
import com.vivo.smartshot.edit.word.handwriting.HandWritingStorage
import com.vivo.smartshot.editor.bean.WordColor
import com.vivo.smartshot.utils.LogUtils2
import app.editor.history.EditorView
import app.editor.history.OperationStack
import app.editor.history.WordRenderer
import font.FontItem
import font.FontList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.drawing.model.HandWritingBag
import app.editor.overlay.ScalablePath
import app.editor.overlay.TextOverlay
import playback.state.OperationStep
import app.brush.HandWritingManager
import kotlin.math.abs
import kotlin.math.max

/**
 * The view supplies the context, the show matrix, the clip rect and the selection; new overlays
 * are pushed onto the overlays stack.
 */
class TextPresenter(private val view: EditorView, private val overlays: OperationStack) :
    BasePresenter() {
    /**
     * currentStyle starts as the first font in this list, so the list must not be empty or first()
     * throws during construction.
     */
    private val f_list = FontList(view.context)

    private val renderer = WordRenderer(view.context)
    /**
     * This text is used for every new overlay and replaces blank input in applyOverlayStyle.
     */
    private val defaultText = view.context.getString(R.string.dft_text)

    private val textView = TextView(view.context)

    /**
     * This off-screen handwriting view renders stored strokes into bitmaps, and its storage helper
     * loads, deletes and clears cached handwriting files.
     */
    private val handWriting = HandWritingShowView(view.context)
    private val storage: HandWritingManager = handWriting.storageHelper

    /**
     * Receives the nine values of showMatrix; addTextOverlay uses m[0] as the x scale from image
     * to screen.
     */
    private val m = FloatArray(9)

    //当前是否是多点触控
    private var isMultiTouch = false

    //是否填充颜色
    private var isFillColor = false
    //字体颜色
    private var wordColor = WordColor(0, 0, 0, false)
    /**
     * A frame id rather than an index; restoreState converts a saved index through
     * TextOverlay.FRAME_IDS.
     */
    private var frameIndex = 1
    /**
     * resolveDirection accepts 1, 2 and 3 and falls back to 2 for any other value.
     */
    private var align = 2
    // 11: horizontal, 12: vertical
    private var direction = 11

    /**
     * The three stroke widths are subtracted from the on-screen clip width to decide whether a
     * frame fits with its borders.
     */
    private val mStrokeWidth2 = view.context.resources.getDimension(R.dimen.bitmap_stroke_width2)
    private val mStrokeWidth1 = view.context.resources.getDimension(R.dimen.bitmap_stroke_width1)
    private val mStrokeWidth3 = view.context.resources.getDimension(R.dimen.border_stroke_width)

    private var currentStyle: FontItem

    init {
        textView.layoutParams = ViewGroup.LayoutParams(0, 0)
        textView.gravity = Gravity.CENTER
        currentStyle = f_list.fonts.first()
    }

    /**
     * Always sets the alignment, but only re-lays out the box when the direction actually changes;
     * otherwise the box is left untouched.
     */
    private fun resizeOverlay(overlay: TextOverlay, direction: Int, mTextAlign: Int) {
        overlay.setAlign(mTextAlign)
        if (overlay.getTextStyle() != direction) {
            val style = renderer.getStyle(overlay.getFrame())
            // prop is the current display scale. A vertical box is rotated, so its x extent
            // corresponds to style.height, while horizontal boxes use style.width. Example: style
            // 200x100 with a horizontal box spanning x 0..400 gives prop 2.
            val prop = if (overlay.getTextStyle() == 12) {
                abs(overlay.getStopPoint().x - overlay.start.x) / style.height
            } else {
                if (overlay.getTextStyle() == 11) {
                    abs(overlay.getStopPoint().x - overlay.start.x) / style.width
                } else {
                    abs(overlay.getStopPoint().x - overlay.start.x) / style.width
                }
            }

            overlay.setTextStyle(direction)

            // The new box keeps the old centre, so switching direction rotates the box in place.
            // Continuing the example, switching to vertical gives a box 200 wide and 400 tall
            // around the same centre.
            val centerX = (overlay.start.x + overlay.getStopPoint().x) / 2
            val centerY = (overlay.start.y + overlay.getStopPoint().y) / 2

            if (direction == 11) {
                overlay.start.set(
                    centerX - style.width * prop / 2,
                    centerY - style.height * prop / 2
                )
                overlay.getStopPoint().set(
                    overlay.start.x + style.width * prop,
                    overlay.start.y + style.height * prop
                )
            } else if (direction == 12) {
                overlay.start.set(
                    centerX - style.height * prop / 2,
                    centerY - style.width * prop / 2
                )
                overlay.getStopPoint().set(
                    overlay.start.x + style.height * prop,
                    overlay.start.y + style.width * prop
                )
            }

            // The corner points were changed directly, so the view's show matrix is applied to the
            // overlay again afterwards.
            overlay.applyMatrix(view.showMatrix)
        }
    }

    /**
     * Handle drawing passes inSelect=true and uses the mapped points, while plain drawing uses the
     * stored start and stop points.
     */
    private fun drawOverlay(canvas: Canvas, overlay: TextOverlay, inSelect: Boolean) {
        val start: PointF
        val stop: PointF
        if (inSelect) {
            start = overlay.getMappedStart()
            stop = overlay.getMappedStop()
        } else {
            start = overlay.getStartPoint()
            stop = overlay.getStopPoint()
        }

        // A DIY overlay draws its cached handwriting bitmap tinted with the primary colour; if no
        // cache exists, null is passed as the bitmap.
        if (overlay.isDiy()) {
            renderer.drawBitmapItem(
                canvas,
                start,
                stop,
                overlay.getWordColor().primaryColor,
                overlay.isFilled(),
                overlay.getFrame(),
                overlay.getDegree(),
                overlay.getTextCache()?.handWritingFull
            )
        } else {
            renderer.drawText(
                canvas,
                overlay.getText(),
                start,
                stop,
                overlay.getWordColor(),
                overlay.isFilled(),
                overlay.getTextSize(),
                overlay.getFrame(),
                overlay.getTextStyle(),
                overlay.getAlign(),
                overlay.getDegree(),
                overlay.getTypeface()
            )
        }
    }

    override fun drawBackground(canvas: Canvas) {

    }

    override fun handleTouch(event: MotionEvent) {

    }

    /**
     * 更改文本属性
     *
     * @param item TextOverlay 对象
     * @param text 文本内容
     * @param style 字体样式ID
     * @param textColor 文本颜色
     * @param isFillColor 是否填充颜色
     * @param direction 文本方向
     * @param align 文本对齐方式
     */
    fun applyOverlayStyle(
        item: TextOverlay,
        text: String,
        style: Int,
        textColor: WordColor?,
        isFillColor: Boolean,
        direction: Int,
        align: Int
    ) {
        // Storing direction and alignment here makes them the defaults for the next overlay
        // created by addTextOverlay.
        this.align = align
        this.direction = direction

        // Applying typed-text style always turns the overlay back into a non-handwritten one.
        item.setDiy(false)
        item.setFilled(isFillColor)

        if (textColor != null) {
            item.setWordColor(textColor)
        }

        // A font id that is not in the list leaves both the font and currentStyle unchanged.
        if (item.getTypefaceId() != style) {
            val sStyle = f_list.fonts.firstOrNull { it.typefaceId == style }
            if (sStyle != null) {
                currentStyle = sStyle
                item.setTypefaceId(sStyle.typefaceId)
                item.setTypeface(sStyle.typeface)
            }
        }

        if (item.getText() != text) {
            item.setText(view.context, if (text.isBlank()) defaultText else text)
        }

        // Resize
        resizeOverlay(item, direction, align)

        // When the stack does not hold this item, the view selection is cleared; a null list skips
        // the check.
        val overlays = this.overlays.getOperations()
        if (overlays != null && !overlays.contains(item)) {
            view.clearSelection()
        }
    }

    /**
     * 更新 DIY 文本效果
     *
     * @param overlay TextOverlay 对象
     * @param handPath 手写路径
     * @param list 手写数据列表
     * @param chColor 字体颜色
     * @param isFill 是否填充颜色
     * @param direction 文本方向
     * @param align 文本对齐方式
     * @return Job 启动的协程任务
     */
    fun updateDIY(
        overlay: TextOverlay,
        handPath:String?,
        list: ArrayList<HandWritingStorage>,
        chColor: WordColor?,
        isFill: Boolean,
        direction: Int,
        align: Int
    ): Job {
        // The flag, colour, fill and layout are changed at once, before the bitmap arrives, so a
        // redraw in between uses the old cache.
        overlay.setDiy(true)
        if (chColor != null) {
            overlay.setWordColor(chColor)
        }
        overlay.setFilled(isFill)
        resizeOverlay(overlay, direction, align)

        // The returned Job lets callers wait for or cancel the load.
        return CoroutineScope(Dispatchers.Main).launch {
            when(val handBitmap = withContext(Dispatchers.IO) {
                // The file is deleted after every load attempt, even one that returns null.
                storage.loadBitmap(handPath).also {
                    storage.deleteFile(handPath)
                }
            }){
                // If the load fails, the overlay stays marked as DIY and keeps its previous cache.
                null ->{LogUtils2.log(TAG,"updateDIY: fullBitmap is null")
                return@launch}
                else -> {
                    // The previous full bitmap is recycled before it is replaced, so nothing may
                    // keep drawing that old bitmap afterwards.
                    overlay.getTextCache()?.handWritingFull?.recycle()
                    overlay.setTextCache(HandWritingBag(handBitmap,list))
                    view.clearSelection()
                    view.invalidate()
                    overlay.refresh()
                }
            }
        }
    }

    /**
     * 根据文本框样式更新 DIY 文本效果
     *
     * @param overlay TextOverlay 对象
     */
    fun updateDIYForFrame(overlay: TextOverlay) {
        // Overlays with no handwriting cache are ignored.
        val bag = overlay.getTextCache() ?: return
        val style = renderer.getStyle(overlay.getFrame())
        // The bitmap is twice the content size, while the view itself is sized to the content
        // size.
        val width = style.contentWidth*2
        val height = style.contentHeight*2

        MainScope().launch {
            val handWritingFullBitmap = withContext(Dispatchers.IO){
                // A single handWriting view is shared, so calls running at the same time on IO are
                // serialised around setting it up and drawing.
                synchronized(handWriting) {
                Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_4444).apply {
                    handWriting.setSize(style.contentWidth, style.contentHeight)
                    handWriting.setColors(TextStyleUtils.resolveTextColors(overlay.getWordColor(),overlay.isFilled()))

                    handWriting.setStrokeColor(
                        renderer.needsHandwritingStyle(overlay.isFilled(),overlay.getFrame()),
                        overlay.getWordColor().primaryColor)

                    val strokePaths = handWriting.restoreStrokes(bag.handWritingList)

                    handWriting.setHeadHandWriting(strokePaths)
                    handWriting.drawToBitmap(this)
                }
                }
            }

            // The assignment runs on the main thread, after the IO block returns.
            bag.handWritingFull = handWritingFullBitmap
            view.invalidate()
        }
    }

    /**
     * 根据文本框样式与文本方向判断文本方向与文本对齐方式
     *
     * @param curStyle 当前字体样式
     * @param direction 文本方向
     * @param align 文本对齐方式
     * @return Pair<文本方向, 文本对齐方式>
     */
    fun resolveDirection(curStyle: Int, direction: Int, align: Int): Pair<Int, Int> {
        // Only style 1 keeps the caller's direction and alignment; every other style forces
        // horizontal (11) and limits the alignment to 1..3. Example: (5, 12, 7) gives (11, 2).
        return if (curStyle == 1) {
            Pair(direction, align)
        } else {
            val align = if (listOf(1, 2, 3).contains(align)) {
                align
            } else {
                2
            }
            Pair(11, align)
        }
    }


    /**
     * Missing keys read as 0 or false, except word_color, which keeps the current colour. A
     * frame_index outside FRAME_IDS throws.
     */
    override fun restoreState(data: Bundle) {
        LogUtils2.log(TAG, "onGetData")
        val selectFrame = data.getInt("frame_index")
        frameIndex = TextOverlay.FRAME_IDS[selectFrame]

        isFillColor = data.getBoolean("is_fill_color")

        data.getParcelable<WordColor>("word_color")?.let { wordColor = it }
        direction = data.getInt("direction")
        align = data.getInt("align")
        // A default overlay is created only while the presenter is active and the current
        // selection is not a text overlay.
        if (isActive && view.selectedOverlay !is TextOverlay) {
            addTextOverlay()
        }
    }



    /**
     * Every operation passed here must be a TextOverlay, or the cast throws.
     */
    override fun drawOperation(canvas: Canvas, operation: ScalablePath) {
        drawOverlay(canvas, operation as TextOverlay, false)
    }

    override fun enter() {
        super.enter()
        LogUtils2.log(TAG, "onEnter")
    }

    override fun exit() {
        super.exit()
        LogUtils2.log(TAG, "onExit")
    }

    override fun drawOperationHandles(canvas: Canvas, operation: ScalablePath) {
        drawOverlay(canvas, operation as TextOverlay, true)
    }

    /**
     * Once a second pointer appears, later single-pointer events are ignored until UP or CANCEL
     * resets the flag.
     */
    override fun onTouchEvent(event: MotionEvent) {
        if (event.pointerCount > 1) {
            isMultiTouch = true
            view.invalidate()
            return
        }

        if (isMultiTouch) {
            if (event.action != MotionEvent.ACTION_CANCEL && event.action != MotionEvent.ACTION_UP) return
            isMultiTouch = false
        }
    }

    override fun release() {
        super.release()
        // The handwriting cache is cleared asynchronously after the base release.
        storage.clearCacheAsync()
    }

    /**
     * 添加文本覆盖层
     */
    fun addTextOverlay() {
        val style = renderer.getStyle(frameIndex)
        val m1 = Matrix()
        view.showMatrix.invert(m1)

        // cWidth is the clip width on screen before clipping to the view bounds. The rect is then
        // limited to the view and mapped back to image coordinates through the inverse matrix.
        val rect = RectF(view.clipRect)
        view.showMatrix.mapRect(rect)
        val cWidth = rect.width()
        rect.intersect(0f, 0f, view.width.toFloat(), view.height.toFloat())
        m1.mapRect(rect)

        view.showMatrix.getValues(m)

        val width: Int
        val height: Int
        // If the frame plus its borders does not fit, the width shrinks to the space available but
        // never below half the frame width, and the height keeps the frame ratio. Example: style
        // 400x200, cWidth 300 and strokes summing to 20 give width 280 and height 140.
        if (cWidth > style.width + mStrokeWidth2 * 2f + mStrokeWidth1 + mStrokeWidth3 * 2f) {
            width = style.width
            height = style.height
        } else {
            width = max(
                (cWidth - (mStrokeWidth3 * 2f + mStrokeWidth1 + mStrokeWidth2 * 2f)).toInt(),
                style.width / 2
            )
            height = style.height * width / style.width
        }

        // Screen pixels become image units by dividing by the x scale; the height is also divided
        // by m[0].
        var w = width / m[0]
        var h = height / m[0]

        // A vertical overlay swaps width and height.
        if (direction != 11) {
            val t = w
            w = h
            h = t
        }

        val tmp = 2f
        // The box is centred in the visible part of the clip rect.
        val start = PointF((rect.left + rect.right - w) / tmp, (rect.top + rect.bottom - h) / 2f)
        val stop = PointF(start.x + w, start.y + h)

        // Only the text size from this measurement is used, fitting the default text into the
        // frame content area with the current font.
        val style2 = renderer.measureText(
            defaultText,
            style.contentWidth,
            style.contentHeight,
            currentStyle.typeface
        )

        val item = TextOverlay(
            false,
            defaultText,
            start,
            stop,
            0f,
            frameIndex,
            align,
            wordColor,
            isFillColor,
            currentStyle.typefaceId,
            currentStyle.typeface,
            style2.textSize
        )

        item.setVirtualViewHelper(listener)
        item.setTextStyle(direction)
        // The overlay is pushed onto the stack and also recorded as an OperationStep with the
        // view's step controller.
        overlays.add(item)

        val toggle = OperationStep(item)
        view.operationStepsController.addStep(toggle)

        view.invalidate()
    }

    /**
     * 根据字体样式ID查找对应的字体样式
     *
     * @param style 字体样式ID
     * @return FontItem?，找到的字体样式
     */
    fun findStyle(style: Int): FontItem? {
        // Returns null when no font has this id.
        return f_list.fonts.firstOrNull { it.typefaceId  == style }
    }

    /**
     * 判断给定文本是否为默认文本
     *
     * @param text 需要判断的文本
     * @return Boolean，是否为默认文本
     */
    fun isDefaultText(text: String): Boolean {
        // Only an exact match with the default text counts.
        return defaultText == text
    }



    /**
     * 设置是否填充颜色
     *
     * @param b 是否填充颜色
     */
    fun setFillColor(b: Boolean) {
        this.isFillColor = b
    }

    /**
     * 设置字体颜色
     *
     * @param wordColor 字体颜色
     */
    fun setWordColor(wordColor: WordColor) {
        this.wordColor = wordColor
    }
    fun setWordColorFromData(data: ColorItem){
        this.wordColor = WordColor(data)
    }

    /**
     * 设置当前的文本框样式
     *
     * @param frameIndex 文本框样式索引
     */
    fun setFrameIndex(frameIndex: Int) {
        // The frame index is passed to resolveDirection as curStyle, so only frame 1 keeps the
        // current direction and alignment.
        this.frameIndex = frameIndex
        val pair = resolveDirection(this.frameIndex, this.direction, this.align)
        this.direction = pair.first
        this.align = pair.second
    }

    companion object {
        private const val TAG = "TextPresenter"
    }

}
