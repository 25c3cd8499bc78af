/*
 * Geometry, unit and formatting helpers for screenshot work, plus an asynchronous bitmap save.
 * Distances pass from PointF through the float overload into the double version, and fitRectInt
 * converts to floats before calling fitRect so its divisions are not truncated. saveBitmapAsync
 * runs saveBitmap on the io scheduler and hands its Uri or error to the two consumers on the main
 * thread.
 */
@file:JvmName("ShotUtils")

package app.fensabex.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.util.TypedValue
import android.view.WindowInsets
import android.view.WindowManager
import app.shot.info.ScreenShotInfo
import com.vivo.smartshot.utils.FensaBexUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Clockwise angle in degrees of (x2, y2) around (x1, y1), with 0 pointing up the screen, since y
 * grows downward. Example: (0, 0) to (1, -1) gives 45, and (0, 0) to (1, 1) gives 135. Points on
 * the same vertical line, or to the left on the same horizontal line, go to the last branch, and
 * identical points give NaN.
 */
fun calcAngle(x1: Float, y1: Float, x2: Float, y2: Float): Float {
    return if (x2 > x1 && y2 < y1) {
        atan(((x2 - x1) / (y1 - y2)).toDouble()).toFloat() * 180f / PI.toFloat()
    } else if (x2 > x1 && y2 >= y1) {
        // Straight right, (0, 0) to (1, 0), lands here as atan(0) plus 90, giving 90.
        atan(((y2 - y1) / (x2 - x1)).toDouble()).toFloat() * 180f / PI.toFloat() + 90f
    } else if (x2 < x1 && y2 > y1) {
        // Lower left: (0, 0) to (-1, 1) gives atan(1) = 45 plus 180, so 225.
        atan(((x1 - x2) / (y2 - y1)).toDouble()).toFloat() * 180f / PI.toFloat() + 180f
    } else {
        // With x1 equal to x2 the division reaches plus or minus infinity, so straight up gives 90
        // + 270 = 360 rather than 0, and straight down gives -90 + 270 = 180.
        atan(((y1 - y2) / (x1 - x2)).toDouble()).toFloat() * 180f / PI.toFloat() + 270f
    }
}

fun dpToPx(context: Context, dp: Float): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        context.resources.displayMetrics
    )
}


/**
 * Leftover milliseconds are dropped and hours appear only when nonzero: 3,725,000 ms is 3725 s and
 * 62 minutes, so "01:02:05", while 59,999 ms gives "00:59".
 */
fun formatDuration(ms: Long): String {
    val totalSeconds = ms / 1000
    val seconds = totalSeconds % 60
    val totalMinutes = totalSeconds / 60
    val minutes = totalMinutes % 60
    val hours = totalMinutes / 60
    return if (hours > 0) String.format("%02d:%02d:%02d", hours, minutes, seconds)
    else String.format("%02d:%02d", minutes, seconds)
}

fun distance(x1: Double, y1: Double, x2: Double, y2: Double): Double {
    return sqrt((x1 - x2).pow(2) + (y1 - y2).pow(2))
}

fun distanceFloat(x1: Float, y1: Float, x2: Float, y2: Float): Float {
    return distance(x1.toDouble(), y1.toDouble(), x2.toDouble(), y2.toDouble()).toFloat()
}

fun pointDistance(p1: PointF, p2: PointF): Float {
    return distanceFloat(p1.x, p1.y, p2.x, p2.y)
}

/**
 * Window bounds with the navigation bar insets trimmed from each side; currentWindowMetrics needs
 * API 30 or later.
 */
fun getScreenBounds(context: Context): Rect {
    val systemService =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val rect = Rect(systemService.currentWindowMetrics.bounds)
    rect.inset(
        systemService.currentWindowMetrics.windowInsets.getInsets(WindowInsets.Type.navigationBars())
    )
    return rect
}

/**
 * Centers a rect with the n3-by-n4 aspect ratio inside an n1-by-n2 area. A relatively wider area
 * keeps the full height: area 1000x500 with content 400x400 gives width 500 and offset 250, so
 * RectF(250, 0, 750, 500). Otherwise the full width is kept: area 500x1000 with content 400x200
 * gives height 250 at top 375.
 */
fun fitRect(n1: Float, n2: Float, n3: Float, n4: Float): RectF {
    return if (n1 * 1f / n2 > 1f * n3 / n4) {
        val n: Float = (n3 * n2 / n4)
        val n5: Float = (n1 - n) / 2
        RectF(n5, 0f, n + n5, n2)
    } else {
        val n6: Float = (n4 * n1 / n3)
        val n7: Float = (n2 - n6) / 2
        RectF(0f, n7, n1, n6 + n7)
    }
}

fun fitRectInt(n1: Int, n2: Int, n3: Int, n4: Int): RectF {
    return fitRect(
        n1.toFloat(), n2.toFloat(),
        n3.toFloat(), n4.toFloat()
    )
}

fun saveBitmapAsync(
    context: Context,
    bitmap: Bitmap,
    screenShotInfo: ScreenShotInfo,
    consumer: Consumer<Uri>,
    consumer2: Consumer<Throwable>
) {
    Observable.create(
        ObservableOnSubscribe { observableOnSubscribe: ObservableEmitter<Uri> ->
            saveBitmap(
                bitmap,
                context,
                screenShotInfo,
                observableOnSubscribe
            )
        }
    )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(consumer, consumer2)
}

/**
 * A null Uri from FensaBexUtil.saveImage becomes an error, so the error consumer receives it
 * instead of the Uri consumer.
 */
private fun saveBitmap(
    bitmap: Bitmap,
    context: Context,
    screenShotInfo: ScreenShotInfo,
    emitter: ObservableEmitter<Uri>
) {
    val saveImage = FensaBexUtil.saveImage(bitmap, 0, 0, context, screenShotInfo)
    if (saveImage == null) {
        emitter.onError(Exception("save image fail"))
    } else {
        emitter.onNext(saveImage)
    }
    emitter.onComplete()
}

/**
 * Builds a new RectF and leaves rect unchanged; (10, 20, 30, 40) scaled by 2 and 0.5 becomes (20,
 * 10, 60, 20).
 */
fun scaleRect(rect: RectF, scaleX: Float, scaleY: Float): RectF = RectF().apply {
    left = rect.left * scaleX
    top = rect.top * scaleY
    right = rect.right * scaleX
    bottom = rect.bottom * scaleY
}

// Keeps the RGB part of the color and replaces its alpha channel.
fun colorWithAlpha(alpha: Int, color: Int): Int = color.and(0xffffff) or (alpha.and(0xff) shl 24)

/**
 * Alpha 76 of 255 is about 30 percent opacity, so the opaque color 0xFF336699 becomes 0x4C336699.
 */
fun Int.dimmedColor(): Int = colorWithAlpha(76, this)
