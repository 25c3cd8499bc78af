/*
 * Shows one compliance tip dialog at a time about audio capture while recording or paused.
 * showSafetyComplianceDialog picks the dialog type on an IO coroutine from the recording state and
 * stored preferences, and filters out repeats. It then switches to the main thread to replace any
 * visible dialog and show the new one. The current dialog, its type and a microphone-shown flag
 * live in the companion and are shared through the instance from getInstance. These resets decide
 * whether a tip may appear again.
 */
package com.vivo.smartshot.manager

import android.content.Context
import audio.AudioDialogUtils
import com.torviria.widget.dialog.VDialog
import com.vivo.smartshot.R
import com.vivo.smartshot.utils.LogUtils2
import app.config.DeviceConfig2
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import prefs.FensaBexPrefs

class SafetyComplianceManager {

    /**
     * Resets the microphone flag so a later microphone tip is no longer blocked by the showSource
     * check. dialogType is not touched here.
     */
    fun dismissDialog() {
        dialog?.dismiss()
        dialogShowing = false
    }

    /**
     * 合规弹窗处理逻辑
     *
     */
    fun showSafetyComplianceDialog(context: Context, showSource: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            // Zero means no tip. It stays zero while recording once the audio tip was shown or the
            // audio source is not a sound-recording one. It also stays zero while neither
            // recording nor paused.
            var newDialogType = 0
            // Recording is checked first, so the paused state is ignored while recording is
            // reported.
            if (DeviceConfig2.isRecording) {
                // 录屏状态下
                if (!FensaBexPrefs.getBoolean2(
                        context,
                        "key_of_is_audio_tips_show",
                        false
                    ) && AudioDialogUtils.isSoundRecordSource(
                        FensaBexPrefs.getString2(
                            context,
                            "Key_ListPref_AudioSource",
                            "1"
                        )
                    )
                ) {
                    //  录屏状态--首次录制声音
                    newDialogType = DIALOG_TYPE_AUDIO
                }
            } else if (DeviceConfig2.isPaused) {
                //录音暂停状态
                newDialogType = DIALOG_TYPE_MICROPHONE
            }
            LogUtils2.debug(TAG, "showAudioTips $dialogType, current type: $newDialogType")
            if (newDialogType == 0) {
                return@launch
            }
            // The stored type stays set until that dialog closes, so the same tip is not stacked
            // on itself. For example, type 1 shown and then requested again returns here.
            if (dialogType == newDialogType) {
                //当此次提示框与上次提示框为同一弹窗时，不再进行操作
                return@launch
            }
            if (newDialogType == DIALOG_TYPE_MICROPHONE) {
                // This matters after a microphone tip was closed, which clears dialogType but not
                // this flag. In that case only a request whose showSource is 3 is dropped, and
                // other sources show the tip again.
                if (dialogShowing) {
                    //麦克风提示框已显示过且来源为3时，不再弹窗
                    if (showSource == 3) {
                        return@launch
                    }
                }
            }
            // Building and showing the dialog run on the main thread, while the checks above ran
            // on IO.
            withContext(Dispatchers.Main) {
                // The companion keeps only one dialog, so a visible one of the other type is
                // closed before being replaced.
                if (dialog?.isShowing == true) {
                    dialog?.dismiss()
                }
                var message = -1
                var title = -1
                // newDialogType is 1 or 2 by now, so one branch always sets both resource ids.
                when (newDialogType) {
                    DIALOG_TYPE_AUDIO -> {
                        message = R.string.smart_shot_dialog_content_45
                        title = R.string.smart_shot_dialog_title_safety_compliance
                    }

                    DIALOG_TYPE_MICROPHONE -> {
                        message = R.string.smart_shot_dialog_content_46
                        title = R.string.smart_shot_text_alerttitle
                    }

                    else -> {}
                }

                // The message resource is a format pattern that receives the app name.
                val text =
                    String.format(context.getString(message), context.getString(R.string.app_name))
                val builder = VDialog.b(context, R.style.Fensabex_Design_VDialog)
                builder.o(title).f(text)
                    .l(R.string.fensabex_know, null).k { dialogInterface ->
                        LogUtils2.debug(TAG, "showAudioTips onDismiss")
                        // This dialog's own type is checked when it is dismissed. Setting the preference
                        // then stops the audio tip from showing again once the user closes it.
                        if (newDialogType == DIALOG_TYPE_AUDIO) {
                            FensaBexPrefs.putBoolean2(
                                context, "key_of_is_audio_tips_show", true
                            )
                        }
                        // Clears the type only if no other dialog has replaced it. A replacement's
                        // type is therefore kept and still blocks its own repeat.
                        if (dialogType == newDialogType) {
                            dialogType = 0
                        }
                    }
                dialog = builder.a()
                dialog?.h(false)
                dialog?.setCanceledOnTouchOutside(false)
                if (null != dialog?.window) {
                    dialog?.window?.setType(2008)
                }
                dialog?.show()
                // Recorded after show so the repeat check above sees this type until the dialog
                // closes.
                dialogType = newDialogType
                if (newDialogType == DIALOG_TYPE_MICROPHONE) {
                    dialogShowing = true
                }
            }
        }

    }

    companion object {
        private const val TAG = "SafetyComplianceManager"

        /* 声音录制提示弹窗 */
        private const val DIALOG_TYPE_AUDIO: Int = 2

        /* 麦克风提示弹窗 */
        private const val DIALOG_TYPE_MICROPHONE: Int = 1
        private var dialogType = 0
        private var dialog: VDialog? = null

        /** 麦克风提示框是否正在显示  */
        private var dialogShowing = false

        private val sSafetyComplianceManager by
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SafetyComplianceManager() }

        @JvmStatic
        fun getInstance(): SafetyComplianceManager {
            return sSafetyComplianceManager
        }
    }
}
