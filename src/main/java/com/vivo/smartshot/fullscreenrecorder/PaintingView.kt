/*
 * Draws freehand strokes over the screen, with undo and redo. Touches build a smoothed Path in
 * currentPath; on ACTION_UP it is appended to the last PaintingRoad when width and color match, or
 * else starts a new track, and the redo stack is cleared. onConfirm moves the newest segment to
 * redoTracks and onCancel moves it back. Both report through penTracksListener: onStart after an
 * undo, onResume when undo is blocked, onPause after a stroke or redo, onStop when redo is empty.
 * Color and size ratio are saved through BrushSizeHelper each time they are set.
 */
package com.vivo.smartshot.fullscreenrecorder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import com.vivo.smartshot.R
import com.vivo.smartshot.listener.RecordStateListener
import com.vivo.smartshot.utils.LogUtils2
import app.screenrecord2.BrushSizeHelper
import app.screenrecord2.PaintingRoad
import app.screenrecord2.PaintingSurface
import kotlin.math.max

class PaintingView(context: Context) : View(context), PaintingSurface {
    private val minStrokeWidth: Float = resources.getDimension(R.dimen.cs_min_pen)
    private val maxStrokeWidth: Float = resources.getDimension(R.dimen.cs_max_pen)
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tracks: MutableList<PaintingRoad> = ArrayList()
    private val redoTracks: MutableList<PaintingRoad> = ArrayList()
    private val lastPoint: PointF = PointF()

    private val penSettings: BrushSizeHelper = BrushSizeHelper(context)
    /**
     * Segment count below which undo may not go; it only rises while drawing and resets to zero in
     * clearAll.
     */
    private var immovableCount: Int = 0

    private var hasMoved: Boolean = false
    private var currentPath: Path? = null

    var onPenMoveListener: OnTouchListener? = null
    var penTracksListener: RecordStateListener? = null

    override var color: Int = penSettings.readColor()
        set(value) {
            field = value
            penSettings.saveColor(value)
        }

    override var penSizeRatio: Float = penSettings.readPenSizeRatio()
        set(value) {
            field = value
            // Maps the ratio linearly between the two dimensions, e.g. with min 2 and max 10 a
            // ratio of 0.5 gives 6.
            strokeWidth = minStrokeWidth + (maxStrokeWidth - minStrokeWidth) * value
            penSettings.savePenSizeRatio(value)
        }

    /**
     * The property initializer does not run the setter, so the starting width is computed here
     * from the stored ratio.
     */
    private var strokeWidth: Float = minStrokeWidth + (maxStrokeWidth - minStrokeWidth) * penSizeRatio

    init {
        paint.apply {
            style = Paint.Style.STROKE
            isDither = true
            color = this@PaintingView.color
            strokeWidth = this@PaintingView.strokeWidth
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
    }

    private fun drawTrack(canvas: Canvas, track: PaintingRoad) {
        // Each track carries its own width and color, so the shared paint is reset before every
        // path.
        paint.strokeWidth = track.width
        paint.color = track.color
        canvas.drawPath(track.drawPath, paint)
    }

    private fun PaintingRoad.matchesCurrentPen(): Boolean {
        // Exact float comparison, so a track is extended only while the pen is unchanged since
        // that track was made.
        return width == strokeWidth && color == this@PaintingView.color
    }

    private fun getTracksCount(): Int {
        if (tracks.isEmpty()) {
            return 0
        }
        // Counts segments, not tracks; the empty check matters because reduce throws on an empty
        // list.
        return tracks.map { it.getSegmentCount() }.reduce { acc, i -> acc + i }
    }

    override fun onCancel() {
        // redo
        val revertPoint = redoTracks.size
        LogUtils2.log(TAG, "redo: revertCount = $revertPoint")

        if (revertPoint > 0) {
            // Takes the most recently undone segment, so redo replays undos in reverse order.
            val revertTrack = redoTracks.removeAt(revertPoint - 1)
            val lastTrack = tracks.lastOrNull()
            // A segment with the same style as the last track is merged into it, keeping track
            // grouping like the original drawing.
            if (lastTrack != null && lastTrack.hasSameStyle(revertTrack)) {
                lastTrack.addSegment(revertTrack.drawPath)
            } else {
                tracks.add(revertTrack)
            }
            penTracksListener?.onPause()
            // nothing left to redo
            if (redoTracks.isEmpty()) {
                penTracksListener?.onStop()
            }
        } else {
            penTracksListener?.onStop()
        }
        invalidate()
    }

    override fun onConfirm() {
        // undo
        var tracksCount = getTracksCount()
        val previousTracksPoint = immovableCount
        LogUtils2.log(TAG, "undo：tracksCount = $tracksCount, immovableCount = $previousTracksPoint")
        // Undo is allowed only while segments remain above the locked floor.
        if (tracksCount > previousTracksPoint) {
            val lastPoint = tracks.last()
            val undoPoint = lastPoint.collapseToLast()
            tracksCount--
            if (undoPoint == null) {
                // A null result drops the whole track without making it redoable.
                tracks.remove(lastPoint)
            } else {
                redoTracks.add(undoPoint)
                // A track left with no segments is removed so onDraw and merging never see it.
                if (lastPoint.isEmpty()) {
                    tracks.remove(lastPoint)
                }
            }
            penTracksListener?.onStart()
            // can not continue undo
            if (tracksCount <= previousTracksPoint) {
                penTracksListener?.onResume()
            }
        } else {
            penTracksListener?.onResume()
        }
        invalidate()
    }

    override fun clearAll() {
        penTracksListener?.run {
            onResume()
            onStop()
        }
        tracks.clear()
        redoTracks.clear()
        immovableCount = 0
        invalidate()
    }

    /**
     * Finished tracks are drawn first, then the in-progress stroke with the current pen on top.
     */
    override fun onDraw(canvas: Canvas) {
        tracks.forEach {
            drawTrack(canvas, it)
        }
        currentPath?.let {
            paint.strokeWidth = strokeWidth
            paint.color = color
            canvas.drawPath(it, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val path = currentPath
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastPoint.set(event.x, event.y)
                currentPath = Path().apply {
                    moveTo(event.x, event.y)
                }
                hasMoved = false
            }
            MotionEvent.ACTION_MOVE -> {
                // A move or up with no preceding down is ignored and not consumed.
                if (path == null) {
                    return false
                }
                val startX = lastPoint.x
                val startY = lastPoint.y
                val centerX = (startX + event.x) / 2
                val centerY = (startY + event.y) / 2
                // Uses the previous point as control and the midpoint as end, e.g. from (0,0) to a
                // touch at (10,4) the curve ends at (5,2), smoothing jagged input.
                path.quadTo(startX, startY, centerX, centerY)
                hasMoved = true
                lastPoint.set(event.x, event.y)
            }
            MotionEvent.ACTION_UP -> {
                if (path == null) {
                    return false
                }
                // a tap without movement still draws a dot
                if (!hasMoved) {
                    path.rQuadTo(0f, 0f, 0f, 0f)
                }
                val preTrack = tracks.lastOrNull()
                if (preTrack == null || !preTrack.matchesCurrentPen()) {
                    tracks.add(PaintingRoad(strokeWidth, color, path))
                } else {
                    preTrack.addSegment(path)
                }
                val tracksCount = getTracksCount()
                if (tracksCount > MAX_TRACKS_COUNT) {
                    // E.g. 53 segments lock the first 3; max keeps the floor from dropping after
                    // undos.
                    immovableCount = max(immovableCount, tracksCount - MAX_TRACKS_COUNT)
                }
                penTracksListener?.onPause()
                hasMoved = false
                currentPath = null
                // A new stroke invalidates everything that could have been redone.
                redoTracks.clear()
                penTracksListener?.onStop()
                performClick()
            }
            MotionEvent.ACTION_CANCEL -> {
                currentPath = null
                hasMoved = false
            }
            else -> {
                return false
            }
        }
        invalidate()
        // Runs only for handled actions, after the redraw has been requested.
        onPenMoveListener?.onTouch(this, event)
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        // Returns false whatever the superclass reports.
        return false
    }

    companion object {
        private const val TAG = "PaintingView"
        private const val MAX_TRACKS_COUNT = 50
    }
}
