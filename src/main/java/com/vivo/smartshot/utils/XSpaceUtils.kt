/*
 * Links this app's media with xSpace through the com.vivo.xspace data provider, explicit intents
 * to its verify page, and a UserHandle field read by reflection. Three cached fields hold shared
 * state. supportFensaBex is set by checkSupportFensaBex and read by isXSpaceLauncherEnabled,
 * updateXSpaceState and resetXSpaceState. inXSpace is written by updateXSpaceState,
 * resetXSpaceState and setInXSpace, and xSpaceUserId is filled lazily. Until checkSupportFensaBex
 * has returned true, the launcher check reports false and both state updaters do nothing, so
 * refreshSupportAsync or checkSupportFensaBex must run first.
 */
package com.vivo.smartshot.utils

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.UserHandle
import android.provider.MediaStore
import android.provider.Settings
import com.vivo.smartshot.R
import com.vivo.smartshot.listener.CompletionListener
import com.vivo.smartshot.listener.XSpaceListener
import com.vivo.smartshot.ui.FensaBexApp
import log.FensaBexLog
import xspace.IXSpaceMoveProcessCallback
import java.util.Locale

object XSpaceUtils {
    private const val TAG = "XSpaceUtils"

    /**
     * Once updateXSpaceState sets this to true, it stays true until resetXSpaceState or
     * setInXSpace clears it.
     */
    private var inXSpace = false
    /**
     * -1 means not yet resolved; getXSpaceUserId retries the reflection for as long as it stays
     * -1.
     */
    private var xSpaceUserId = -1
    /**
     * Keeps its previous value when the provider call fails or returns null.
     */
    private var supportFensaBex = false

    /**
     * @param uri 需要查询的 media uri
     * @return media id，查询失败返回 0
     */
    @JvmStatic
    fun getMediaIdByUri(uri: Uri): Long {
        // 0 doubles as the failure value: a missing row, an absent _ID column or any query error
        // leaves it at 0.
        var fileId: Long = 0
        var cs: Cursor? = null
        try {
            val projection = arrayOf(MediaStore.Files.FileColumns._ID)
            val cr: ContentResolver = FensaBexApp.getInstance().getContentResolver()
            cs = cr.query(uri, projection, null, null, null)
            LogUtils2.debug(TAG, "cs  = $cs, uri = $uri")
            if (cs != null && cs.count > 0) {
                cs.moveToFirst()
                fileId = cs.getLong(cs.getColumnIndex(MediaStore.Files.FileColumns._ID))
            }
        } catch (ex: Exception) {
            FensaBexLog.error(TAG, "getMediaIdByUri error: fileId = 0,   ${ex.message}")
        } finally {
            // The cursor is closed on every path, including after a query exception.
            if (cs != null && !cs.isClosed) {
                cs.close()
            }
        }
        return fileId
    }

    /**
     * Inserts the text of string resource msg into the smart_shot_move_in_out_notify format.
     */
    private fun formatString(context: Context, msg: Int): String {
        val configResource = context.getResources()
        return String.format(
            configResource.getString(R.string.smart_shot_move_in_out_notify),
            configResource.getString(msg)
        )
    }

    /**
     * Turns a/b/name into a/b/.pending-T-name, where T is the current time in seconds plus one
     * week (7*24*3600*1000 = 604800000 ms, which fits in an Int). savePath must contain a slash;
     * otherwise lastIndexOf yields -1 and substring(0, -1) throws.
     */
    @JvmStatic
    fun makePendingPath(savePath: String): String {
        val folder = savePath.substring(0, savePath.lastIndexOf("/"))
        val filePath = savePath.substring(savePath.lastIndexOf("/") + 1)
        return folder + String.format(
            Locale.US,
            "/.%s-%d-%s",
            "pending",
            (System.currentTimeMillis() + 7 * 24 * 3600 * 1000) / 1000,
            filePath
        )
    }

    /**
     * 查询 xSpace 是否支持 FensaBex
     */
    @JvmStatic
    fun checkSupportFensaBex(context: Context): Boolean {
        try {
            // A null Bundle from the provider leaves supportFensaBex unchanged, so the method then
            // returns the previously cached value.
            val call = context.getContentResolver().call(
                Uri.parse("content://com.vivo.xspace.dataprovider"),
                "method_xspace_support_fensabex",
                null,
                null
            )
            if (call != null) {
                supportFensaBex = call.getBoolean("xspace_support_fensabex", false)
            }
        } catch (e: Exception) {
            FensaBexLog.error(TAG, "checkXSpaceSupportFensaBex：  ${e.message}")
        }
        LogUtils2.debug(TAG, "isSupport = $supportFensaBex")
        return supportFensaBex
    }

    /**
     * 检验 App 是否在 xSpace 中，查询失败返回 false
     */
    @JvmStatic
    fun checkAppInXSpace(context: Context, packageName: String?, uid: Int): Boolean {
        var checkState = false
        try {
            val paras = Bundle()
            paras.putString("xspace_drag_pkg", packageName)
            paras.putInt("xspace_drag_uid", uid)
            // Asks the provider whether packageName with this uid is in xSpace; if the key is
            // absent from the reply, it reads as false.
            val call: Bundle? = context.getContentResolver().call(
                Uri.parse("content://com.vivo.xspace.dataprovider"),
                "method_xspace_drag_pri_staus",
                null,
                paras
            )
            if (call != null) {
                checkState = call.getBoolean("xspace_drag_pri_staus")
            }
        } catch (e: Exception) {
            FensaBexLog.error(TAG, "checkAppInXSpace：  ${e.message}")
        }
        LogUtils2.debug(TAG, "checkAppInXSpace = $checkState")
        return checkState
    }

    /**
     * 检测是否在 xSpace
     */
    @JvmStatic
    val isXSpaceLauncherEnabled: Boolean
        get() = if (!supportFensaBex) {
            false
        } else {
            var xSpaceState: Int
            try {
                val resolver =
                    FensaBexApp.getInstance().getApplicationContext().getContentResolver()
                xSpaceState = Settings.Secure.getInt(resolver, "xspace_launcher_status")
            } catch (e: Exception) {
                LogUtils2.error(TAG, e.message)
                xSpaceState = 0
            }
            LogUtils2.debug(TAG, " xSpaceState = $xSpaceState")
            xSpaceState == 1
        }

    /**
     * 迁移 media 到 xSpace
     */
    @JvmStatic
    fun moveMediaToXSpace(
        uri: Uri?,
        context: Context,
        listener: CompletionListener?,
        isGifFlag: Boolean
    ) {
        // Every early failure reports complete(false, false) to the listener.
        if (uri == null) {
            listener?.complete(false, false)
            return
        }

        // This MediaStore id is what xSpace receives in mediaId_list; 0 means the lookup failed.
        val token = getMediaIdByUri(uri)
        if (token == 0L) {
            listener?.complete(false, false)
            return
        } else {
            val intent = Intent()
            // The same resource feeds both the title, through the move notify format, and the
            // result text.
            val res = if (isGifFlag) {
                R.string.smart_shot_copy_gif_to_mainspace
            } else {
                R.string.smart_shot_move_to_xspace
            }
            intent.putExtra("move_in_out_notify_title_txt", formatString(context, res))
            intent.putExtra("move_in_out_notify_result_txt", FensaBexUtil.getFormattedString(context, res))
            intent.action = "com.vivo.xspace.action.VERIFY_PAGE"
            intent.setPackage("com.vivo.xspace")
            intent.putExtra("from_source", "23")
            intent.putExtra("package_name", "com.vivo.smartshot")
            intent.putExtra("location_select_type", 1)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("handle_inner_after_verify", false)

            intent.putExtra("xspace_move_file_in_or_out", 1)
            intent.putExtra("mediaId_list", longArrayOf(token))
            val extra = Bundle()
            // The callback reaches xSpace as a binder inside the extra bundle, so its methods are
            // called from that process through binder and the listener may run off the main
            // thread.
            val iCallback: IXSpaceMoveProcessCallback = object : IXSpaceMoveProcessCallback.Stub() {

                override fun start() {
                    LogUtils2.debug(TAG, " IXSpaceMoveProcessCallback start")
                }

                override fun update(currentSize: Int, totalSize: Int, state: Bundle?) {
                    var isNotification: Boolean? = null
                    if (state != null) {
                        isNotification = state.getBoolean("isMoveProcessInBackground")
                    }
                    LogUtils2.debug(TAG, " IXSpaceMoveProcessCallback update isNotification = $isNotification")
                    // Success is reported only when currentSize equals totalSize + 1. The second
                    // argument is true only when a state bundle arrived with
                    // isMoveProcessInBackground false or absent, so a null state gives false.
                    if (currentSize == totalSize + 1) {
                        listener?.complete(true, isNotification == false)
                    }
                }

                override fun complete() {
                    LogUtils2.debug(TAG, " IXSpaceMoveProcessCallback complete")
                }
            }
            extra.putBinder("move_process_handle", iCallback.asBinder())
            intent.putExtra("extra", extra)
            // If the verify page cannot be started, the listener receives the failure at once.
            if (!FensaBexUtil.startActivitySafely(context, intent, null)) {
                listener?.complete(false, false)
            }
        }
    }

    @JvmStatic
    fun replaceUserId(uriString: String): String {
        // Replaces only the first "0" character anywhere in the string with the xSpace user id; if
        // that id could not be resolved, "-1" is inserted instead.
        return uriString.replaceFirst("0", "" + getXSpaceUserId(), false)
    }

    @JvmStatic
    fun refreshSupportAsync(context: Context) {
        // Support is refreshed on a pool thread, so supportFensaBex may still be stale right
        // after this call.
        ThreadPoolUtils.getFixedThreadPool().execute { refreshSupport(context) }
    }

    /**
     * The observer is registered only when support is confirmed; an unsupported result registers
     * nothing and unregisters nothing.
     */
    private fun refreshSupport(context: Context) {
        val isSupport = checkSupportFensaBex(context)
        if (isSupport) {
            XSpaceListener.registerObserver()
        }
    }

    /**
     * 修订 xSpace 中gif url
     */
    @JvmStatic
    fun fixGifUri(uri: Uri, isGif: Boolean): Uri {
        // Example: /external_primary/images/media/5 becomes /external/images/media/5, with scheme,
        // authority, encoded query and fragment copied unchanged. A non-GIF URI is returned as the
        // same object.
        if (!isGif) {
            return uri
        }
        var path: String? = uri.path
        if (path != null) {
            path = path.replace("external_primary", "external", false)
        }
        val newUri: Uri = Uri.Builder()
            .scheme(uri.scheme)
            .authority(uri.authority)
            .path(path)
            .encodedQuery(uri.encodedQuery)
            .fragment(uri.fragment)
            .build()
        LogUtils2.debug(TAG, "resetGifUri newUri = $newUri")
        return newUri
    }

    @JvmStatic
    fun updateXSpaceState(result: Boolean) {
        // Acts only when support is known and result is false. inXSpace is read from the launcher
        // setting only while it is still false, and then the listener is enabled.
        if (!supportFensaBex) {
            return
        }
        if (result) {
            return
        }
        if (!inXSpace) {
            inXSpace = isXSpaceLauncherEnabled
        }
        val newState = true
        XSpaceListener.setEnabled(newState)
    }

    /**
     * 重置 xSpace 状态
     */
    @JvmStatic
    fun resetXSpaceState(result: Boolean) {
        if (!supportFensaBex) {
            return
        }
        // When supported, inXSpace is always cleared, but the listener is re-enabled only when
        // result is false.
        inXSpace = false
        val newState = true
        if (!result) {
            XSpaceListener.setEnabled(newState)
        }
    }

    /**
     * 异步分享到 xSpace
     */
    @JvmStatic
    fun shareToXSpace(context: Context, uri: Uri, mimeType: String?, title: String?) {
        LogUtils2.debug(TAG, "enterXSpace shareXSpace, uri =$uri")
        // The provider call runs on a pool thread; errors are only logged and the caller gets no
        // result.
        ThreadPoolUtils.getFixedThreadPool().execute { sendShareToXSpace(uri, mimeType, title, context) }
    }

    private fun sendShareToXSpace(
            uri: Uri,
            mimetype: String?,
            shareTitle: String?,
            context: Context
    ) {
        try {
            val paras = Bundle()
            paras.putString("smart_shot_file_uri_share", uri.toString())
            paras.putString("smart_shot_file_mime_type_share", mimetype)
            paras.putString("smart_shot_share_title", shareTitle)
            context.contentResolver?.call(
                Uri.parse("content://com.vivo.xspace.dataprovider"),
                "method_xspace_share_fensabex_video",
                null,
                paras
            )
        } catch (ex: Exception) {
            LogUtils2.error(TAG, ex.toString())
        }
    }

    /**
     * 通知 xSpace 不可用
     */
    @JvmStatic
    fun notifyXSpaceUnavailable() {
        XSpaceListener.setEnabled(false)
    }

    /**
     * 打开 xSpace 中的图片
     */
    fun enterXSpaceAlbum(context: Context, uri: Uri, isGif: Boolean) {
        LogUtils2.debug(TAG, "enterXSpace open album ,isGif : $isGif")
        val intent = Intent()
        // CLEAR_TASK together with NEW_TASK clears any existing task of the target before it
        // starts, so the album opens fresh.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.action = "com.vivo.xspace.action.VERIFY_PAGE"
        intent.setPackage("com.vivo.xspace")
        intent.putExtra("from_source", "23")
        intent.putExtra("smart_shot_file_is_gif", isGif)
        intent.putExtra("smart_shot_file_uri", uri.toString())
        FensaBexUtil.startActivitySafely(context, intent, null)
    }

    @JvmStatic
    fun getXSpaceUserId(): Int {
        // The reflected value is cached after the first success; a failed lookup leaves -1 and is
        // tried again on the next call.
        if (xSpaceUserId == -1) {
            try {
                val cls = UserHandle::class.java
                xSpaceUserId = cls.getField("XSPACE_USER_ID").getInt(cls)
            } catch (e: Exception) {
                LogUtils2.debug(TAG, " getIntField: $e")
            }
        }
        return xSpaceUserId
    }

    @JvmStatic
    fun getInXSpace(): Boolean {
        return inXSpace
    }

    @JvmStatic
    fun setInXSpace(isXSpace: Boolean) {
        this.inXSpace = isXSpace
    }
}
