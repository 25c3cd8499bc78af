/*
 * Tracks whether a TalkBack service is among the enabled accessibility services and passes changes
 * to registered callbacks. Building an instance reads the secure setting once to seed a flag held
 * in the companion. register then attaches an observer on the main looper to that setting's URI.
 * On each change the observer re-reads the setting, stores the result in the same flag and calls
 * the listeners added through addListener. The flag and the listener list are shared by all
 * instances.
 */
package com.vivo.smartshot.listener

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import log.FensaBexLog

class TalkBackListener private constructor(private val context: Context) {
    interface StateChangeListener {
        fun onStateChange(enabled: Boolean)
    }

    private var observer: TalkBackObserver? = null

    fun register() {
        observer = TalkBackObserver(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
        // notifyForDescendants is true, so changes to URIs below this setting's URI also trigger
        // onChange.
        context.contentResolver.registerContentObserver(
            Settings.Secure.getUriFor(
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            ),
            true,
            observer!!
        )
    }

    inner class TalkBackObserver(private val key: String?) :
        ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            FensaBexLog.debug(TAG, "on settings db value changed,selfChange: $selfChange")
            // Only an observer built for the accessibility services key reacts, and register
            // builds it with that key.
            if (Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES == key) {
                try {
                    val accessibilityServices = Settings.Secure.getString(
                        context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
                    )
                    setTalkBackEnabled(
                        if (!TextUtils.isEmpty(accessibilityServices)) {
                            // This is a substring match. A value such as
                            // "pkg/.TalkBackService:other/.Svc" yields true, and any enabled
                            // service whose name contains the text counts.
                            accessibilityServices.contains(TALKBACK_SERVICE_FEATURE)
                        } else {
                            false
                        }
                    )
                    // Each listener receives the value just stored, because isTalkBackEnabled
                    // reads the same companion flag.
                    for (listener in listeners) {
                        listener.onStateChange(isTalkBackEnabled())
                    }
                } catch (e: Exception) {
                    // A failure while reading or notifying is logged here. Listeners after one
                    // that throws are not called for this change.
                    FensaBexLog.error(TAG, "===onChange==" + e)
                }
            }
        }
    }

    companion object {
        private const val TAG = "TalkBackListener"

        private const val TALKBACK_SERVICE_FEATURE = "TalkBackService"

        private var talkBackEnabled: Boolean = false

        private var listeners = ArrayList<StateChangeListener>()

        fun addListener(listener: StateChangeListener) {
            listeners.add(listener)
        }

        fun removeListener(listener: StateChangeListener) {
            listeners.remove(listener)
        }

        fun setTalkBackEnabled(enabled: Boolean) {
            talkBackEnabled = enabled
        }

        fun isTalkBackEnabled(): Boolean {
            return talkBackEnabled
        }

        fun register(context: Context) {
            TalkBackListener(context).register()
        }
    }

    init {
        try {
            val accessibilityServices =
                Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
                )
            // Seeds the shared flag before register is called. If reading throws, the error is
            // logged and the flag keeps its previous value, which starts as false.
            talkBackEnabled = accessibilityServices.contains(TALKBACK_SERVICE_FEATURE)
        } catch (e: Exception) {
            FensaBexLog.error(TAG, e.message)
        }
    }
}
