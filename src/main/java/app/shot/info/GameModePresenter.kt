/*
 * Reads game mode state from system settings, treating the mode as active only when a game package
 * declares support in its manifest metadata. The support check runs once at construction and is
 * cached, while both settings are read fresh on every call.
 */
package app.shot.info

import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import com.vivo.smartshot.utils.LogUtils2

class GameModePresenter(private val context: Context) {
    /**
     * Evaluated once; installing or updating that package later does not change it for this
     * instance.
     */
    private val isGameModeSupported: Boolean =
        isGameGalleryEnabled(context)

    private fun queryGameGallerySupport(context: Context): Boolean {
        try {
            val metaData = context.packageManager.getApplicationInfo(
                GAME_GALLERY_PACKAGE,
                PackageManager.GET_META_DATA
            ).metaData
            // A missing package and missing metadata both end as false.
            return metaData?.getBoolean(GAME_GALLERY_SUPPORT_EIGHT, false) ?: false
        } catch (e: Exception) {
            com.vivo.smartshot.utils.LogUtils2.d("GameModePresenter", e.toString())
            return false
        }
    }

    private fun isGameGalleryEnabled(context: Context): Boolean {
        val result = queryGameGallerySupport(context)
        LogUtils2.b("GameModePresenter", "isGameGalleryEnable: $result")
        return result
    }

    fun getCurrentGamePackage(): String? =
        Settings.System.getString(context.contentResolver, SETTINGS_CURRENT_GAME_PACKAGE)

    fun isGameModeActive(): Boolean =
        if (isGameModeSupported) {
            readGameModeSetting()
        } else {
            false
        }

    /**
     * Only the stored value 1 counts as on; a missing setting defaults to 0.
     */
    fun readGameModeSetting(): Boolean =
        1 == Settings.System.getInt(context.contentResolver, SETTINGS_GAME_MODE, 0)

    companion object {
        private const val GAME_GALLERY_PACKAGE = "com.vivo.gamecube"

        private const val GAME_GALLERY_SUPPORT_EIGHT = "is_support_gamecube_eight"

        private const val SETTINGS_CURRENT_GAME_PACKAGE = "current_game_package"

        private const val SETTINGS_GAME_MODE = "is_game_mode"
    }
}
