/*
 * Classifies what is on screen into a scene category, combining game mode settings, the keyguard
 * state and a fresh ForegroundTaskDumper snapshot. buildDumpInfo reads the game settings, calls
 * dump on the dumper and reads its getters, then picks the category by a fixed precedence and
 * packs everything into a ForegroundDumpInfo that also goes to the optional listener. The
 * companion helpers test a finished info's category against the same scene constants.
 */
package app.shot.info

import android.app.KeyguardManager
import android.content.Context
import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo
import com.vivo.smartshot.foregroundtask.WindowDisplayMode
import com.vivo.smartshot.utils.XSpaceUtils

class ForegroundDumpPresenter(context: Context) {

    interface DumpListener {
        fun onDumpInfo(info: ForegroundDumpInfo)
    }

    /**
     * Set through setListener and notified synchronously from buildDumpInfo on the calling thread.
     */
    private var listener: DumpListener? = null
    private val gameMode = GameModePresenter(context)
    private val foregroundTaskDumper = ForegroundTaskDumper(context)
    private val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

    // Maps a WindowConfiguration windowing mode value to its name.
    private fun modeName(modeValue: Int?): String = when (modeValue) {
        86 -> "multi_landscape"
        5 -> "freeform"
        1 -> "fullscreen"
        6 -> "multi_window"
        2 -> "pinned"
        3 -> "split_screen_primary"
        4 -> "split_screen_secondary"
        else -> "undefined"
    }

    private fun isUpSlideCard(windowName: String?): Boolean {
        if (windowName == null) return false
        return SUPER_CARD_WINDOW == windowName
    }

    /**
     * Null or empty gives SCENE_NONE, SYSTEM_PACKAGE in any letter case gives SCENE_SYSTEM, and
     * any other package name is itself returned as the scene.
     */
    private fun resolveSceneName(fromPackage: String?): String {
        val scene = if (fromPackage.isNullOrEmpty()) {
            SCENE_NONE
        } else {
            val systemPackage = fromPackage.equals(SYSTEM_PACKAGE, ignoreCase = true)
            if (systemPackage) SCENE_SYSTEM else fromPackage
        }
        return scene
    }

    private fun resolveScene(
        displayModeInfo: DisplayModeInfo?,
        topPackage: String?,
        fromPackage: String?
    ): String {
        // Picture-in-picture and split screen take precedence over the package checks; the top
        // package must equal SYSTEM_PACKAGE exactly here, while resolveSceneName ignores case.
        when (displayModeInfo?.displayMode) {
            WindowDisplayMode.InPictureInPictureMode -> return SCENE_PIP
            WindowDisplayMode.SplitScreenWindowingMode -> return SCENE_SPLIT
            else -> {}
        }

        val categoryFull = SYSTEM_PACKAGE == topPackage

        return if (categoryFull) {
            SCENE_SYSTEM
        } else {
            resolveSceneName(fromPackage)
        }
    }

    fun buildDumpInfo(): ForegroundDumpInfo {
        val gameModeEnabled = gameMode.readGameModeSetting()
        val gameModeActive = gameMode.isGameModeActive()
        val gamePackage = gameMode.getCurrentGamePackage()

        // dump must run before these getters, which otherwise return what the previous dump left.
        foregroundTaskDumper.dump()
        val topPackage = foregroundTaskDumper.getTopPackage()
        val topClass = foregroundTaskDumper.getTopClass()
        val fromPackage = foregroundTaskDumper.getFromPackage()
        val focusedWindowName = foregroundTaskDumper.getFocusedWindowName()
        val windowModeInfo = foregroundTaskDumper.getWindowingModeInfo()

        // The first match wins: lock screen, then an active game with a known package (the package
        // itself becomes the category), then the up-slide card or a system UI panel window, then
        // the windowing and package rules. So a locked screen during a game still yields
        // SCENE_LOCK_SCREEN.
        val category = when {
            keyguardManager.isKeyguardLocked -> SCENE_LOCK_SCREEN
            gameModeActive && !gamePackage.isNullOrEmpty() -> gamePackage
            isUpSlideCard(focusedWindowName) || isSystemUiPanel(focusedWindowName) ->
                SCENE_SYSTEM
            else -> resolveScene(windowModeInfo, topPackage, fromPackage)
        }

        // Named from the top task's raw mode read during dump; null or an unlisted value becomes
        // "undefined".
        val windowMode = modeName(foregroundTaskDumper.getWindowingMode())
        val xSpaceUserId = XSpaceUtils.isXSpaceLauncherEnabled

        val info = ForegroundDumpInfo(
            gameModeEnabled,
            gameModeActive,
            gamePackage,
            category,
            topPackage,
            topClass,
            windowModeInfo?.displayMode,
            windowMode,
            focusedWindowName,
            null,
            xSpaceUserId
        )
        // The listener gets the same object that is returned, before the return.
        listener?.onDumpInfo(info)
        return info
    }

    fun setListener(l: DumpListener) {
        listener = l
    }

    companion object {
        private const val SYSTEM_PACKAGE = "android"
        private const val SUPER_CARD_WINDOW = "com.vivo.upslide/SuperCard"
        private const val QS_CENTER_WINDOW_1 = "com.android.systemui/QSCenter"
        private const val QS_CENTER_WINDOW_2 = "com.vivo.systemuiplugin/VivoQSCenter"
        private const val NOTIFICATION_SHADE_WINDOW = "com.android.systemui/NotificationShade"

        private const val SCENE_NONE = "scene_none"
        private const val SCENE_SYSTEM = "scene_system"
        private const val SCENE_LOCK_SCREEN = "scene_lockscreen"
        private const val SCENE_PIP = "scene_pictureinpicture"
        private const val SCENE_SPLIT = "scene_smartsplitwindow"

        /**
         * These compare only the category string set by buildDumpInfo.
         */
        fun isSplitScreenScene(info: ForegroundDumpInfo): Boolean = SCENE_SPLIT == info.category
        fun isLockScreenScene(info: ForegroundDumpInfo): Boolean = SCENE_LOCK_SCREEN == info.category
        fun isSystemScene(info: ForegroundDumpInfo): Boolean = SCENE_SYSTEM == info.category
        /**
         * Matches the quick settings and notification shade window names exactly; null gives
         * false.
         */
        fun isSystemUiPanel(windowName: String?): Boolean = when (windowName) {
            QS_CENTER_WINDOW_1,
            QS_CENTER_WINDOW_2,
            NOTIFICATION_SHADE_WINDOW -> true
            else -> false
        }
    }
}
