/*
 * Watches a secure setting for the XSpace launcher status and tells one optional callback when it
 * changes. The companion lazily builds a single instance on the application context.
 * registerObserver attaches an observer on the main looper to the setting's URI. When the observer
 * fires, it marks the app as in XSpace only while the companion's enabled flag is set, then
 * invokes the stored listener. The flag and the listener are companion state set through
 * setEnabled and setListener.
 */
package com.vivo.smartshot.listener

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.vivo.smartshot.ui.FensaBexApp
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.XSpaceUtils
import kotlin.LazyThreadSafetyMode

/**
 * 空间
 */
class XSpaceListener private constructor(private val context: Context) {
    private var observer: LauncherStatusObserver? = null

    fun interface StatusListener {
        fun onStatusChanged()
    }

    /**
     * 注册空间变化监听
     */
    fun registerObserver() {
        // The existing observer is reused, so repeated calls pass the same object to
        // registerContentObserver.
        if (observer == null) {
            observer = LauncherStatusObserver(XSPACE_LAUNCHER_STATUS_KEY)
        }
        context.contentResolver.registerContentObserver(
            Settings.Secure.getUriFor(XSPACE_LAUNCHER_STATUS_KEY),
            true,
            observer!!
        )
    }

    inner class LauncherStatusObserver(private val key: String?) :
        ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            if (XSPACE_LAUNCHER_STATUS_KEY == key) {
                LogUtils2.debug(TAG, "xspace system change")
                // This only ever writes true. While enabled is false nothing is written to
                // XSpaceUtils, yet the listener below is still called.
                if (enabled) {
                    XSpaceUtils.setInXSpace(true)
                }
                listener?.onStatusChanged()
            }
        }
    }

    companion object {
        private const val TAG: String = "XSpaceListener"

        // 空间系统设定变化键值对
        private const val XSPACE_LAUNCHER_STATUS_KEY: String = "xspace_launcher_status"

        private var enabled: Boolean = false
        private var listener: StatusListener? = null

        /**
         * This is a synchronized lazy. The first registerObserver call builds the one instance, so
         * FensaBexApp must already be available at that point.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XSpaceListener(
                FensaBexApp.getInstance()
                    .applicationContext
            )
        }

        private val instance: XSpaceListener
            get() = instanceLazy.value

        fun setListener(listener: StatusListener?) {
            this.listener = listener
        }

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        fun registerObserver() {
            instance.registerObserver()
        }

        fun clearListener() {
            setListener(null)
        }
    }
}
