/*
 * Builds a drag shadow for a ThumbnailView by forwarding both the size/touch-point query and the
 * drawing to that view, so the shadow matches what the view reports.
 */
package com.vivo.smartshot.thumbnail

import android.graphics.Canvas
import android.graphics.Point
import android.view.View
import com.vivo.smartshot.utils.LogUtils2

class PreviewDragShadowBuilder(private val thumbnailView: ThumbnailView) : View.DragShadowBuilder(thumbnailView) {
    companion object {
        private const val TAG = "PreviewDragShadowBuilder"
    }

    override fun onProvideShadowMetrics(outShadowSize: Point?, outShadowTouchPoint: Point?) {
        thumbnailView.provideShadowMetrics(outShadowSize, outShadowTouchPoint)
        // The view fills the out points first, so the log shows the values it set.
        LogUtils2.debug(TAG, "onProvideShadowMetrics: $outShadowSize $outShadowTouchPoint")
    }

    override fun onDrawShadow(canvas: Canvas) {
        thumbnailView.drawShadow(canvas)
    }
}
