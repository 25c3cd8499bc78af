/*
 * Maps a mode string to its component factory: "RECORD" gives a recorder factory, and anything
 * else, null included, a shot factory.
 */
package app.shot.factory

object ModeFactory {
    @JvmStatic
    fun createMode(mode: String?): ShotComponentFactory {
        return when (mode) {
            "SHOT" -> ShotFactory()
            "RECORD" -> RecorderFactory()
            else -> ShotFactory()
        }
    }
}
