/*
 * Chooses and remembers where the recording panel sits, inside a safe rect taken from the shot
 * rect less top and right insets. getMenuPosition loads a saved centre for the current orientation
 * and rescales it to the current real screen size before clamping. Without a saved centre it falls
 * back to a right-aligned default. saveCenterPosition writes the centre in the same
 * slash-separated format under the same two keys that loading reads.
 */
package app.screenrecord2

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import com.vivo.smartshot.R
import com.vivo.smartshot.utils.FensaBexUtil
import prefs.FensaBexPrefs
import java.util.Locale

class RecordMenuPositioner(context: Context) {
    private val context: Context
    /**
     * Both insets start at zero and nothing in this class changes them, so the safe rect equals
     * the shot rect.
     */
    private var topInset: Int
    private var rightInset: Int

    init {
        this.topInset = 0
        this.rightInset = 0
        this.context = context
    }

    /**
     * Right-aligned in the safe rect. Portrait phones, and foldables whose aspect type is 2, sit
     * share_record_menu_bottom_short above the screen bottom; every other case is centred
     * vertically. Example: screen height 2400 and height 300 give y 1050.
     */
    private fun computeDefaultPosition(width: Int, height: Int): Point {
        var point: Point
        val isPortrait = context.getResources().configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val safeRect = getSafeRect()
        if (isPortrait && (FensaBexUtil.isPhone() || FensaBexUtil.isFoldable()
                        && FensaBexUtil.getScreenAspectType(context) == 2)
        ) {
            val bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.share_record_menu_bottom_short)
            val screenSize = FensaBexUtil.getRealScreenSize(context)
            point = Point(safeRect.right - width, screenSize.y - bottomMargin - height)
        } else {
            val screenSize = FensaBexUtil.getRealScreenSize(context)
            point = Point(safeRect.right - width, (screenSize.y - height) / 2)
        }
        return point
    }

    /**
     * Right and bottom overflow are checked first, so a window bigger than the safe rect is pinned
     * to the right or bottom edge, not the left or top.
     */
    private fun clampToBounds(width: Int, height: Int, x: Int, y: Int): Point {
        val safeRect = getSafeRect()
        val clampedX = if (x + width > safeRect.right) {
            safeRect.right - width
        } else {
            Math.max(x, safeRect.left)
        }
        val clampedY = if (y + height > safeRect.bottom) {
            safeRect.bottom - height
        } else {
            Math.max(y, safeRect.top)
        }
        return Point(clampedX, clampedY)
    }

    /**
     * The string holds centreX/screenWidth/centreY/screenHeight, and an empty string or one
     * without four parts gives null. Example: 540/1080/1200/2400 on a 1440x3200 screen gives
     * centre (720, 1600), so a 200x100 window lands at (620, 1550) before clamping.
     */
    private fun loadSavedPosition(width: Int, height: Int, key: String): Point? {
        val savedPosition = FensaBexPrefs.getString(context, key, "")
        if (savedPosition.isEmpty()) {
            return null
        }
        val parts = savedPosition.split("/").toTypedArray()
        if (parts.size != 4) {
            return null
        }
        val savedX = parts[0].toInt()
        val savedWidth = parts[1].toInt()
        val savedY = parts[2].toInt()
        val savedHeight = parts[3].toInt()
        val screenSize = FensaBexUtil.getRealScreenSize(context)
        // Multiplying before dividing keeps integer precision when rescaling to a different screen
        // size.
        val x = screenSize.x * savedX / savedWidth - width / 2
        val y = screenSize.y * savedY / savedHeight - height / 2
        return clampToBounds(width, height, x, y)
    }

    private fun savePosition(
        key: String,
        centerX: Int,
        screenWidth: Int,
        centerY: Int,
        screenHeight: Int
    ) {
        // A fixed locale keeps the formatted numbers parseable by toInt whatever the device locale
        // is.
        val positionString = String.format(
            Locale.CHINA,
            "%d/%d/%d/%d",
            centerX,
            screenWidth,
            centerY,
            screenHeight
        )
        FensaBexPrefs.putString(context, key, positionString)
    }

    /**
     * Applies the insets to the rect that getShotRect returns.
     */
    fun getSafeRect(): Rect {
        val safeRect = FensaBexUtil.getShotRect(context)
        safeRect.top += topInset
        safeRect.right -= rightInset
        return safeRect
    }

    fun getMenuPosition(width: Int, height: Int): Point {
        val orientation = context.getResources().configuration.orientation
        var savedPosition: Point? = null
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            savedPosition = loadSavedPosition(
                width,
                height,
                "record_menu_portrait_center"
            )
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            savedPosition = loadSavedPosition(
                width,
                height,
                "record_menu_landscape_center"
            )
        }
        // Orientations other than portrait or landscape always take the default position.
        return savedPosition ?: computeDefaultPosition(width, height)
    }

    /**
     * Stores the window's centre with the screen size it was measured on. Orientations other than
     * portrait or landscape write nothing.
     */
    fun saveCenterPosition(x: Int, y: Int, width: Int, height: Int) {
        val centerX = x + width / 2
        val centerY = y + height / 2
        val orientation = context.getResources().configuration.orientation
        val screenSize = FensaBexUtil.getRealScreenSize(context)
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            savePosition(
                "record_menu_portrait_center",
                centerX,
                screenSize.x,
                centerY,
                screenSize.y
            )
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            savePosition(
                "record_menu_landscape_center",
                centerX,
                screenSize.x,
                centerY,
                screenSize.y
            )
        }
    }
}
