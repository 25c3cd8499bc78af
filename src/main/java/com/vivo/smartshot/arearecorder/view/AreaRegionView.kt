package com.vivo.smartshot.arearecorder.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View

/**
 * Full-screen layer on which the region to record is chosen: outside the region the screen is
 * dimmed, the region has a white frame drawn just outside it. A drag draws a new region from the
 * touch-down point; regions smaller than minSize on a side are refused.
 */
class AreaRegionView(context: Context) : View(context) {
    private val dimPaint = Paint().apply { color = Color.argb(0x66, 0, 0, 0) }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = FRAME_WIDTH
    }
    private val minSize = (MIN_SIZE_DP * resources.displayMetrics.density).toInt()
    private var downX = 0
    private var downY = 0

    /**
     * The chosen region in screen pixels.
     */
    val region = Rect()

    /**
     * While locked (recording), touches pass through and the dimming is gone.
     */
    var locked = false
        set(value) {
            field = value
            invalidate()
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (region.isEmpty || region.right > w || region.bottom > h) {
            // A centred default of two thirds of the width and one third of the height.
            val width = (w * 2 / 3) and 1.inv()
            val height = (h / 3) and 1.inv()
            region.set((w - width) / 2, (h - height) / 2, (w - width) / 2 + width, (h - height) / 2 + height)
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (region.isEmpty) return
        if (!locked) {
            canvas.drawRect(0f, 0f, width.toFloat(), region.top.toFloat(), dimPaint)
            canvas.drawRect(0f, region.bottom.toFloat(), width.toFloat(), height.toFloat(), dimPaint)
            canvas.drawRect(0f, region.top.toFloat(), region.left.toFloat(), region.bottom.toFloat(), dimPaint)
            canvas.drawRect(region.right.toFloat(), region.top.toFloat(), width.toFloat(), region.bottom.toFloat(), dimPaint)
        }
        val half = FRAME_WIDTH / 2
        canvas.drawRect(region.left - half, region.top - half, region.right + half, region.bottom + half, framePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (locked) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x.toInt()
                downY = event.y.toInt()
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                val x = event.x.toInt().coerceIn(0, width)
                val y = event.y.toInt().coerceIn(0, height)
                val rect = Rect(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y))
                if (rect.width() >= minSize && rect.height() >= minSize) {
                    region.set(rect)
                    invalidate()
                }
            }
        }
        return true
    }

    companion object {
        private const val FRAME_WIDTH = 4f
        private const val MIN_SIZE_DP = 48
    }
}
