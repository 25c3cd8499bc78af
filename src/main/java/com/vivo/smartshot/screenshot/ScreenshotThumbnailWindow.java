/*
 * Shows a captured screenshot in a preview window and saves it in the background. A caller first
 * hands in the split-screen state with setSplitScreenState. It then calls prepareScreenshot, which
 * picks the active preview (the small-shot recorder while it records, else the thumbnail),
 * computes the shot region and rebuilds the three exclusion lists that the getters expose. Last,
 * takeScreenshot registers capture listeners, starts the preview animation and launches an
 * AsyncTask save. The instance keeps activeThumbnail, saveTask and finishCallback across these
 * calls, and replyFinish fires the finish callback once, only after the preview is removed and the
 * latest save has finished.
 */
package com.vivo.smartshot.screenshot;

import android.app.ActivityTaskManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import app.analytics.EventReporter;
import app.capture.CaptureState;
import app.guide.SplitShotGuideDialog;
import app.shot.info.SplitScreenTaskHelper;
import floatwindow.SystemPropertiesHelper;
import floatwindow.WindowFlagUtils;
import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo;
import kotlin.jvm.functions.Function0;
import com.vivo.smartshot.manager.CustomToastManager;
import com.vivo.smartshot.manager.ZenModeManager;
import prefs.FensaBexPrefs;
import screenshot.ui.BitmapScreenshotController;
import screenshot.ui.DisplayController;
import screenshot.ui.ScreenshotHost;
import com.vivo.smartshot.thumbnail.RenneBexAppList;
import com.vivo.smartshot.thumbnail.ShotSplitMode;
import com.vivo.smartshot.thumbnail.ThumbnailUtil;
import com.vivo.smartshot.thumbnail.impl.ScreenShotThumbnailImpl;
import com.vivo.smartshot.thumbnail.impl.SmallShotImpl;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.PanelCollapser;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.vdc.FensaBexEventParams;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import kotlin.Unit;

public class ScreenshotThumbnailWindow {
    /**
     * Must be set through setSplitScreenState before prepareScreenshot or takeScreenshot, because
     * both dereference it without a null check.
     */
    private CaptureState splitScreenState;
    private final BitmapScreenshotController smallShot;
    private final SplitScreenTaskHelper windowStateHelper;
    private final ImageExporter imageExporter;
    /**
     * When true, takeScreenshot collapses the status bar if the host preview is not animating.
     */
    public static boolean sDebugEnabled;
    /**
     * Cleared and refilled by every prepareScreenshot call, so the getters report only the latest
     * capture's exclusions.
     */
    private final List excludeLayerNames = new ArrayList<>();
    private final List captureExcludeNames =  new ArrayList<>();
    private final List excludeTaskNames = new ArrayList<>();
    /**
     * Chosen in prepareScreenshot and stays null until the first call. takeScreenshot,
     * startAnimation and replyFinish all act on whichever controller is stored here.
     */
    private DisplayController activeThumbnail;
    private final Context context;
    private final ScreenShotThumbnailImpl screenThumbnail;
    /**
     * One-shot callback. replyFinish clears it after invoking it so that a second finish event
     * cannot fire it again.
     */
    private TakeScreenshotService.FinishCallback finishCallback;
    private final KeyguardManager keyguardManager;
    private final MessageContainerController messageController;
    /**
     * Refreshed at the start of prepareScreenshot. getScreenWidth and getScreenHeight read it
     * without checks.
     */
    private Point screenSize;
    /**
     * The most recent save. A newer save cancels it, and replyFinish waits for it to reach
     * FINISHED.
     */
    private AsyncTask saveTask;

    public ScreenshotThumbnailWindow(Context context, ImageExporter imageExporter,
                                     MessageContainerController messageContainerController) {
        context.getResources();
        this.context = context;
        this.imageExporter = imageExporter;
        messageController = messageContainerController;
        screenThumbnail =new ScreenShotThumbnailImpl(context);
        windowStateHelper = new SplitScreenTaskHelper(context);
        screenThumbnail.init();
        // The message container is attached to the thumbnail's root view, so onScreenshotSaved
        // entries appear inside the thumbnail layout.
        messageController.setContainer(screenThumbnail.getViewHolder().getRoot());
        screenThumbnail.addListener(() -> resetFastShotCount(context));
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        screenThumbnail.setKeyguardManager(keyguardManager);
        smallShot =new SmallShotImpl(context);
        smallShot.setKeyguardManager(keyguardManager);
        // Replaces the process-wide VM policy with one that enables no detections.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    /**
     * Starts at most one save per ScreenshotData: the hasBeenSaved flag makes repeated calls
     * no-ops. A null main bitmap aborts the save without setting the flag. The task works on
     * immutable copies of the main and part bitmaps, so the preview can keep using or changing the
     * originals. A null displayController skips the result listener, and the caller then passes a
     * null consumer.
     */
    private void saveScreenshotAsync(ScreenshotData shotData, Consumer uriConsumer, DisplayController displayController) {
        if (shotData.getHasBeenSaved()) {
            LogUtils2.debug("ScreenShotThumbnailWindow", "saveScreenshotInWorkerThread: Preserved, skipped");
            return;
        }
        ScreenshotController.ImageData savingData = new ScreenshotController.ImageData();
        
        Bitmap bitmap = shotData.getBitmap();
        if (bitmap == null) {
            LogUtils2.error("ScreenShotThumbnailWindow", "saveScreenshotInWorkerThread: screenBitmap is null");
            return;
        }

        savingData.context = context;
        // copy() drops no pixels but does not carry over the colour space on its own terms here,
        // so it is set explicitly on the next line. The same pattern repeats for each part bitmap.
        savingData.screenshot = bitmap.copy(bitmap.getConfig(), false);
        savingData.screenshot.setColorSpace(bitmap.getColorSpace());

        if (shotData.getPartBitmap1() != null) {
            savingData.fullBitmap = shotData.getPartBitmap1().copy(shotData.getPartBitmap1().getConfig(), false);
            savingData.fullBitmap.setColorSpace(shotData.getPartBitmap1().getColorSpace());
        }

        if(shotData.getPartBitmap2() != null) {
            savingData.thumbnailBitmap = shotData.getPartBitmap2().copy(shotData.getPartBitmap2().getConfig(), false);
            savingData.thumbnailBitmap.setColorSpace(shotData.getPartBitmap2().getColorSpace());
        }

        savingData.dumpInfo = shotData.getForegroundDumpInfo();
        savingData.splitMode = shotData.getShotSplitMode();
        savingData.enabled = shotData.getReady();

        // cancel(false) lets a running save end its current image; it then stops, and
        // handleCancelled deletes what it wrote.
        if (saveTask != null) {
            saveTask.cancel(false);
        }

        SaveImageInBackgroundTask task = new SaveImageInBackgroundTask(context, this.imageExporter, savingData);
        // For end-save shots no progress listener is attached; takeScreenshot has already sent the
        // listener null in that case.
        if (!shotData.getIfEndSave()) {
            task.setProgressListener(uriConsumer);
        }

        if (displayController instanceof ScreenshotHost) {
            task.setResultListener(((ScreenshotHost) displayController)::setMainResult);
        }

        // Each finished save tries replyFinish. This lets the finish callback fire when the save
        // is the last of the two conditions to complete.
        task.setFinishedCallback(() -> replyFinish());

        // The flag is set before execute, so a second call that arrives while the task is still
        // running is skipped as well.
        shotData.setHasBeenSaved(true);
        LogUtils2.debug("ScreenShotThumbnailWindow", "saveScreenshotInWorkerThread_execute");
        saveTask = task.execute();
    }

    /**
     * Configures a ScreenshotHost's display flags and data before checking the bitmap. Even a
     * capture with a null bitmap therefore leaves the host updated, but it only clears the
     * controller. That path registers no save listener and reports no event.
     */
    private void startAnimation(DisplayController displayController, ScreenshotData shotData) {
        LogUtils2.debug("ScreenShotThumbnailWindow", "startAnimation: crop = " + shotData.getShotRegion());

        if (displayController instanceof ScreenshotHost) {
            // Reduced motion counts as on only when the system setting equals 1. A missing setting
            // reads as 0, which is off.
            boolean isReduceMotion = Settings.System.getInt(context.getContentResolver(),
                    "reduced_dynamic_effects", 0) == 1;
            ScreenshotHost screenshotHost = (ScreenshotHost) displayController;
            screenshotHost.restart();
            screenshotHost.setRtlLayout(FensaBexUtil.isRtl(context.getResources()));
            screenshotHost.setFloatingWindowEnabled(FensaBexUtil.isFloatingWindowEnabled());
            screenshotHost.setFloatWindowHidden(shouldHideFloatWindow());
            screenshotHost.setReduceMotion(isReduceMotion);
            screenshotHost.setSuperPowerSaveOn(isSuperPowerSaveOn());

            Rect shotRegion = shotData.getShotRegion();
            if (shotRegion != null) {
                screenshotHost.setCropRegion(shotRegion);
            }

            screenshotHost.setSplitGuideAction(() -> resubscribeSplitGuide());

            screenshotHost.setScreenshotData(shotData);
        }

        Bitmap bitmap = shotData.getBitmap();
        if (bitmap == null) {
            LogUtils2.error("ScreenShotThumbnailWindow", "startAnimation: screenBitmap is null! next clear");
            displayController.clear();
            return;
        }

        if (displayController instanceof BitmapScreenshotController) {
            BitmapScreenshotController bitmapController = (BitmapScreenshotController) displayController;
            bitmapController.setBitmap(bitmap);
        }

        // The save listener feeds onScreenshotSaved, which adds the shot to the message container.
        // reset() then clears the controller before startCapture runs.
        displayController.addOnSaveListener(postSaveAction(shotData));
        displayController.reset();
        displayController.startCapture();

        // Reports a window-show event with two parameters, using the fixed record type "3".
        HashMap<String, String> data = new HashMap<>(2);
        data.put(FensaBexEventParams.WINDOW_SHOW.getName(), FensaBexEventParams.WINDOW_SHOW.getValue());
        data.put(FensaBexEventParams.RECORD_TYPE.getName(), "3");
        EventReporter.reportEvent("A346|10022", data);
    }

    /**
     * Returns the region to capture and keeps splitScreenState consistent with it. The full region
     * comes from the display's real metrics for a BitmapScreenshotController, or from screenSize
     * otherwise. For example, on a 1080x2400 screen with an empty stored region, (0,0,1080,2400)
     * is stored and returned. A non-empty stored region is kept unless ScreenRegionHelper says the
     * shot should be skipped. In that case the state resets to idle and window mode and the full
     * region is used.
     */
    private Rect updateSplitShotModeRegion(ForegroundDumpInfo dumpInfo, DisplayController displayController) {
        Rect completeRegion;
        if (displayController instanceof BitmapScreenshotController) {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = displayController.getDisplay();
            display.getRealMetrics(metrics);
            completeRegion = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        } else {
            completeRegion = new Rect(0, 0, getScreenWidth(), getScreenHeight());
        }

        Rect finalRegion;
        if (splitScreenState.getShotRegion().isEmpty()) {
            splitScreenState.setShotRegion(completeRegion);
            finalRegion = completeRegion;
        } else if (!ScreenRegionHelper.shouldSkipShot(dumpInfo)) {
            finalRegion = splitScreenState.getShotRegion();
        } else {
            splitScreenState.setScreenStatus(CaptureState.getCompanionStatusIdle());
            splitScreenState.setCaptureMode(CaptureState.getCompanionModeWindow());
            splitScreenState.setShotRegion(completeRegion);
            finalRegion = completeRegion;
        }

        LogUtils2.debug("ScreenShotThumbnailWindow", "updateSplitShotModeRegion: return " + finalRegion);
        
        // The host is interactive only for a full-screen capture. Rect.equals compares the four
        // coordinates, so a stored region with the same bounds as the full region also counts.
        if (displayController instanceof ScreenshotHost) {
            ((ScreenshotHost) displayController).setInteractive(finalRegion.equals(completeRegion));
        }
        return finalRegion;
    }

    /**
     * Emits one boolean on the subscribing thread. The last observeOn moves delivery to the main
     * thread, so onSplitGuideState can create a dialog.
     */
    private void observeSplitShotGuide() {
        Observable.create((ObservableOnSubscribe<Boolean>) this::emitSplitGuideState)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onSplitGuideState);
    }

    private int getScreenHeight() {
        int height = screenSize.y;
        return height;
    }

    private int getScreenWidth() {
        int width = screenSize.x;
        return width;
    }

    private Function0<Unit> postSaveAction(ScreenshotData screenshotData) {
        return () -> {
            onScreenshotSaved(screenshotData);
            return null;
        };
    }

    /**
     * True while the small-shot controller is recording; getDisplayId uses it to pick which
     * display to query.
     */
    private boolean useSmallShot() {
        return smallShot.isRecording();
    }

    private boolean isPortrait() {
        // Value 1 is Configuration.ORIENTATION_PORTRAIT; any other orientation, including
        // undefined, counts as not portrait.
        if (context.getResources().getConfiguration().orientation == 1) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isSuperPowerSaveOn() {
        // Only the exact property value "on" counts; a missing property defaults to "off".
        String sps = SystemPropertiesHelper.get("sys.super_power_save", "off");
        return "on".equals(sps);
    }

    private boolean isUserSetupComplete() {
        // Both the global device_provisioned and the secure user_setup_complete values must be
        // non-zero. A missing value reads as 0, which makes setup count as incomplete.
        return GlobalSettingsUtils.getIntGlobal(context, "device_provisioned", 0, "ScreenShotThumbnailWindow") != 0
                && SecureSettingsUtils.getIntSecure(context, "user_setup_complete", 0,
                "ScreenShotThumbnailWindow") != 0;
    }

    private void emitSplitGuideState(ObservableEmitter<Boolean> emitter) {
        // The guide shows only while the first-use preference is still true (its default), the
        // split state is projecting or paused, and the immediate-show check passes.
        emitter.onNext(FensaBexPrefs.getFastShotBoolean(context,
                "key_first_use_gesture_split_shot", true) &&
                splitScreenState.isProjectingOrPaused() &&
                FensaBexUtil.isNeedImmediatelyShow2(context));
    }

    private void onSplitGuideState(Boolean shouldShow) {
        LogUtils2.debug("ScreenShotThumbnailWindow",
                "dealWithSplitShotGuide: split shot, aBoolean : " + shouldShow);
        // The preference is cleared only after the dialog is created, so the guide appears once
        // per preference reset.
        if (shouldShow) {
            new SplitShotGuideDialog(context).createDialog();
            FensaBexPrefs.putFastShotBoolean(context,
                    "key_first_use_gesture_split_shot", false);
        }
    }
    
    private Unit onScreenshotSaved(ScreenshotData screenshotData) {
        this.messageController.addScreenshot(screenshotData);
        // Only shots marked ready also get the drag hint toast.
        if (screenshotData.getReady()) {
            CustomToastManager manager = CustomToastManager.getInstance(context);
            manager.makeDragText(FensaBexUtil.getFormattedString(context, 2131689575));
        }
        return null;
    }

    /**
     * Must run before takeScreenshot. It chooses activeThumbnail and fills the exclusion lists
     * that the capture code reads through the getters. The screen size is refreshed first because
     * updateSplitShotModeRegion may read it.
     */
    public void prepareScreenshot(ScreenshotData screenshotData, ForegroundDumpInfo dumpInfo) {
        screenSize = FensaBexUtil.initScreenSize(context, false, isPortrait());

        if (smallShot.isRecording()) {
            // A recorder that is already capturing is reused as is; init runs only when it is
            // idle.
            if (!smallShot.isCapturing()) {
                smallShot.init();
            }
            activeThumbnail = smallShot;
            LogUtils2.debug("ScreenShotThumbnailWindow", "prepareScreenshot Use SmallShotInterface");
        } else {
            activeThumbnail = screenThumbnail;
            // The thumbnail's visibility follows the shot's ready flag.
            screenThumbnail.setVisibleState(screenshotData.getReady());
            LogUtils2.debug("ScreenShotThumbnailWindow", "prepareScreenshot Use ScreenShotThumbnailInterface");
        }
        // 更新当前截图范围
        screenshotData.setShotRegion(updateSplitShotModeRegion(dumpInfo, activeThumbnail));

        // All three lists are cleared so that exclusions from a previous capture never leak into
        // this one.
        excludeLayerNames.clear();
        captureExcludeNames.clear();
        excludeTaskNames.clear();

        // The capture source selects which name array is written to the shared static
        // WindowFlagUtils.emptyWindowNames. The lists below are then filled from that field.
        if (screenshotData.getSource() == 4) {
            WindowFlagUtils.emptyWindowNames = WindowFlagUtils.fensaBexWindowNames;
        } else if (screenshotData.getSource() == 98) {
            // On this source with the keyguard locked, the calling thread blocks for 800 ms before
            // the names are chosen. An interrupt is only logged, and the method continues.
            if (this.keyguardManager.isKeyguardLocked()) {
                try {
                    Thread.sleep(800L);
                } catch (Exception e) {
                    LogUtils2.error("ScreenShotThumbnailWindow", "error message: " + e);
                }
                WindowFlagUtils.emptyWindowNames = WindowFlagUtils.windowNames;
            } else {
                WindowFlagUtils.emptyWindowNames = WindowFlagUtils.shadeWindowNames;
            }
        } else if (screenshotData.getSource() == 2) {
            WindowFlagUtils.emptyWindowNames = WindowFlagUtils.floatingBallWindowNames;
        } else {
            WindowFlagUtils.emptyWindowNames = WindowFlagUtils.windowNames;
        }

        // The base names always go into the layer and task lists. The capture list receives them
        // only in split type 2.
        Collections.addAll(excludeLayerNames, WindowFlagUtils.emptyWindowNames);
        Collections.addAll(excludeTaskNames, WindowFlagUtils.emptyWindowNames);

        // The split divider is hidden from layers during projection capture or recording, even
        // when the split type below does not add it.
        if (splitScreenState.isProjectionCapture() || splitScreenState.isRecording()) {
            excludeLayerNames.add("StageCoordinatorSplitDivider");
        }

        // Split types other than 0, 1, 2 and 4 add nothing beyond the base names.
        int splitType = windowStateHelper.resolveSplitScreenType(context, splitScreenState, dumpInfo);
        LogUtils2.debug("ScreenShotThumbnailWindow", "prepareScreenshot status = " + splitType);

        switch(splitType) {
            case 0: {
                List<Bundle> vivoFreeformTasks = windowStateHelper.getFreeformTasks();
                if (vivoFreeformTasks != null) {
                    // The last bundle in the freeform task list supplies the task. Its id becomes
                    // a filter such as "Task=57", which goes into the capture list behind the
                    // "captureExcludeOnly" marker and into the task list.
                    Bundle taskBundle = vivoFreeformTasks.get(vivoFreeformTasks.size() - 1);
                    ActivityTaskManager.RootTaskInfo activeTaskInfo = (ActivityTaskManager.RootTaskInfo)
                            taskBundle.getParcelable("vivo_freeform_task_info");
                    int taskId = activeTaskInfo.taskId;
                    LogUtils2.debug("ScreenShotThumbnailWindow", "prepareScreenshot window taskId = " + taskId);

                    String taskFilter = "Task=" + taskId;
                    captureExcludeNames.add("captureExcludeOnly");
                    captureExcludeNames.add(taskFilter);
                    excludeTaskNames.add(taskFilter);
                }
                break;
            }
            case 1: {
                // A null root task adds no filter, so only the base names apply.
                ActivityTaskManager.RootTaskInfo rootTaskInfo = windowStateHelper.getRootTaskInfo();
                if (rootTaskInfo != null) {
                    int taskId = rootTaskInfo.taskId;
                    LogUtils2.debug("ScreenShotThumbnailWindow", "prepareScreenshot pip taskId = " + taskId);

                    String taskFilter = "Task=" + taskId;
                    captureExcludeNames.add("captureExcludeOnly");
                    captureExcludeNames.add(taskFilter);
                    excludeTaskNames.add(taskFilter);
                }
                break;
            }
            case 2: {
                Collections.addAll(captureExcludeNames, WindowFlagUtils.emptyWindowNames);
                captureExcludeNames.add("StageCoordinatorSplitDivider");
                captureExcludeNames.add("SplitWindowManager");
                excludeTaskNames.add("StageCoordinatorSplitDivider");
                excludeTaskNames.add("SplitWindowManager");
                break;
            }
            case 4: {
                String windowName = windowStateHelper.getFloatingWindowPart();
                LogUtils2.debug("ScreenShotThumbnailWindow", "prepareScreenshot vWindowName = " + windowName);

                // The marker is added even when no window name is found, leaving the capture list
                // with the marker alone.
                captureExcludeNames.add("captureExcludeOnly");
                if (windowName != null) {
                    captureExcludeNames.add(windowName);
                }
                if (windowName != null) {
                    excludeTaskNames.add(windowName);
                }
                break;
            }
        }

        // The array is only logged; callers read the lists again through the getters.
        String[] excludeLayers = getExcludeLayerNames();
        LogUtils2.debug("ScreenShotThumbnailWindow", "excludeLayers: " + Arrays.toString(excludeLayers));
    }

    public void removeScreenshot() {
        LogUtils2.debug("ScreenShotThumbnailWindow", "removeScreenshot next clear");
        // Both controllers are cleared whichever one is active.
        screenThumbnail.clear();
        smallShot.clear();
    }

    public void setSplitScreenState(CaptureState status) {
        this.splitScreenState = status;
    }

    /**
     * Call after prepareScreenshot. The finish callback is stored first so that any later
     * replyFinish can reach it. For a ScreenshotHost, a listed foreground app in normal mode first
     * saves the host's previous unsaved shot. If the host has already been removed, the new shot
     * becomes end-save: the progress listener gets null at once, and saving moves to the posted UI
     * runnable or to the capture listener. Otherwise the shot is saved at the end of this method.
     */
    public void takeScreenshot(Consumer progressListener, TakeScreenshotService.FinishCallback finishCb,
                               ScreenshotData screenData) {
        LogUtils2.debug("ScreenShotThumbnailWindow", "takeScreenshot");
        this.finishCallback = finishCb;

        int captureSource = screenData.getSource();
        new ScreenShotEventLogger(context).logTrigger(captureSource, splitScreenState);

        if (activeThumbnail instanceof ScreenshotHost) {
            ScreenshotHost host = (ScreenshotHost) activeThumbnail;

            ForegroundDumpInfo dumpInfo = screenData.getForegroundDumpInfo();

            if (dumpInfo != null &&
                    screenData.getShotSplitMode() == ShotSplitMode.Normal &&
                    !splitScreenState.isProjecting() &&
                    RenneBexAppList.isListedApp(dumpInfo.getTopPackageName())) {
                ScreenshotData prevData = host.getCallback();
                if (prevData != null && !prevData.getHasBeenSaved()) {
                    saveScreenshotAsync(prevData, null, null);
                    // The new shot's save must not cancel this one.
                    saveTask = null;
                }
                if (host.isRemoved()) {
                    LogUtils2.debug("ScreenShotThumbnailWindow", "end save");
                    screenData.setIfEndSave(true);
                }
            }

            // Runs after this call returns and saves only end-save shots. If it and saveThenFinish
            // both try, the hasBeenSaved guard lets only the first one start a task.
            host.postOnUi(() -> saveIfEditable(screenData, progressListener, host));

            // When capture finishes, saveThenFinish may save the shot and then tries to finish.
            activeThumbnail.addOnCaptureListener(() -> {
                saveThenFinish(screenData, host, progressListener);
                return null;
            });

            if (sDebugEnabled && !host.isAnimating()) {
                PanelCollapser.collapseStatusBar(context);
            }

            if (screenData.getIfEndSave()) {
                progressListener.accept(null);
            }
        } else if (activeThumbnail instanceof BitmapScreenshotController) {
            // A bitmap controller has no save path here, so capture completion only tries to
            // finish.
            activeThumbnail.addOnCaptureListener(() -> {
                finishReply();
                return null;
            });
        }

        Bitmap bmp = screenData.getBitmap();
        if (bmp != null) {
            // Starts uploading the bitmap for drawing before the animation uses it.
            bmp.prepareToDraw();
        }

        startAnimation(activeThumbnail, screenData);

        // Normal shots are saved here. End-save shots are left to the runnable and listener
        // registered above.
        if (!screenData.getIfEndSave()) {
            saveScreenshotAsync(screenData, progressListener, activeThumbnail);
        }
    }

    /**
     * Returns the display id of the controller that useSmallShot selects, or 0 when that
     * controller has no display yet.
     */
    public int getDisplayId() {
        Display display;
        if (useSmallShot()) {
            display = smallShot.getDisplay();
        } else {
            display = screenThumbnail.getDisplay();
        }

        int displayId = 0;

        if (display != null) {
            displayId = display.getDisplayId();
        }

        return displayId;
    }

    /**
     * Returns a new array copy of the list as prepareScreenshot last built it; the other two
     * getters behave the same way.
     */
    public String[] getExcludeLayerNames() {
        String[] layerNames = (String[]) this.excludeLayerNames.toArray(new String[0]);
        return layerNames;
    }

    public String[] getCaptureExcludeNames() {
        String[] names = (String[]) this.captureExcludeNames.toArray(new String[0]);
        return names;
    }

    public String[] getExcludeTaskNames() {
        String[] taskNames = (String[]) this.excludeTaskNames.toArray(new String[0]);
        return taskNames;
    }

    public CaptureState getSplitScreenState() {
        return splitScreenState;
    }

    /**
     * Hides the floating window if any of these hold: the floating-window setting is off, focus
     * mode is active, user setup is incomplete, moto mode or super power save is on, the keyguard
     * is locked, or children mode is on. The reasons are logged only when the window is hidden.
     */
    public boolean shouldHideFloatWindow() {
        boolean screenshotFloatWindowOff = !FensaBexUtil.isFloatingWindowEnabled();
        if (!screenshotFloatWindowOff && ZenModeManager.Companion.getInstance().isFocusModeActive()) {
            screenshotFloatWindowOff = true;
        }

        boolean userSetupComplete = isUserSetupComplete();
        boolean motoMode = FensaBexUtil.isMotoModeEnabled(context);
        boolean spsOn = isSuperPowerSaveOn();
        boolean isKeyguardLocked = keyguardManager.isKeyguardLocked();
        boolean childrenMode = FensaBexUtil.isInChildrenMode(context);
        boolean shouldHide = screenshotFloatWindowOff || !userSetupComplete
                || motoMode || spsOn || isKeyguardLocked || childrenMode;

        if (shouldHide) {
            LogUtils2.debug("ScreenShotThumbnailWindow",
                    "screenshotFloatWindowOff = " + screenshotFloatWindowOff +
                    ", userSetup = " + userSetupComplete +
                    ", motoMode = " + motoMode +
                    ", spsOn = " + spsOn +
                    ", keyguardLocked = " + isKeyguardLocked +
                    ", childrenMode =" + childrenMode);
        }
        return shouldHide;
    }

    /**
     * Runs on the thumbnail's listener event and returns null in place of Unit for the Kotlin
     * function type.
     */
    private static Unit resetFastShotCount(Context context) {
        ThumbnailUtil.Companion.showFastOrQuaviToGuideDialog(context,
                "key_times_use_fast_shot_not_a_gesture", 3, false);
        return null;
    }

    /**
     * Set as the host's split-guide action, so each trigger re-checks the conditions and may show
     * the guide again.
     */
    private Unit resubscribeSplitGuide() {
        observeSplitShotGuide();
        return null;
    }

    /**
     * Saves only end-save shots; other shots were already saved at the end of takeScreenshot.
     */
    private void saveIfEditable(ScreenshotData screenshotData, Consumer uriConsumer, ScreenshotHost screenshotHost) {
        if (screenshotData.getIfEndSave()) {
            saveScreenshotAsync(screenshotData, uriConsumer, screenshotHost);
        }
    }

    /**
     * Saves an end-save shot if the host is not ready, then tries to finish. Finishing still waits
     * for that save to complete, because replyFinish checks saveTask.
     */
    private Unit saveThenFinish(ScreenshotData screenshotData, ScreenshotHost screenshotHost, Consumer uriConsumer) {
        if (screenshotData.getIfEndSave() && !screenshotHost.isReady()) {
            saveScreenshotAsync(screenshotData, uriConsumer, screenshotHost);
        }
        replyFinish();
        return null;
    }

    /**
     * Capture listener for the bitmap controller path, which has no save step of its own.
     */
    private Unit finishReply() {
        replyFinish();
        return null;
    }

    /**
     * Checks the top activity's class name. If it contains the given activity name, a fixed message
     * replaces textResId. Duration 0 is Toast.LENGTH_SHORT.
     */
    public static void showToast(Context context, int textResId) {
        // An empty or null top activity name skips the check and shows textResId directly.
        String topActivityName = FensaBexUtil.getTopActivityClassName(context);
        if (!TextUtils.isEmpty(topActivityName)) {
            String windowsTagName = "ScreenShotThumbnailWindow";
            LogUtils2.info(windowsTagName, "onCreate: topActivityName = " + topActivityName);
            String topAppSharActivityName = "com.vivo.appshare.DisplayActivity";
            if (topActivityName.contains(topAppSharActivityName)) {
                Toast.makeText(context, 2131689675, 0).show();
                return;
            }
        }
        Toast.makeText(context, textResId, 0).show();
    }

    /**
     * Reached from both save completion and capture completion. Whichever arrives last passes all
     * four checks and fires the callback. Clearing the callback prevents it from firing again.
     * With no saveTask, for example when every shot was already saved, the callback never fires
     * from here.
     */
    private void replyFinish() {
        if (activeThumbnail != null && saveTask != null
                && activeThumbnail.isRemoved() && saveTask.getStatus() == AsyncTask.Status.FINISHED) {
            LogUtils2.debug("ScreenShotThumbnailWindow", "replyFinish");
            if (finishCallback != null) {
                finishCallback.onFinish();
                finishCallback = null;
            }
        }
    }
}
