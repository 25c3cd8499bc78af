/*
 * Connects the editor's mosaic tool to a set of mosaic brush layers and a size-preview ripple.
 * Each mosaic type name maps to a lazily built DrawLayer held in mosaicCache, and `MosaicFactory`
 * builds each layer the first time that type is requested. Touch events, point updates and live
 * drawing go to the layer for the currently selected type. Recorded operations are redrawn through
 * the layer named by each item's own type. Brush width is saved in `paintWidth`, pushed to every
 * cached layer and mirrored in the `TouchRipple` radius.
 */
package com.vivo.smartshot.editor.presenter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.view.MotionEvent
import app.editor.history.EditorView
import app.editor.history.OperationStack
import app.editor.overlay.MosaicItem
import app.editor.overlay.ScalablePath
import app.graphics.DrawLayer
import app.fensabex.util.dpToPx
import com.vivo.smartshot.edit.view.BottomTabMosaicView
import com.vivo.smartshot.editor.Mosaic
import com.vivo.smartshot.editor.presenter.mosaic.impl.CatMosaicDraw
import com.vivo.smartshot.editor.presenter.mosaic.impl.DiamondMosaic
import com.vivo.smartshot.editor.presenter.mosaic.impl.EraseColorMosaic
import com.vivo.smartshot.editor.presenter.mosaic.impl.FishMosaic
import com.vivo.smartshot.editor.presenter.mosaic.impl.GreenLeafMosaic
import com.vivo.smartshot.editor.presenter.mosaic.impl.GreenWithFlowersMosaic
import com.vivo.smartshot.editor.presenter.mosaic.impl.GreyMosaic
import com.vivo.smartshot.editor.presenter.mosaic.impl.PixelMosaic
import com.vivo.smartshot.editor.presenter.mosaic.impl.StarlightMosaic
import com.vivo.smartshot.editor.presenter.mosaic.impl.WhiteHeartMosaicPresenter
import prefs.FensaBexPrefs

class MosaicPresenter(
    private val host: EditorView,
    private val itemStore: OperationStack,
    private val bitmap: Bitmap?//原图
) : BasePresenter() {

    // 模式
    private var mosaicType: Mosaic = Mosaic.Grey // 默认模式
    private var paintWidth: Float = dpToPx(host.context, 26.65f) // 默认width
    private val touchRipple: TouchRipple = host.getSizeOrTrackLookDraw() // 涟漪效果

    // 缓存 DrawLayer 实例
    private val mosaicCache = HashMap<String, DrawLayer>()


    /**
     * Declared before `init` on purpose, because the `init` block calls `obtainMosaic`, which uses
     * both this factory and `mosaicCache`; moving `init` above these declarations would run it
     * while they are still null.
     */
    private val factory: MosaicFactory = MosaicFactory(host, itemStore, bitmap)

    companion object {
    }

    init {
        // Stored preferences override the defaults: an unknown or missing type name is resolved by
        // `Mosaic.getByMosaicName`, and the width falls back to 50f, not to the dp value above.
        mosaicType = Mosaic.getByMosaicName(
            FensaBexPrefs.getString2(
                host.context,
                "key_edit_mosaic_type",
                mosaicType.name
            )
        )
        paintWidth = FensaBexPrefs.getFloat2(
            host.context,
            "key_edit_mosaic_paint_width",
            50f
        )
        // Builds the saved type's layer up front so the first touch does not pay for creation.
        obtainMosaic(mosaicType.name)
        touchRipple.setRadius(paintWidth)
    }


    /**
     * Lazily creates and caches one layer per type name. A new layer immediately receives the
     * current `paintWidth` with large=false and end=true, so a layer created after a width change
     * still matches. A name the factory does not know is cached under that name but backed by a
     * Grey layer.
     */
    private fun obtainMosaic(type: String): DrawLayer? {
        if (!mosaicCache.containsKey(type)) {
            mosaicCache[type] = factory.create(type)
            mosaicCache[type]?.setProgress(paintWidth, false, true)
        }
        return mosaicCache[type]
    }


    /**
     * Forwards the event to the current type's layer through `onTouch` and drops the ripple back
     * to idle, so no size preview stays on screen while painting.
     */
    override fun handleTouch(event: MotionEvent) {
        obtainMosaic(mosaicType.name)?.onTouch(event)
        touchRipple.reset()
    }

    override fun drawOperation(canvas: Canvas, operation: ScalablePath) {
        drawOperationOverlay(canvas, operation)
    }

    override fun enter() {
        super.enter()
        touchRipple.setRadius(paintWidth)
    }


    override fun drawScreenShot(canvas: Canvas, screenshotBitmap: Bitmap?) {
        // In EraseColor mode with a bitmap available, the stroke is burned straight into the
        // screenshot bitmap rather than drawn on the view canvas. Only the last two brushes and
        // outlines are passed: with 5 entries `subList(3, 5)` is used, and with 1 entry
        // `subList(0, 1)`. The scale `1 / mScale` maps the stroke back to bitmap size.
        if (mosaicType.name == Mosaic.EraseColor.name && screenshotBitmap != null) {
            val entity = obtainMosaic(Mosaic.EraseColor.name)?.getOverlay()
            if (entity != null && entity is MosaicItem) {
                val bitmapCanvas = Canvas(screenshotBitmap)
                val item = entity
                val mosaicDraw = obtainMosaic(item.type)
                if (mosaicDraw != null) {
                    mosaicDraw.draw(
                        bitmapCanvas,
                        Mosaic.EraseColor.name,
                        item.originStrokeWidth,
                        null,
                        null,
                        item.mIntegrityBrushes?.subList(
                            0.coerceAtLeast(item.mIntegrityBrushes!!.size - 2),
                            item.mIntegrityBrushes!!.size
                        ),
                        item.mIntegrityOutlines?.subList(
                            0.coerceAtLeast(item.mIntegrityOutlines!!.size - 2),
                            item.mIntegrityOutlines!!.size
                        ),
                        1 / item.mScale,
                        false,
                        0.0f,
                        false
                    )
                }
            }
        } else {
            val mosaicDraw = obtainMosaic(mosaicType.name)
            mosaicDraw?.onDraw(canvas)
        }
        // The ripple is drawn last so it sits above the mosaic output in either branch.
        touchRipple.draw(canvas)
    }


    /**
     * Redraws a recorded item in original-image terms: no matrix, the origin stroke width and
     * origin path, and for EraseColor a scale of `1 / mScale`. A non-EraseColor item without an
     * origin path draws nothing.
     */
    override fun drawOperationOverlay(canvas: Canvas, operation: ScalablePath) {
        val item = operation as MosaicItem
        if (Mosaic.EraseColor.name == item.type) {
            val mosaicDraw = obtainMosaic(item.type)
            mosaicDraw?.draw(
                canvas,
                Mosaic.EraseColor.name,
                item.originStrokeWidth,
                null,
                null,
                item.mIntegrityBrushes,
                item.mIntegrityOutlines,
                1 / item.mScale,
                item.drawing,
                item.mosaicProgress,
                item.numberLimitText
            )
        } else {
            val path = item.originPath
            if (path != null) {
                val mosaicDraw = obtainMosaic(item.type)
                mosaicDraw?.draw(
                    canvas,
                    item.type,
                    item.originStrokeWidth,
                    null,
                    path,
                    null,
                    null,
                    0f,
                    item.drawing,
                    0f,
                    item.numberLimitText
                )
            }
        }
    }

    /**
     * Unlike `drawOperationOverlay`, this draws the item in display terms. It passes the host's
     * show matrix, the current `path` and `strokeWidth`, and for EraseColor uses `mIntegrityScale`
     * instead of `1 / mScale`.
     */
    override fun drawOperationHandles(canvas: Canvas, operation: ScalablePath) {
        val item = operation as MosaicItem
        if (Mosaic.EraseColor.name == item.type) {
            val mosaicDraw = obtainMosaic(item.type)
            mosaicDraw?.draw(
                canvas,
                Mosaic.EraseColor.name,
                item.originStrokeWidth,
                host.getShowMatrix(),
                null,
                item.mIntegrityBrushes,
                item.mIntegrityOutlines,
                item.mIntegrityScale,
                item.drawing,
                item.mosaicProgress,
                item.numberLimitText
            )
        } else {
            val path = item.path
            if (path != null) {
                val mosaicDraw = obtainMosaic(item.type)
                mosaicDraw?.draw(
                    canvas,
                    item.type,
                    item.strokeWidth,
                    host.getShowMatrix(),
                    path,
                    null,
                    null,
                    0f,
                    item.drawing,
                    0f,
                    item.numberLimitText
                )
            }
        }
    }


    /**
     * This path keeps the ripple following the finger, whereas `handleTouch` resets it.
     */
    override fun onTouchEvent(motionEvent: MotionEvent) {
        obtainMosaic(mosaicType.name)?.onTouchEvent(motionEvent)
        touchRipple.onTouch(motionEvent)
    }

    /**
     * Walks the operation stack from newest to oldest until it finds an item with level 2 that is
     * still drawing. Items of that level are cast to MosaicItem. The result is true only when such
     * an item exists and its `numberLimitText` is false. An empty stack gives false.
     */
    fun canRemoveLast(): Boolean {
        val list: List<ScalablePath> = itemStore.operations
        val iterator = list.listIterator(list.size)
        var item: ScalablePath?
        do {
            if (!iterator.hasPrevious()) {
                item = null
                break
            }
            item = iterator.previous()
        } while (!(item.level == 2 && (item as MosaicItem).drawing));
        val mosaicItem = item as MosaicItem?
        return !(mosaicItem == null || mosaicItem.numberLimitText)
    }

    /**
     * `position` indexes `BottomTabMosaicView.mosaics`, so an out-of-range value throws. The new
     * type's layer is created right away so later touches find it cached.
     */
    fun selectMosaicType(position: Int) {
        mosaicType = BottomTabMosaicView.mosaics[position]
        obtainMosaic(mosaicType.name)
    }


    /**
     * Every cached layer gets the new width. The ripple then reacts by phase: `large` shows the
     * preview, `end` schedules it to fade, and any other call only updates its radius.
     */
    fun setPaintWidth(paintWidth: Float, large: Boolean, end: Boolean) {
        this.paintWidth = paintWidth
        mosaicCache.forEach {
            it.value.setProgress(paintWidth, large, end)
        }
        if (large) {
            touchRipple.show(this.paintWidth)
        } else if (end) {
            touchRipple.scheduleHide(this.paintWidth)
        } else {
            touchRipple.setRadius(paintWidth)
        }
    }


    /**
     * Cancels any pending ripple fade and clears every layer before emptying the cache. A later
     * `obtainMosaic` call would build fresh layers.
     */
    override fun release() {
        super.release()
        touchRipple.cancelHide()
        mosaicCache.forEach {
            it.value.clear()
        }
        mosaicCache.clear()
    }

    /**
     * Points go only to the layer of the currently selected type; `clear` is passed through
     * unchanged.
     */
    fun updatePoints(items: List<IntArray>, clear: Boolean) {
        val mosaicDraw = obtainMosaic(mosaicType.name)
        mosaicDraw?.setItems(items, clear)
    }

    class MosaicFactory(
        private val host: EditorView,
        private val itemStore: OperationStack,
        private val bitmap: Bitmap?,
    ) {

        /**
         * Only EraseColor, Cat, Pixel and Grey layers receive the source bitmap; the other types
         * are built from the host and stack alone.
         */
        fun create(type: String): DrawLayer {
            // 根据 Mosaic 类型名创建不同的 DrawLayer 实例
            return when (type) {
                Mosaic.EraseColor.name -> EraseColorMosaic(host, itemStore, bitmap)
                Mosaic.Cat.name -> CatMosaicDraw(host, itemStore, bitmap)
                Mosaic.Diamond.name -> DiamondMosaic(host, itemStore)
                Mosaic.Fish.name -> FishMosaic(host, itemStore)
                Mosaic.GreenLeaf.name -> GreenLeafMosaic(host, itemStore)
                Mosaic.Pixel.name -> PixelMosaic(host, itemStore, bitmap)
                Mosaic.Starlight.name -> StarlightMosaic(host, itemStore)
                Mosaic.WhiteHeart.name -> WhiteHeartMosaicPresenter(host, itemStore)
                Mosaic.Grey.name -> GreyMosaic(host, itemStore, bitmap)
                Mosaic.GreenWithFlowers.name -> GreenWithFlowersMosaic(host, itemStore)
                else -> GreyMosaic(host, itemStore, bitmap) // 默认返回
            }
        }
    }

}
