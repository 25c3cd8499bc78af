package com.vivo.smartshot.foregroundtask

import android.os.UserHandle

/**
 * What was in the foreground when a shot or a recording was started, as ForegroundDumpPresenter
 * dumps it: the game state, the scene category, the top activity, the window mode and focused
 * window, the user the shot belongs to and whether it was started in XSpace (the second space).
 * The save path, the file name and the analytics category map are derived from it.
 */
data class ForegroundDumpInfo(
    val isGameModeEnabled: Boolean,
    /** A game was in the foreground with game mode on; such shots go to the Games folder. */
    val isShotInGame: Boolean,
    /** The game's package, appended to the file name of an in-game shot. */
    val gameInfo: String?,
    /** The scene: scene_lockscreen, scene_system, scene_pictureinpicture, a package name... */
    val category: String,
    val topPackageName: String?,
    /** Full class name of the top activity. */
    val topActivityName: String?,
    val displayMode: WindowDisplayMode?,
    /** Name of the top task's windowing mode (fullscreen, freeform, pinned...). */
    val mode: String,
    val focusedWindowName: String?,
    var userHandle: UserHandle?,
    val isStartInXSpace: Boolean
) {
    /**
     * The shot is of the system itself: ForegroundDumpPresenter files focused SystemUI panels, the
     * super card and "android" under the system scene.
     */
    val isSystemUI: Boolean
        get() = "scene_system" == category
}
