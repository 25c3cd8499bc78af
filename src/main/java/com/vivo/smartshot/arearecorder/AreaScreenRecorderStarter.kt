/*
 * Starts area screen recording from a tap. It reports a click event, then runs guard checks in
 * order, returning early with a toast, and sometimes closing the floating main window, when one
 * fails. The checks are: storage space, a test capture, record permission, whether capture or
 * RenneBexState is active, whether recording or scrolling is running, and whether remote submix
 * audio is active. Once all pass, the menu is removed, and either the privacy statement dialog is
 * shown or the recording function starts directly. Agreeing in the dialog records it as shown and
 * starts the same function after a delay.
 */
package com.vivo.smartshot.arearecorder

import app.analytics.EventReporter
import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import app.callback.FlagCallback
import com.vivo.smartshot.R
import com.vivo.smartshot.base.BaseFunction
import com.vivo.smartshot.manager.CustomToastManager
import com.vivo.smartshot.manager.ScreenShotManager
import com.vivo.smartshot.manager.VivoStorageManager
import com.vivo.smartshot.ui.FensaBexApp
import com.vivo.smartshot.ui.dialog.PermissionStatementDialog
import com.vivo.smartshot.ui.dialog.PermissionStatementDialog.PermissionStatementListener
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.PermissionChecker
import com.vivo.smartshot.utils.FensaBexUtil
import com.vivo.smartshot.utils.ToastUtils
import com.vivo.vdc.FensaBexEventParams
import app.config.DeviceConfig2
import events.RemoveMenuEvent
import floatwindow.ServiceStarter
import org.greenrobot.eventbus.EventBus
import rennebex.RenneBexState

class AreaScreenRecorderStarter : FlagCallback {

    private class RecordDialogListener(private val context: Context) :
        PermissionStatementListener {
        override fun onDisagree() {
            FensaBexApp.getInstance().stopFloatMainWindow()
        }

        override fun onAgree() {
            LogUtils2.debug(TAG, "positiveButtonClicked")
            FensaBexUtil.setPrivacyDialogShown(context, 1)
            // Posted on the main looper 350 ms later, so the dialog callback returns before
            // recording starts.
            Handler(Looper.getMainLooper()).postDelayed({ startAreaRecord(context) }, 350)
        }

        /**
         * 启动录屏
         * @param context 上下文
         */
        private fun startAreaRecord(context: Context) {
            ServiceStarter.startFunction(context, BaseFunction.AREA_SCREEN_RECORD, false)
        }
    }

    companion object {
        private const val TAG = "AreaScreenRecorderStarter"
    }

    override fun onStateChanged(context: Context?, enabled: Boolean) {
        // Without a context nothing is reported or checked; the enabled flag is never read.
        context ?: return
        val record_click = hashMapOf<String?, Any?>(
            FensaBexEventParams.AREA_RECORD_CLICK.name to FensaBexEventParams.AREA_RECORD_CLICK.value
        )
        EventReporter.reportEvent("A346|10033", record_click)
        // The shared launch-way value is set before any guard, so it changes even when recording
        // is then refused.
        FensaBexEventParams.RECORD_LAUNCH_WAY.value =
            FensaBexEventParams.MAIN_FLOATING_WINDOW_LAUNCH_WAY.value
        // Refreshed first so the fullness check looks at the current storage path.
        VivoStorageManager.getInstance().refreshStoragePath()
        if (VivoStorageManager.getInstance().isStorageFull(context)) {
            // 检查内存是否已满
            FensaBexApp.getInstance().stopFloatMainWindow()
            LogUtils2.info(TAG, "system storage space is insufficient")
            return
        }
        // check the screenShot protection status.
        // a null capture means the app restricts screenshots, couldn't record screen.
        val bitmap = ScreenShotManager.getInstance(context).captureForRecord()
        if (bitmap == null) { // 判断录屏是否受限
            LogUtils2.info(
                TAG, " screen record: App restrict, cannot record screen on the interface."
            )
            if (!FensaBexUtil.toastIfShareDisplayTop(context)) {
                ToastUtils.show(context, context.getString(R.string.record_app_restrict))
            }
            FensaBexApp.getInstance().stopFloatMainWindow()
            return
        } else {
            // The capture only probes for restriction, so its bitmap is recycled at once.
            bitmap.recycle()
        }
        // Unlike the other refusals, a missing permission or a running capture returns without
        // closing the floating main window.
        if (!PermissionChecker.hasRecordPermission(context)) {
            ToastUtils.show(context, context.getString(R.string.record_app_restrict))
            return
        }
        if (DeviceConfig2.isCaptureEnabled || RenneBexState.inProgress) { // 判断点击时相应功能是否正在运行
            LogUtils2.debug(TAG, "fensabex is running.")
            CustomToastManager.getInstance(context)
                .makeDragText(context.getString(R.string.screen_capture))
            return
        }
        if (FensaBexApp.getInstance()
                .isOnRecording || DeviceConfig2.isScrolling
        ) { // 判断录屏是否正在进行中
            LogUtils2.debug(TAG, " onClick -> OnRecording = true ,so return")
            ToastUtils.show(context, context.getString(R.string.record_already_record_screen))
            FensaBexApp.getInstance().stopFloatMainWindow()
            return
        }
        val audioManager =
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val subMixActiveParam = audioManager.getParameters("Remote_Submix Active") //true或者false
        LogUtils2.debug(TAG, "subMixActiveParam:$subMixActiveParam")
        // The parameter comes back as a string; only an exact "true" blocks recording, so an empty
        // or other reply lets it go on.
        if ("true" == subMixActiveParam) {
            ToastUtils.show(context, context.getString(R.string.record_unavailable))
            FensaBexApp.getInstance().stopFloatMainWindow()
            return
        }
        // Posted only after every guard has passed, just before the dialog or the recording start.
        EventBus.getDefault().post(RemoveMenuEvent())
        // 1.首次点击提示框;2.非首次点击，判断是否可以进入录屏
        if (FensaBexUtil.shouldShowPrivacyDialog(context)) {
            val dialog = PermissionStatementDialog(context)
            val delay: PermissionStatementListener = RecordDialogListener(context)
            dialog.setListener(delay)
            dialog.createDialog()
        } else {
            ServiceStarter.startFunction(context, BaseFunction.AREA_SCREEN_RECORD, false)
        }
    }

}
