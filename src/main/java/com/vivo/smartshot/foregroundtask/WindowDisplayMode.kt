package com.vivo.smartshot.foregroundtask

/**
 * How the foreground task was shown when it was dumped, when not full screen.
 */
enum class WindowDisplayMode {
    /** A floating window: picture-in-picture or freeform. */
    InPictureInPictureMode,
    /** One side of a split screen (multi-window). */
    SplitScreenWindowingMode
}
