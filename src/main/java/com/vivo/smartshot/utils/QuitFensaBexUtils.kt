/*
 * Sends the user to the home screen, as a Home key press would.
 */
package com.vivo.smartshot.utils

import android.content.Context
import android.content.Intent

abstract class QuitFensaBexUtils private constructor() {
    companion object {
        private const val TAG = "QuitFensaBexUtils"

        /**
         * 模仿点击 Home，回到桌面的操作。
         */
        @JvmStatic
        fun returnToLauncher(context: Context) {
            LogUtils2.debug(TAG, "returnToLauncher")
            var intent: Intent = Intent(Intent.ACTION_MAIN, null)
            intent.addCategory(Intent.CATEGORY_HOME)
            // NEW_TASK allows starting from a non-Activity context; whether the start succeeded is
            // ignored.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            FensaBexUtil.startActivitySafely(context, intent, null)
        }
    }
}
