package app.screenrecord2

/**
 * Marks a window whose added and removed states are reported to a FloatingWindowListener.
 */
interface WindowStateListener
