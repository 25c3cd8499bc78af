package app.screenrecord2

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.vivo.smartshot.R
import com.vivo.smartshot.ui.FensaBexApp
import com.vivo.smartshot.utils.AccessibilityUtils

class FullRecordMainWindow {
    /**
     * When set, both delegates report accessibility focus changes through this.
     */
    private var filletCallback: AccessibilityUtils.AccessibilityFocusListener? = null

    /**
     * Presents the sound toggle as a clickable button that is never selected. isOn only picks the
     * spoken click label.
     */
    class ShotButtonDelegateOne internal constructor(
        private val isOn: Boolean,
        window: FullRecordMainWindow
    ) :
        AccessibilityDelegateCompat() {
        private val window: FullRecordMainWindow

        init {
            this.window = window
        }

        public override fun onInitializeAccessibilityEvent(
            host: View,
            event: AccessibilityEvent
        ) {
            val filletCallback = window.filletCallback
            if (filletCallback != null) {
                // This is true only for the one event type compared here, so every other
                // initialized event reports false.
                filletCallback.onFocusChanged(event.eventType == 32768)
            }
            super.onInitializeAccessibilityEvent(host, event)
        }

        public override fun onInitializeAccessibilityNodeInfo(
            host: View,
            info: AccessibilityNodeInfoCompat
        ) {
            // Super runs first so the values set below are not replaced by defaults.
            super.onInitializeAccessibilityNodeInfo(host, info)
            // Screen readers then announce it as a button whatever the real view class is.
            info.className = android.widget.Button::class.java.name
            info.setSelected(false)
            info.isClickable = true
            // Replaces the default click label: play_sound when isOn, otherwise silent_sound.
            info.addAction(
                AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                    AccessibilityNodeInfoCompat.ACTION_CLICK, FensaBexApp.getInstance()
                        .getString(if (isOn) R.string.play_sound else R.string.silent_sound)
                )
            )
        }
    }

    /**
     * Same behaviour as ShotButtonDelegateOne.
     */
    class ShotButtonDelegateTwo internal constructor(
        private val isOn: Boolean,
        window: FullRecordMainWindow
    ) :
        AccessibilityDelegateCompat() {
        private val window: FullRecordMainWindow

        init {
            this.window = window
        }

        public override fun onInitializeAccessibilityEvent(
            host: View,
            event: AccessibilityEvent
        ) {
            val filletCallback = window.filletCallback
            if (filletCallback != null) {
                filletCallback.onFocusChanged(event.eventType == 32768)
            }
            super.onInitializeAccessibilityEvent(host, event)
        }

        public override fun onInitializeAccessibilityNodeInfo(
            host: View,
            info: AccessibilityNodeInfoCompat
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.className = android.widget.Button::class.java.name
            info.setSelected(false)
            info.isClickable = true
            info.addAction(
                AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                    AccessibilityNodeInfoCompat.ACTION_CLICK, FensaBexApp.getInstance()
                        .getString(if (isOn) R.string.play_sound else R.string.silent_sound)
                )
            )
        }
    }
}
