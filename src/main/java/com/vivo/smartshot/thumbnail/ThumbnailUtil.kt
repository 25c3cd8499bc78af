/*
 * Gathers static helpers for screenshot UI: overlay window parameters of the screenshot window
 * type, edit-activity intents launched with or without a custom task animation, and a one-time
 * guide. The edit path starts from buildEditIntent, then adds size and a transition binder, and
 * takes its options from makeCustomTaskOptions. The guide path reads a counter from preferences on
 * the IO dispatcher, then shows a dialog or starts a guide activity on the main thread. Hidden
 * framework members are reached by reflection.
 */
package com.vivo.smartshot.thumbnail

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.WindowManager.LayoutParams
import com.vivo.smartshot.R
import com.vivo.smartshot.ui.ShotDialogGuideActivity
import com.vivo.smartshot.ui.dialog.QuaviToGuideDialog
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.FensaBexUtil
import floatwindow.WindowFlagUtils
import app.guide.FastShotGuideDialog
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import prefs.FensaBexPrefs

abstract class ThumbnailUtil {
    companion object {
        /**
         * 判断是否需要显示引导弹窗
         *
         * @param context 应用上下文
         * @param spKey 共享配置键
         * @return 是否需要显示引导弹窗
         */
        private suspend fun isNeedShowFastShotGuideDialog(context: Context, spKey: String): Boolean {
            // Runs on Dispatchers.IO because it reads and may write preferences. The key
            // "key_times_use_fast_shot_not_a_gesture" uses the fast-shot store, and any other key
            // uses getInt2/putInt2. Only a stored count of exactly 5 returns true, and the count
            // is then rewritten to 6. So a count of 5 gives true and becomes 6, and the next call
            // sees 6 and gives false. A missing key reads as 0 and gives false.
            return withContext(Dispatchers.IO) {
                if ("key_times_use_fast_shot_not_a_gesture" == spKey) {
                    val fastShotTimes: Int =  FensaBexPrefs.getFastShotInt(context, spKey, 0)
                    if (fastShotTimes == 5) {
                        FensaBexPrefs.putFastShotInt(
                            context,
                            spKey,
                            6
                        )
                    }
                    fastShotTimes == 5
                } else {
                    val fastShotTimes: Int =  FensaBexPrefs.getInt2(context, spKey, 0)
                    if (fastShotTimes == 5) {
                        FensaBexPrefs.putInt2(
                            context,
                            spKey,
                            6
                        )
                    }
                    fastShotTimes == 5
                }
            }
        }
        /**
         * 截屏动画的悬浮窗参数
         *
         * @param title 窗口名称
         * @return 悬浮窗参数
         */
        fun createFloatingWindowParams(title: String? ="ScreenshotAnimation"): LayoutParams {
            // Full-screen translucent overlay that takes no focus, passes touches outside it to
            // windows below, lays out over the whole screen and shows above the lock screen.
            val params: LayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0, getScreenshotWindowType(), LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_NOT_TOUCH_MODAL or LayoutParams.FLAG_LAYOUT_IN_SCREEN or LayoutParams.FLAG_FULLSCREEN or LayoutParams.FLAG_ALT_FOCUSABLE_IM or LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT)
            params.setTitle(title)
            params.layoutInDisplayCutoutMode = 3
            params.fitInsetsTypes = 0
            WindowFlagUtils.addTrustedOverlayFlag(params)
            // Only the window titled ThumbnailFloatingWindow gets the home-key flag; the default
            // title ScreenshotAnimation does not.
            if ("ThumbnailFloatingWindow" == title) {
                WindowFlagUtils.addHomeKeyDispatchedFlag(params)
            }
            // Wide color gamut is set only when the device reports support; otherwise the default
            // color mode stays.
            if (FensaBexUtil.isWideColorGamutSupported()) {
                params.colorMode = ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT
            }
            return params
        }

        /**
         * 任务打开动画
         *
         * @param context 上下文环境
         * @return 动画参数
         */
        fun makeTaskOpenAnimationBundle(context: Context): Bundle {
            // Both animations are looked up by name in the framework "android" package, and a name
            // that is not found gives id 0. A null result falls back to an empty Bundle, so
            // callers always get a non-null Bundle.
            val option: ActivityOptions? = ActivityOptions.makeCustomAnimation(context, context.resources.getIdentifier("task_open_enter", "anim", "android"), context.getResources().getIdentifier("task_open_exit", "anim", "android"))
            return if (option == null) {
                Bundle()
            } else option.toBundle()
        }

        /**
         * 根据参数构建编辑Activity的Intent
         *
         * @param context             上下文对象
         * @param uri                 截图文件的Uri
         * @param screenshotType      截图类型
         * @param extendInfo          截图扩展信息
         * @param isFromInXSpace      xspace空间截图
         * @return 构建好的Intent
         */
        @JvmStatic
        fun buildEditIntent(
            context: Context,
            uri: Uri,
            screenshotType: String,
            extendInfo: Map<*, *>?,
            isFromInXSpace: Boolean
        ): Intent {
            val intent: Intent = Intent().setClassName(context, "com.vivo.smartshot.edit.ScreenShotEditActivity")
            // NEW_TASK lets a non-activity context start it, and MULTIPLE_TASK with NEW_DOCUMENT
            // opens each edit in its own task. The read grant lets the target open uri.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "image/*")
            LogUtils2.debug("ThumbnailUtil", "startFensaBexEdit, screenshotType = $screenshotType")
            intent.putExtra("screenShotType", screenshotType)
            intent.putExtra("screenInXSpace", isFromInXSpace)
            // Only a HashMap is put as a Serializable extra; any other Map type, or null, is left
            // out of the intent.
            if (extendInfo is HashMap<*, *>){
                intent.putExtra("screenShotExtendInfo", extendInfo as Serializable)
            }
            return intent
        }

        fun startEditActivityWithTransition(context: Context, uri: Uri, screenshotType: String,
                                            width: Int, height: Int, sourceThumbnailToken: IBinder?,
                                            extendInfo: Map<*, *>?, isFromInXSpace: Boolean) {
            val intent: Intent = buildEditIntent(context, uri, screenshotType, extendInfo, isFromInXSpace)
            // Adds the picture size and the thumbnail token to the base edit intent; a null token
            // is still put under its key.
            intent.putExtra("key-picture-width", width)
            intent.putExtra("key-picture-height", height)
            val bundle: Bundle = Bundle().apply {
                putBinder("key-transition-binder", sourceThumbnailToken)
            }
            intent.putExtras(bundle)
            val option: ActivityOptions? = makeCustomTaskOptions(context)
            // With options, launches with their bundle plus the full-screen multi-task flag. If
            // reflection failed and the options are null, launches with no options.
            option?.let {
                val bundle = it.toBundle()
                bundle?.putBoolean("android:activity.showFullscreenWhenInVivoMultiTask", true)
                context.startActivity(intent, bundle)
            }?: kotlin.run {
                context.startActivity(intent, null)
            }
        }

        fun startEditActivity(context: Context, uri: Uri, screenshotType: String,
                               extendInfo: Map<*, *>?, isFromInXSpace: Boolean) {
            // Plain launch with the base intent, with no size, token or animation options.
            context.startActivity(buildEditIntent(context, uri, screenshotType, extendInfo, isFromInXSpace))
        }

        /**
         * Returns null and logs the error when the lookup or the invoke throws, for example when
         * the method is absent on the device. The enter animation is
         * task_open_enter_floating_activity, the exit animation is 0, and there is no handler or
         * listener.
         */
        fun makeCustomTaskOptions(context: Context): ActivityOptions? {
            var options: ActivityOptions? = null
            try {
                // makeCustomTaskAnimation is hidden, so it is looked up by reflection
                options = ActivityOptions::class.java.getDeclaredMethod(
                    "makeCustomTaskAnimation",
                    Context::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Handler::class.java,
                    ActivityOptions.OnAnimationStartedListener::class.java,
                    ActivityOptions.OnAnimationFinishedListener::class.java
                ).invoke(
                    null,
                    context,
                    R.anim.task_open_enter_floating_activity,
                    0,
                    null,
                    null,
                    null
                ) as ActivityOptions
            } catch (e: Exception) {
                LogUtils2.error("ThumbnailUtil", "makeOptionsError: $e")
            }
            return options
        }

        fun showFastOrQuaviToGuideDialog(context: Context, spKey: String, guideType: Int, guideHomeKey: Boolean) {
            // Launches on the main dispatcher so the dialog or activity start runs on the UI
            // thread, while the counter check suspends onto IO. Nothing happens when the check
            // returns false.
            CoroutineScope(Dispatchers.Main).launch {
                isNeedShowFastShotGuideDialog(context, spKey)
                    .takeIf {
                        it
                    }?.let {
                        // && binds tighter than ||, so the dialog shows in place in two cases:
                        // when the launcher taskbar shows for others and this is the launcher
                        // package, or on a foldable that is not on its inner screen.
                        if (FensaBexUtil.isLauncherTaskBarShowForOthers(context) && FensaBexUtil.isLauncherPackage(context) ||
                            FensaBexUtil.isFoldable() && !FensaBexUtil.isFoldableInnerScreen(context)
                        ) {
                            // guideType 3 gives FastShotGuideDialog and 4 gives
                            // QuaviToGuideDialog; any other value shows nothing in this branch.
                            when (guideType) {
                                3 -> FastShotGuideDialog(context).createDialog()
                                4 -> QuaviToGuideDialog(
                                    context,
                                    guideHomeKey
                                ).createDialog()
                                else -> {}
                            }
                        } else {
                            // Otherwise the guide activity is started from the application
                            // context, which needs NEW_TASK, with guideType and guideHomeKey as
                            // extras.
                            val intent: Intent = Intent(context.applicationContext, ShotDialogGuideActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                putExtra("guideType", guideType)
                                putExtra("guideHomeKey", guideHomeKey)
                            }

                            FensaBexUtil.startActivitySafely(
                                context.applicationContext,
                                intent,
                                null
                            )
                        }
                    }
            }
        }

        /**
         * Returns the same value as getScreenshotWindowType.
         */
        fun getWindowType(): Int = getScreenshotWindowType()

        /**
         * 获取截屏窗口类型
         *
         * @return 截屏窗口类型
         */
        fun getScreenshotWindowType(): Int {
            try {
                // Reads the static TYPE_SCREENSHOT constant by reflection; any failure is rethrown
                // unchanged, so createFloatingWindowParams throws too.
                return LayoutParams::class.java.getDeclaredField("TYPE_SCREENSHOT")
                    .getInt(null)
            } catch (th: Throwable) {
                throw th
            }
        }
    }
}
