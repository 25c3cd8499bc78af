/*
 * Acts as a short-lived bridge activity. onCreate reads the picture size and data URI from the
 * launching intent, then posts startTransition to the main looper, so the real target starts only
 * after onCreate returns. startTransition starts an intent built from the incoming one in a new
 * task and finishes this activity. A delayed finish is also posted, so the activity closes even if
 * the transition never runs; without a URI it finishes at once.
 */
package com.vivo.smartshot.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import com.vivo.smartshot.R
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.FensaBexUtil

/**
 * 透明的过渡页，在主线程中再启动真正要跳转的 Activity，随后自身 finish
 */
class TransitionBridgeActivity : Activity() {

    companion object {
        private const val TAG = "TransitionBridgeActivity"
    }

    /**
     * 过渡要发送的内容
     */
    private fun startTransition(
            natureVideoUri: Uri,
            screenBitmapWidth: Int,
            screenBitmapHeight: Int,
            activity: TransitionBridgeActivity
    ) {
        // Width and height are only logged; the intent sent on is built from the incoming intent
        // alone.
        LogUtils2.debug(TAG, "Transition Message: " + "uri = " + natureVideoUri +
        "; ScreenBitmapWidth = " + screenBitmapWidth
        + "; ScreenBitmapHeight = " + screenBitmapHeight)
        var intent = FensaBexUtil.buildTransitionIntent(activity.intent)
        // These flags give each launch its own new task instead of joining this bridge's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        // The fade animation is applied only when the start succeeded, but finish runs either way.
        if (FensaBexUtil.startActivitySafely(activity, intent, null)) {
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
        activity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
       super.onCreate(savedInstanceState)
        LogUtils2.debug(TAG, "onCreate")
        // 布局不受系统栏限制
        window.addFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        val width = this.intent.getIntExtra("key-picture-width", -1)
        val height = this.intent.getIntExtra("key-picture-height", -1)
        val uri: Uri? = this.intent?.data
        if (uri != null) {
            // 发送请求
            Handler(Looper.getMainLooper()).post {
                startTransition(uri, width, height, this)
            }
            // 兜底机制，延时后确保 Activity 被 finish
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    finish()
                },
                resources.getInteger(R.integer.finish_time_millisecond).toLong()
            )
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.debug(TAG, "onDestroy")
    }
}
