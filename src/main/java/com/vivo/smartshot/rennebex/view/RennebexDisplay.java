/*
 * Runs the scrolling-screenshot overlay: a full-screen window with a live preview of the stitched
 * pages, a status tip and cancel and save buttons, fed by the scroll pipeline inherited from
 * ScrollDisplay. The constructor starts collecting foreground-app info on a single-thread pool.
 * enter() then builds the window parameters, inflates and sizes the views, adds the window while
 * it is still invisible, and runs the first capture on the shared executor. Feedback from the
 * pipeline arrives in onFeedback, which reveals the window, updates tips and drives auto scroll.
 * That feedback and the unexpected-event callbacks are gated by the static RenneBexState flags
 * inProgress and saving. Saving runs in SavePictureTask, which stitches and stores the image, then
 * exits and shows a thumbnail preview. A handler on the looper of the thread that called enter()
 * repeats UPDATE_SCROLL while auto scroll is active.
 */
package com.vivo.smartshot.rennebex.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torviria.widget.button.VButton;
import com.torviria.widget.components.progress.VProgressBar;
import com.vivo.smartshot.R;
import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo;
import com.vivo.smartshot.manager.ColorModeManager;
import com.vivo.smartshot.rennebex.view.widget.BitmapView;
import com.vivo.smartshot.thumbnail.UriHolder;
import com.vivo.smartshot.ui.ShotDialogGuideActivity;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.ui.layout.HoverRelativeLayout;
import com.vivo.smartshot.utils.ContextHelper;
import com.vivo.smartshot.utils.FontUtils;
import com.vivo.smartshot.utils.MultiWindowManager;
import com.vivo.smartshot.utils.NightModeManager;
import com.vivo.smartshot.utils.PreviewManager;
import com.vivo.smartshot.utils.ScreenshotConstants;
import log.FensaBexLog;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.ThreadPoolUtils;
import com.vivo.smartshotsdk.rennebex.global.ScrollFeedback;
import com.vivo.smartshotsdk.rennebex.global.RennebexTipType;
import com.vivo.smartshotsdk.rennebex.global.SwipePosition;
import com.vivo.smartshotsdk.rennebex.global.SwipeState;
import com.vivo.smartshotsdk.rennebex.model.AutoScrollEvent;
import com.vivo.smartshotsdk.rennebex.model.AutoScrollParam;
import com.vivo.smartshotsdk.rennebex.utils.DumpBitmapUtils;
import com.vivo.vdc.BaseParamValue;
import com.vivo.vdc.FensaBexEventParams;
import com.vivo.widget.hover.HoverEffect;

import app.analytics.EventReporter;
import app.analytics.FensaBexEventReporter;
import rennebex.FloatWindowUtils;
import rennebex.RennebexLog;
import app.config.DeviceConfig2;
import executor.ThreadPoolManager;
import flip.FlipScreenEvent;
import floatwindow.WindowFlagUtils;
import app.guide.RenneBexGuideDialog;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import app.listener.ScreenshotSaveListener;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.display.SmartPpiManager;
import prefs.FensaBexPrefs;
import app.shot.report.ShotReportUtils;
import screenshot.ScrollDisplay;
import app.scroll.BitmapSource;
import app.shot.info.ForegroundDumpPresenter;
import app.shot.info.ScreenShotInfo;
import rennebex.RenneBexState;
import log.SmartPPiUtil;
import floatwindow.SystemPropertiesHelper;
import app.draverio.DraveRioSdk;
import vivo.util.VLog;

public class RennebexDisplay extends ScrollDisplay implements BitmapView.SwipePositionListener, View.OnClickListener, View.OnKeyListener {

    private static final String TAG = "RennebexDisplay";

    /**
     * Path under the public DCIM directory where saveDebugBitmap writes the raw stitched image; it
     * resolves to /LongScreenshotTest/FullRaw_Final.png.
     */
    private static final String RENNEBEX_DCIM_DIR = "/LongScreenshotTest/";
    private static final String RENNEBEX_RAW_NAME = "FullRaw";
    private static final String RENNEBEX_FINAL_NAME = "Final";

    private static final String RENNEBEX_RAW_FINAL_FILENAME =
            RENNEBEX_DCIM_DIR + RENNEBEX_RAW_NAME + "_"
                    + RENNEBEX_FINAL_NAME + ".png";

    /**
     * Message code handled by RennebexHandler. Each handled message runs one auto-scroll step and,
     * while auto scroll stays on, re-sends itself.
     */
    private static final int UPDATE_SCROLL = 11001;

    /**
     * Shot type string given both to the ScreenShotInfo that saveImage receives and to the
     * thumbnail preview.
     */
    private static final String SCROLL_SHOT_TYPE = "longshot";
    private final WindowManager windowManager;

    /**
     * Navigation bar height taken at construction and passed with the first captured page to
     * onCaptureResult.
     */
    private int navBarHeight;
    /**
     * Lower bound for the top padding in the tablet multi-window branch of adjustView; the
     * constructor loads it from DeviceConfig2.rotation.
     */
    private int topPadding = 0;
    private WindowManager.LayoutParams layoutParams;

    private BitmapView bitmapView;
    private View tipContainer;
    private HoverRelativeLayout rootLayout;
    private VProgressBar progressBar;
    private View focusView;
    private TextView tipText;
    private VButton cancelButton;
    private VButton saveButton;
    private RennebexHandler uiHandler;
    /**
     * elapsedRealtime at the end of the enter animation; AUTO_SCROLL_START logs the time elapsed
     * since then as the loading cost.
     */
    private long lastEnterTime;
    /**
     * Set by exit() and reset by enter(); once set, onClick ignores the save button.
     */
    private boolean exiting;
    /**
     * Set on the first accepted save tap so that repeated taps or flip-triggered clicks cannot
     * start a second SavePictureTask.
     */
    private boolean saveRequested;
    /**
     * Written by initConfig on a pool thread. When true, tip changes are announced and focus is
     * steered to focusView.
     */
    private boolean accessibilityEnabled = false;
    /**
     * Latest state from FlipScreenEvent, checked with FlipScreenEvent.isFlipOpen before an
     * ACTIVITY_CHANGED event exits the display.
     */
    private int flipState = 1;

    private ForegroundDumpInfo foregroundInfo;
    private ScreenShotInfo scrollSession;
    /**
     * True once the fade-out has removed rootLayout from the window manager. exit() checks it so
     * removal is not repeated; adjustView clears it on add.
     */
    private boolean viewRemoved = false;
    /**
     * Latches after the service is stopped, so stopScrollService sends stopService at most once
     * per display.
     */
    private boolean recycled;
    private final ForegroundDumpPresenter foregroundWatcher;

    /**
     * The constructor only prepares shared state. Window and views are built later in enter(), and
     * foreground info arrives asynchronously through the watcher's listener.
     */
    public RennebexDisplay(Context context) {
        super();
        this.context = context.getApplicationContext();
        startRennebex();
        recycled = false;
        // Calls on the inherited scrollHelper, which is expected to exist once super() returns;
        // the landscape flag sets its rounding offsets.
        scrollHelper.setRoundOffsets(landscape);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.topPadding = DeviceConfig2.rotation;
        this.navBarHeight = FensaBexUtil.getNavigationHeightForMode(FensaBexApp.getInstance());
        scrollHelper.setThreshold(40000);
        scrollHelper.setCallback(this::onPreviewScrolled);
        // Half the small cover size, stored globally and added to every preview height and width
        // calculation below.
        RenneBexState.dimenOffset = this.context.getResources()
                .getDimensionPixelSize(R.dimen.scroll_shot_cover_small_size) / 2.0f;

        foregroundWatcher = new ForegroundDumpPresenter(this.context);
        // initGlobalVars receives the dump result, so scrollSession and the top package and
        // activity are unset until buildDumpInfo delivers it.
        foregroundWatcher.setListener(this::initGlobalVars);
        // Building the dump info and querying TalkBack happen off the calling thread, so enter()
        // may run before accessibilityEnabled is known.
        ThreadPoolUtils.getSingleThreadPool().execute(this::initConfig);
    }

    private void initConfig() {
        foregroundWatcher.buildDumpInfo();
        accessibilityEnabled = FensaBexUtil.isTalkBackEnabled(FensaBexApp.getInstance());
    }

    /**
     * Writes the full stitched image, from offset 0 to the total height, to the DCIM test path. It
     * runs only when the debug system property is on at save time and skips a recycled source.
     */
    private void saveDebugBitmap() {
        BitmapSource source = scrollHelper;
        if (source != null && !source.isRecycled()) {
            Bitmap stitched = source.stitchBitmap(0.0f, source.getTotalHeight());
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    + RENNEBEX_RAW_FINAL_FILENAME;
            DumpBitmapUtils.dumpBitmap(path, stitched, false);
        }
    }

    /**
     * Runs on the executor from recycle(). It finishes the scroll session, queues unregistration
     * of unexpected events and then frees the base resources. Exceptions are logged so they do not
     * escape onto the pool thread.
     */
    private void recycleInBackground() {
        RennebexLog.logDebug(TAG, "recycle.");
        try {
            finishRennebex();
            scheduleStopWatching();
            super.recycle();
        } catch (Exception e) {
            RennebexLog.logDebug(TAG, "recycler error: " + e);
        }
    }

    /**
     * The Integer is the item emitted by scheduleStartWatching and is not used. A callback is
     * registered for each UnexpectedEvent value, and only the final value is passed lastEvent =
     * true, so the manager can tell when registration is complete. Values without a case in
     * createUnexpectedEventHandler are registered with a null callback.
     */
    private void startWatchingEvents(Integer ignored) {
        RennebexLog.logDebug(TAG, "startWatchingEvents.");
        UnexpectedEventManager.UnexpectedEvent[] events = UnexpectedEventManager.UnexpectedEvent.values();
        for (int i = 0; i < events.length; i++) {
            int lastIndex = UnexpectedEventManager.UnexpectedEvent.values().length - 1;
            boolean lastEvent = (i == lastIndex);
            UnexpectedEventManager.EventCallback callback =
                    createUnexpectedEventHandler(events[i]);
            UnexpectedEventManager.getInstance(context)
                    .handleEvents(events[i], callback, lastEvent);
        }
    }

    /**
     * Tears down every registration made by startWatchingEvents; it runs on the same single Rx
     * scheduler as startWatchingEvents.
     */
    private void stopWatchingEvents(Integer ignored) {
        UnexpectedEventManager.getInstance(context).finishHandlingEvents();
    }

    /**
     * Does nothing while a save is running, so the service outlives the save; SavePictureTask
     * clears the flag before it calls exit().
     */
    private void stopScrollService() {
        if (!RenneBexState.saving && context != null && !recycled) {
            RennebexLog.logInfo(TAG, "recycleResourcesAndStopService: Recycle resources...");
            Intent intent = new Intent(context, RennebexService.class);
            context.stopService(intent);
            recycled = true;
        }
    }

    /**
     * Returns at once if the window is already detached, which makes repeated exits harmless. The
     * 130 ms animator drives no property, so it only delays removal. When it ends, the root is
     * hidden, the cleared orientation value is pushed to the window manager and the view is
     * removed synchronously.
     */
    private void removeViewAndClearListeners() {
        RennebexLog.logInfo(TAG, "removeViewAndClearListeners: Remove view..." + viewRemoved);
        if (windowManager == null || rootLayout == null || !rootLayout.isAttachedToWindow()) {
            return;
        }

        // Replaces the screenOrientation value 14 set in initWindowParams before the final layout
        // update and removal.
        layoutParams.screenOrientation = -1;
        ValueAnimator flushAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        flushAnimator.setDuration(130);
        flushAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                rootLayout.setVisibility(View.GONE);
                if (rootLayout.isAttachedToWindow()) {
                    windowManager.updateViewLayout(rootLayout, layoutParams);
                    windowManager.removeViewImmediate(rootLayout);
                }

                viewRemoved = true;
                rootLayout.setOnKeyListener(null);
                RennebexLog.logDebug(TAG, "mIsViewRemoved: " + viewRemoved);
                if (viewRemoved) {
                    clearViewRef();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }
        });
        flushAnimator.start();
    }

    /**
     * Detaches the preview from its bitmap source and listeners and requests that auto scroll
     * stop. If the top bar had been adjusted, it reports that once and resets the flag, so a later
     * call does not report again.
     */
    private void clearViewRef() {
        if (bitmapView != null) {
            bitmapView.setTouchable(false);
            bitmapView.setBitmapSource(null);
            bitmapView.setViewAutoScroll(false);
            bitmapView.setAutoScrollStarted(false);
            bitmapView.setRequestStopAutoScroll(true);
            bitmapView.clearSwipePositionListener();
            if (bitmapView.isTopBarAdjusted()) {
                bitmapView.setTopBarAdjusted(false);
                reportInitialChange();
            }
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
        }
        if (saveButton != null) {
            saveButton.setOnClickListener(null);
        }
    }

    /**
     * Sends the single-parameter analytics event for an initial-area change; the two methods below
     * follow the same pattern for quit and save.
     */
    private void reportInitialChange() {
        Map<String, String> params = new HashMap<>();
        FensaBexEventParams sseParam = FensaBexEventParams.SCROLL_SHOT_INITIAL_CHANGE;
        params.put(sseParam.getName(), sseParam.getValue());
        EventReporter.reportEvent("A346|10010", params);
    }

    private void reportQuit() {
        Map<String, String> params = new HashMap<>();
        FensaBexEventParams sseParam = FensaBexEventParams.SCROLL_SHOT_QUIT;
        params.put(sseParam.getName(), sseParam.getValue());
        EventReporter.reportEvent("A346|10011", params);
    }

    private void reportSave() {
        Map<String, String> params = new HashMap<>();
        FensaBexEventParams sseParam = FensaBexEventParams.SCROLL_SHOT_SAVE;
        params.put(sseParam.getName(), sseParam.getValue());
        EventReporter.reportEvent("A346|10012", params);
    }

    /**
     * Static so that the static SavePictureTask can call it. The flag is global and is read by
     * stopScrollService, checkEventInvalid, onFeedback, onClick and doInBackground.
     */
    private static void setSavingState(boolean saving) {
        RenneBexState.saving = saving;
    }

    private void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run on the UI thread because it touches views; updateBottomTip guarantees this by
     * posting. The announcement is sent only when the resolved string differs from the text shown
     * before, so repeating a tip such as LOADING is not spoken again. focusView's description
     * still follows the tip on every call.
     */
    private void setTipText(int stringId) {
        if (tipText != null) {
            tipText.setVisibility(View.VISIBLE);
            CharSequence lastText = tipText.getText();
            tipText.setText(stringId);
            if (accessibilityEnabled) {
                CharSequence curText = context.getResources().getText(stringId);
                if (!TextUtils.equals(lastText, curText)) {
                    // TYPE_ANNOUNCEMENT events are spoken by the screen reader without moving
                    // focus, and the tip view is set as their source.
                    AccessibilityEvent scrollEvent = AccessibilityEvent.obtain(
                            AccessibilityEvent.TYPE_ANNOUNCEMENT);
                    scrollEvent.setPackageName(tipText.getContext().getPackageName());
                    scrollEvent.setClassName(tipText.getClass().getName());
                    scrollEvent.setSource(tipText);
                    scrollEvent.getText().add(tipText.getText());
                    tipText.getParent().requestSendAccessibilityEvent(tipText, scrollEvent);
                }
                focusView.setContentDescription(tipText.getText());
            }
        }
    }

    /**
     * Schedulers.single() runs work on one shared thread in submission order, so a stop queued
     * later by recycleInBackground cannot run before this start.
     */
    private void scheduleStartWatching() {
        Observable.just(1).subscribeOn(Schedulers.single())
                .subscribe(this::startWatchingEvents);
    }

    private void scheduleStopWatching() {
        Observable.just(1).subscribeOn(Schedulers.single())
                .subscribe(this::stopWatchingEvents);
    }

    /**
     * Clearing first stops a previous arrow animation before the new one starts. isDown selects
     * the down-up animation shown at the bottom, and false selects up-down at the top.
     */
    private void animateTipArrow(boolean isDown) {
        tipText.clearAnimation();
        int animRes = isDown ? R.anim.arrow_down_up : R.anim.arrow_up_down;
        Animation tipAnim = AnimationUtils.loadAnimation(context, animRes);
        tipText.startAnimation(tipAnim);
    }

    /**
     * Safe to call from worker threads because the switch runs in a runnable posted to rootLayout;
     * when rootLayout is null, the update is dropped. The AUTO_SCROLL case is checked again at run
     * time and ignored if auto scroll ended meanwhile. NONE and any other unhandled type leave the
     * tip unchanged.
     */
    private void updateBottomTip(RennebexTipType tipType) {
        if (tipType == null) {
            RennebexLog.logWarning(TAG, "updateBottomTip: RennebexTipType is null.");
            return;
        }
        Runnable runUpdate = new Runnable() {
            @Override
            public void run() {
                switch (tipType) {
                    case LOADING:
                        showProgressBar();
                        setTipText(R.string.longshot_status_loading);
                        break;
                    case SWIPE_UP:
                        hideProgressBar();
                        setTipText(R.string.longshot_status_swipe_up);
                        break;
                    case SWIPE_UP_AND_DOWN:
                        hideProgressBar();
                        setTipText(R.string.longshot_status_swipe_up_and_down);
                        break;
                    case REACH_BOTTOM:
                        hideProgressBar();
                        setTipText(R.string.longshot_status_reach_bottom);
                        break;
                    case REACH_MAX_LENGTH:
                        hideProgressBar();
                        setTipText(R.string.longshot_status_exceed_max);
                        break;
                    case SAVING:
                        showProgressBar();
                        setTipText(R.string.longshot_status_saving);
                        break;
                    case UNSUPPORTED:
                        hideProgressBar();
                        setTipText(R.string.longshot_status_not_supported);
                        break;
                    case NO_SCROLLABLE_VIEW:
                        hideProgressBar();
                        setTipText(R.string.longshot_status_no_scrollable);
                        break;
                    case STITCH_FAILED:
                        hideProgressBar();
                        setTipText(R.string.longshot_status_stitch_error);
                        break;
                    case AUTO_SCROLL:
                        if (bitmapView == null || !bitmapView.isViewAutoScroll()) {
                            break;
                        }
                        hideProgressBar();
                        setTipText(R.string.longshot_auto_scroll);
                        break;
                    default:
                        break;
                }
            }
        };

        if (rootLayout != null) {
            rootLayout.post(runUpdate);
        }
    }

    /**
     * Precedence: active auto scroll suppresses all tips, a stitch failure (outline enabled)
     * overrides the position, and then TOP maps to swipe-up while MIDDLE, BOTTOM and BOTTOM_AREA
     * map to swipe-up-and-down. UNKNOWN, which doContinue passes while a swipe is still moving,
     * leaves the tip as it is.
     */
    private void updateTipForPosition(SwipePosition position) {
        if (bitmapView != null && bitmapView.isViewAutoScroll()) {
            return;
        }

        if (scrollHelper != null && scrollHelper.isOutlineEnabled()) {
            updateBottomTip(RennebexTipType.STITCH_FAILED);
            return;
        }

        if (position == null) {
            RennebexLog.logWarning(TAG, "updateBottomTip: SwipePosition is null.");
            return;
        }
        switch (position) {
            case TOP:
                updateBottomTip(RennebexTipType.SWIPE_UP);
                break;
            case MIDDLE:
            case BOTTOM:
            case BOTTOM_AREA:
                updateBottomTip(RennebexTipType.SWIPE_UP_AND_DOWN);
                break;
            default:
                break;
        }
    }

    /**
     * Sizes the preview for four layouts: foldable aspect type 3, tablet, portrait phone and
     * landscape. It then adds the window invisible; the COVER_SET feedback reveals it. With a
     * 1080x2400 screen, 40 px margin, 200 px cover and offset 20, the portrait branch gives width
     * 1000 and height round(2400/1080*1000 + 220) = 2442.
     */
    private void adjustView() {
        if (bitmapView == null) {
            RennebexLog.logInfo(TAG, "adjustView: mBitmapView is null, return directly.");
            return;
        }
        RelativeLayout.LayoutParams viewParams =
                (RelativeLayout.LayoutParams) bitmapView.getLayoutParams();
        ViewGroup.LayoutParams tipParams = tipContainer.getLayoutParams();
        // Keeps the screen aspect ratio: width is the ScreenshotConstants.alphaHigh share of
        // screen width, and height scales that width by y/x and adds the cover and offset.
        if (FensaBexUtil.isFoldable() && FensaBexUtil.getScreenAspectType(context) == 3) {
            viewParams.width =
                    (int) (screenSize.x * ScreenshotConstants.alphaHigh);
            int coverHeight = context.getResources()
                    .getDimensionPixelSize(R.dimen.scroll_shot_cover_height);
            viewParams.height =
                    Math.round((float) screenSize.y / screenSize.x * viewParams.width + coverHeight + RenneBexState.dimenOffset);
        } else if (FensaBexUtil.isTablet()) {
            viewParams.width = getLandscapeWidth();
            viewParams.height = getPreviewHeight();
        } else if (!landscape) {
            viewParams.width = getDefaultWidth();
            int coverHeight = context.getResources()
                    .getDimensionPixelSize(R.dimen.scroll_shot_cover_height);
            int margin = context.getResources()
                    .getDimensionPixelSize(R.dimen.scroll_shot_margin);
            viewParams.height =
                    Math.round(screenSize.y / (float) screenSize.x * (screenSize.x - margin * 2) + coverHeight + RenneBexState.dimenOffset);
            RennebexLog.logInfo(TAG, "adjustView: bitmapView height = " + viewParams.height);
        } else {
            // Landscape phones set only the width and keep the height from the inflated layout.
            viewParams.width = getPortraitWidth();
        }

        // Portrait tablet on a non-zero multi-window display id. Width is reset to screen width
        // minus two margins, and both dimensions then shrink by half the navigation bar height,
        // with width scaled by the width/height ratio. Example: 1000x2000 with a 100 px bar gives
        // ratio 0.5, height 1950 and width 1000 - 25 = 975.
        if (DeviceConfig2.isTablet && MultiWindowManager.getInstance(context).getDisplayId2() != 0
                && !landscape) {
            int bitmapWidth = (int) (screenSize.x
                    - context.getResources().getDimension(R.dimen.scroll_shot_margin) * 2);
            viewParams.width = bitmapWidth;

            float rulerRatio = viewParams.width / (float) viewParams.height;

            viewParams.height =
                    (int) (viewParams.height - 0.5f * FensaBexUtil.getNavigationBarHeight(context));
            viewParams.width =
                    (int) (viewParams.width - 0.5f * FensaBexUtil.getNavigationBarHeight(context) * rulerRatio);

            // The tip container shrinks by the same fraction taken from the preview height. Side
            // padding grows by half of the width lost, so the preview stays centred.
            tipParams.height =
                    (int) ((1.0f - FensaBexUtil.getNavigationBarHeight(context) * 0.5f / viewParams.height) * context
                            .getResources().getDimension(R.dimen.scroll_shot_cover_height));
            tipContainer.setLayoutParams(tipParams);

            int margin = (int) (FensaBexUtil.getDimensionPixelSize2(context, R.dimen.scroll_shot_margin)
                    + rulerRatio * FensaBexUtil.getNavigationBarHeight(context) * 0.5f / 2.0f);
            rootLayout.setPadding(margin,
                    Math.max(topPadding, FensaBexUtil.getDimensionPixelSize2(context, R.dimen.tablet_captureview_small_padding)),
                    margin, 0);
        }
        bitmapView.setLayoutParams(viewParams);
        // layoutParams must already exist here, which is why enter() calls initWindowParams before
        // adjustView.
        if (windowManager != null && rootLayout != null) {
            rootLayout.setVisibility(View.INVISIBLE);
            windowManager.addView(rootLayout, layoutParams);
            viewRemoved = false;
        }
    }

    /**
     * True means discard. Events are honoured only when not null, while a scroll shot is in
     * progress and while no save is running.
     */
    private boolean checkEventInvalid(UnexpectedEventManager.UnexpectedEvent event) {
        if (event != null && RenneBexState.inProgress && !RenneBexState.saving) {
            return false;
        }
        RennebexLog.logInfo(TAG, "checkEventInvalid: Invalid event, Scroll shot is not "
                + "running or is in saving progress, so discard this event, event=" + event + ".");
        return true;
    }

    /**
     * useTimes starts at 1 and is stored as useTimes + 1 while below 5, so the fifth entry reads
     * 5. At that point the guide opens, unless landscape is set or the gesture preferences file
     * exists. The activity branch then stores 6, which stops later showings through that branch.
     */
    private void showUsageGuideIfNeeded() {
        if (DeviceConfig2.isLandscape) {
            return;
        }

        File gestureFile =
                context.getSharedPreferencesPath("FensaBexForFastShotByGesture");
        boolean isHasUseGestureFullShot = gestureFile != null && gestureFile.exists();
        int useTimes = FensaBexPrefs.getInt2(context, "key_times_use_scroll_shot", 1);
        FensaBexLog.logDebug(TAG, "useTimes：" + useTimes + "!"
                + "isHasUseGestureFullShot:" + !isHasUseGestureFullShot);
        if (useTimes < 5) {
            FensaBexPrefs.putInt2(context, "key_times_use_scroll_shot", useTimes + 1);
        }

        if (useTimes == 5 && !isHasUseGestureFullShot) {
            // A dialog is used when the launcher task bar is shown and the launcher is the
            // foreground package; otherwise the guide activity starts in a new task, because the
            // context is an application context.
            if (FensaBexUtil.isLauncherTaskBarShowForOthers(context) &&
                    FensaBexUtil.isLauncherPackage(context)) {
                new RenneBexGuideDialog(context).createDialog();
            } else {
                Intent intent = new Intent(context, ShotDialogGuideActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("guideType", 1);
                FensaBexUtil.startActivitySafely(context, intent, null);
                FensaBexPrefs.putInt2(context, "key_times_use_scroll_shot", useTimes + 1);
            }
        }
    }

    /**
     * Runs after the first page is shown, on the executor, and after each successful capture. It
     * syncs the scroll connection first. Unless auto scroll is active, it refreshes the tip only
     * when the swipe has stopped, and it then re-enables reach-bottom detection on the preview.
     */
    private void doContinue() {
        RennebexLog.logDebug(TAG, "doContinue");
        if (scrollHelper == null || bitmapView == null) {
            RennebexLog.logInfo(TAG, "doContinue: Null variables, return directly.");
            return;
        }
        syncScrollConnection();
        if (bitmapView != null && bitmapView.isViewAutoScroll()) {
            return;
        }

        SwipePosition position = bitmapView.getSwipePosition();
        SwipeState state = bitmapView.getSwipeState();

        RennebexLog.logInfo(TAG, "doContinue: Current swipe position is " + position
                + ", current swipe state is " + state + ".");

        updateTipForPosition(state == SwipeState.STOP ? position : SwipePosition.UNKNOWN);

        bitmapView.setReachBottomValid(true);
    }

    /**
     * Marks the end as reached. If the stitched height has not grown past the cover height, the
     * tip says bottom reached and pending UPDATE_SCROLL steps are dropped. Otherwise auto scroll,
     * or a null preview, stops the helper, and manual mode shows the tip for the current position.
     */
    private void handleReachBottom() {
        if (scrollHelper == null) {
            return;
        }
        scrollHelper.setReachedEnd(true);
        if (scrollHelper.getTotalHeight() <= scrollHelper.getCoverHeight()) {
            updateBottomTip(RennebexTipType.REACH_BOTTOM);
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
            }
        } else if (bitmapView == null || bitmapView.isViewAutoScroll()) {
            scrollHelper.stop();
        } else {
            updateTipForPosition(bitmapView.getSwipePosition());
        }
    }

    /**
     * Tablet preview height: the cover plus three quarters of the screen height plus the offset.
     * For example, a 2560 px screen with a 200 px cover and offset 20 gives 200 + 1920 + 20 =
     * 2140.
     */
    private int getPreviewHeight() {
        float coverHeight =
                context.getResources().getDimension(R.dimen.scroll_shot_cover_height);

        return (int) (coverHeight + 0.75f * screenSize.y + RenneBexState.dimenOffset);
    }

    /**
     * Width that keeps the screen aspect within the height left after the cover and offset.
     * Example: a 2400x1080 landscape screen, max 1000, cover 200 and offset 20 gives
     * round(2400/1080 * 780) = 1733.
     */
    private int getPortraitWidth() {
        int maxWidth =
                context.getResources().getDimensionPixelSize(R.dimen.scroll_shot_max_width);
        int coverHeight =
                context.getResources().getDimensionPixelSize(R.dimen.scroll_shot_cover_height);

        return Math.round((float) screenSize.x / screenSize.y
                * (maxWidth - coverHeight - RenneBexState.dimenOffset));
    }

    /**
     * Three quarters of the screen width, matching the 0.75 factor in getPreviewHeight.
     */
    private int getLandscapeWidth() {
        return (int) (0.75f * screenSize.x);
    }

    /**
     * Screen width minus a margin on each side; for example 1080 - 2*40 = 1000.
     */
    private int getDefaultWidth() {
        int margin = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.scroll_shot_margin);

        return screenSize.x - (margin + margin);
    }

    /**
     * Returns null when the preview is missing, and COVER_SET then skips the animation. The set
     * plays together for 150 ms: alpha 0 to 1, scale 1.25 to 1, and a top margin that shrinks to
     * 0. A copy of the current layout params keeps adjustView's size while the margin changes.
     */
    private AnimatorSet createEnterAnimator() {
        if (bitmapView == null) {
            RennebexLog.logInfo(TAG, "getEnterAnimatorSet: mBitmapView is null, so return null.");
            return null;
        }
        final RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(bitmapView.getLayoutParams());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        float animHeight = screenSize.y;
        int topMargin =
                context.getResources().getDimensionPixelSize(R.dimen.tablet_captureview_small_padding);
        float windowAnimScaleX = 1.25f;
        // Half the extra height from the 1.25 scale. On a 2400 px screen this is 2400*0.25*0.5 =
        // 300, and the margin starts at 300*0.8 - topMargin, so 216 with a 24 px padding.
        float animCenterX = animHeight * (windowAnimScaleX - 1f) * 0.5f;
        Interpolator alphaInterpolator = new LinearInterpolator();
        Interpolator scaleInterpolator =
                new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rootLayout, "Alpha", 0, 1);
        alphaAnimator.setDuration(150).setInterpolator(alphaInterpolator);

        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("ScaleX", windowAnimScaleX, 1f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("ScaleY", windowAnimScaleX, 1f);
        ObjectAnimator scaleAnimator =
                ObjectAnimator.ofPropertyValuesHolder(rootLayout, scaleXHolder, scaleYHolder);
        scaleAnimator.setDuration(150).setInterpolator(scaleInterpolator);

        ValueAnimator marginTopAnimator =
                ValueAnimator.ofInt((int) (animCenterX * 0.8f - topMargin), 0);
        marginTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // If the preview is gone mid-animation, the animator detaches its listeners and
                // cancels rather than touching a null view.
                if (bitmapView == null) {
                    valueAnimator.removeAllListeners();
                    valueAnimator.cancel();
                    return;
                }
                params.setMargins(0, (int) valueAnimator.getAnimatedValue(), 0, 0);
                bitmapView.setLayoutParams(params);
            }
        });
        marginTopAnimator.setDuration(150).setInterpolator(scaleInterpolator);
        AnimatorSet enterAnimatorSet = new AnimatorSet();
        enterAnimatorSet.playTogether(marginTopAnimator, scaleAnimator, alphaAnimator);
        return enterAnimatorSet;
    }

    /**
     * Every callback returns early when checkEventInvalid rejects the event. ACTIVITY_CHANGED
     * updates the window layout and shows a toast, and exits unless the flip screen is open. The
     * grouped system events always exit. SIDE_BAR and FLOATING_BALL fall back to the base
     * onTrigger. Other values get null.
     */
    private UnexpectedEventManager.EventCallback
    createUnexpectedEventHandler(UnexpectedEventManager.UnexpectedEvent event) {

        UnexpectedEventManager.EventCallback handler = null;
        switch (event) {
            case ACTIVITY_CHANGED:
                handler = new UnexpectedEventManager.EventCallback() {
                    @Override
                    void onTrigger() {
                        if (checkEventInvalid(event)) {
                            return;
                        }
                        updateWindowLayout();
                        FloatWindowUtils.showToast(context, FensaBexUtil.getStringRes(context, R.string.unexpected_event_recycled_tips));
                        if (!FlipScreenEvent.isFlipOpen(flipState)) {
                            exit();
                        }
                    }
                };
                break;
            case RECENT_APP:
            case HOME_KEY:
            case INCOMING_CALL:
            case SCREEN_OFF:
            case UP_SLIDE_GESTURE_START:
            case NIGHT_MODE_CHANGE:
            case ENTER_POWER_OFF_BROADCAST_ACTION:
            case EXIT_RENNEBEX:
                handler = new UnexpectedEventManager.EventCallback() {
                    @Override
                    void onTrigger() {
                        if (checkEventInvalid(event)) {
                            return;
                        }

                        exit();
                    }
                };
                break;
            case SIDE_BAR:
            case FLOATING_BALL:
                handler = new UnexpectedEventManager.EventCallback() {
                    @Override
                    void onTrigger() {
                        if (checkEventInvalid(event)) {
                            return;
                        }

                        super.onTrigger();
                    }
                };
                break;
            default:
                break;
        }

        return handler;
    }


    /**
     * Width used to measure the tip container in initViews before the window is laid out.
     */
    private int getBitmapWidth() {
        if (landscape) {
            return getPortraitWidth();
        } else {
            return getDefaultWidth();
        }
    }

    private void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Window sized to the whole screen as a translucent application overlay. FLAG_NOT_TOUCH_MODAL
     * lets touches outside the window reach windows behind it. The home-key-dispatched flag lets
     * onKey receive KEYCODE_HOME.
     */
    private void initWindowParams() {
        int type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        final int flags =
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        final int format = PixelFormat.TRANSLUCENT;
        layoutParams = new WindowManager.LayoutParams(screenSize.x, screenSize.y,
                0, 0, type, flags, format);
        layoutParams.windowAnimations = R.style.LongshotDisplayAnim;
        layoutParams.setTitle("RennebexDisplay");

        // On tablets ContextHelper.applyLayoutParams may change these params before the remaining
        // flags and gravity are set.
        if (DeviceConfig2.isTablet) {
            ContextHelper.applyLayoutParams(context, layoutParams);
        }

        WindowFlagUtils.addHomeKeyDispatchedFlag(layoutParams);

        if (FensaBexUtil.isWideColorGamutSupported()) {
            layoutParams.setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
        }
        // Removal and updateWindowLayout replace this value with -1 before the final layout
        // update.
        layoutParams.screenOrientation = 14;

        // With a landscape display rotated 270 degrees the window anchors to the top end instead
        // of the top start.
        if (landscape && MultiWindowManager.getInstance(context).getDisplay().getRotation() == Surface.ROTATION_270) {
            layoutParams.gravity = Gravity.END | Gravity.TOP;
        } else {
            layoutParams.gravity = Gravity.START | Gravity.TOP;
        }
    }

    /**
     * Runs only if initConfig has already set accessibilityEnabled. It speaks the title and the
     * loading status, hides the root from accessibility and, after layout, moves focus to
     * focusView.
     */
    private void announceAccessibility() {
        if (accessibilityEnabled) {
            focusView.announceForAccessibility(context.getString(
                            R.string.shared_screenshot_title) + ","
                            + context.getString(R.string.longshot_status_loading));
            rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            rootLayout.post(this::updateAccessibilityFocus);
        }
    }

    /**
     * Inflates without a parent because the root becomes a window of its own. It wires the preview
     * to scrollHelper and this listener, and fixes the bottom tip height before layout. Measuring
     * the tip container with an exact width and height spec 0 (unspecified) gives its natural
     * height, and the larger of that and the cover height is used.
     */
    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (HoverRelativeLayout) layoutInflater.inflate(R.layout.scroll_shot_main_layout, null);
        bitmapView = rootLayout.findViewById(R.id.rennebex_bitmap_view);
        bitmapView.setBitmapSource(scrollHelper);
        bitmapView.setSwipePositionListener(this);
        tipContainer = rootLayout.findViewById(R.id.tip_container);
        focusView = tipContainer.findViewById(R.id.focus_view);
        progressBar =
                tipContainer.findViewById(R.id.rennebex_progress_bar);
        tipText = tipContainer.findViewById(R.id.tip_text);

        int bitmapWidth = getBitmapWidth();
        final int widthSpec =
                View.MeasureSpec.makeMeasureSpec(bitmapWidth, View.MeasureSpec.EXACTLY);
        final int heightSpec = 0;
        tipContainer.measure(widthSpec, heightSpec);
        int coverHeight =
                context.getResources().getDimensionPixelSize(R.dimen.scroll_shot_cover_height);
        bitmapView.setBottomTipHeight(Math.max(coverHeight, tipContainer.getMeasuredHeight()));
        cancelButton = rootLayout.findViewById(R.id.button_cancel);
        saveButton = rootLayout.findViewById(R.id.button_save);
        int offsetMax = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.rennebex_button_margin);
        // Foldable aspect type 3 gets a fixed 42 dp outer margin on each button here, and a
        // maximum width further down.
        if (FensaBexUtil.isFoldable() && FensaBexUtil.getScreenAspectType(context) == 3) {
            ViewGroup.MarginLayoutParams cancelBtnLp = (ViewGroup.MarginLayoutParams) cancelButton.getLayoutParams();
            ViewGroup.MarginLayoutParams saveBtnLp = (ViewGroup.MarginLayoutParams) saveButton.getLayoutParams();
            cancelBtnLp.leftMargin = FensaBexUtil.dpToPx(context, 42.0f);
            saveBtnLp.rightMargin = FensaBexUtil.dpToPx(context, 42.0f);
        }
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        if (NightModeManager.getInstance().isNightModeUsed(context)) {
            bitmapView.setBackgroundColor(context.getColor(R.color.scroll_shot_cover_bg_night));
        }
        NightModeManager.getInstance().clearViewNightMode(progressBar);

        if (FensaBexUtil.isFoldable() && FensaBexUtil.getScreenAspectType(context) == 3) {
            saveButton.setMaxWidth(FensaBexUtil.getDimensionPixelSize2(context, R.dimen.scroll_shot_button_max_width));
            cancelButton.setMaxWidth(FensaBexUtil.getDimensionPixelSize2(context, R.dimen.scroll_shot_button_max_width));
        }

        boolean taskBarShow = FensaBexUtil.isLauncherTaskBarShown(context);
        int padding = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.scroll_shot_button_padding);

        saveButton.getButtonTextView().setMaxLines(2);
        cancelButton.getButtonTextView().setMaxLines(2);
        if (FontUtils.isLargeFont(context)) {
            saveButton.setPadding(padding, 0, padding, 0);
            cancelButton.setPadding(padding, 0, padding, 0);
        }
        if (taskBarShow && landscape) {
            int topPadding = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.scroll_shot_launch_padding);

            rootLayout.setPadding(0, topPadding, 0, 0);
        }

        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }, 300);

        // Runs once, after the first layout, then unregisters itself. It makes both buttons the
        // larger of their measured sizes and pulls them up so their bottom sits above the bottom
        // bar.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int measuredHeightSB = saveButton.getMeasuredHeight();
                int measuredWidthSB = saveButton.getMeasuredWidth();
                int measuredHeightCB = cancelButton.getMeasuredHeight();
                int measuredWidthCB = cancelButton.getMeasuredWidth();
                ViewGroup.MarginLayoutParams cancelBtnLp = (ViewGroup.MarginLayoutParams) cancelButton.getLayoutParams();
                ViewGroup.MarginLayoutParams saveBtnLp = (ViewGroup.MarginLayoutParams) saveButton.getLayoutParams();
                if (measuredWidthSB != measuredWidthCB) {
                    if (measuredWidthSB > measuredWidthCB) {
                        cancelBtnLp.width = measuredWidthSB;
                    } else {
                        saveBtnLp.width = measuredWidthCB;
                    }
                }

                if (measuredHeightSB != measuredHeightCB) {
                    if (measuredHeightSB > measuredHeightCB) {
                        cancelBtnLp.height = measuredHeightSB;
                    } else {
                        saveBtnLp.height = measuredHeightCB;
                    }
                }

                //adjust button to be in bottom bar
                int configOrientation = context.getResources().getConfiguration().orientation;
                // The bottom bar counts as zero on phone-type screens in landscape. Otherwise it
                // is the task bar height when the task bar is shown, and the navigation bar height
                // when it is not.
                int bottomBarHeight = FensaBexUtil.isPhoneOrFlipOrOuterScreen(context) && (configOrientation == Configuration.ORIENTATION_LANDSCAPE) ? 0 : (taskBarShow ? FensaBexUtil.getBottomBarHeight(context) : FensaBexUtil.getNavigationBarHeight(context));
                // Positive diff means the save button overlaps the bar. Example: button bottom
                // 2350, screen 2400, bar 100 gives diff 50, so a 60 px top margin becomes 10;
                // results are clamped to 0..offsetMax.
                int diff = (int) (saveButton.getY() + saveButton.getMeasuredHeight() - (FensaBexUtil.getRealScreenSize(context).y - bottomBarHeight));
                cancelBtnLp.topMargin = Math.min(Math.max(cancelBtnLp.topMargin - diff, 0), offsetMax);
                saveBtnLp.topMargin = Math.min(Math.max(saveBtnLp.topMargin - diff, 0), offsetMax);

                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        if (FensaBexUtil.isTablet()) {
            HoverEffect hoverEffect = rootLayout.getHoverEffect();
            if (hoverEffect != null) {
                FensaBexUtil.addHoverTarget(hoverEffect, saveButton,
                        0, 0, 12);
                FensaBexUtil.addHoverTarget(hoverEffect, cancelButton,
                        0, 0, 12);
            }
        }
    }

    /**
     * Posted to the UI handler when the first capture returns null. It reports the restricted
     * package, shows a toast and closes the display.
     */
    private void showAppRestrictedToast() {
        ShotReportUtils.buildReport(2, 1)
                .setEventId("10034_29")
                .setSubEventId("10034_29_2")
                .addParam(0, RenneBexState.topPackage)
                .addParam(1, "App restrict, cannot take screen shot.")
                .send();
        RennebexLog.logInfo(TAG, "enter: App restrict, cannot take screen shot.");
        Toast.makeText(context, context.getString(R.string.scroll_shot_toast), Toast.LENGTH_SHORT)
                .show();
        exit();
    }

    /**
     * Runs on the executor. It excludes the overlay windows from capture and grabs the first page.
     * If smart PPI is on for the top package, the page and main bitmap are rescaled to 1080 px
     * width: 1440x3200 becomes 1080 x (3200*1080/1440) = 2400, multiplied before dividing to keep
     * integer precision.
     */
    private void startFirstScroll() {
        imageEngine.excludeWindows(FloatWindowUtils.getExcludedWindowNames(RenneBexState.landscape));
        Bitmap firstPage =
                imageEngine.getRawScreenshot(RenneBexState.context,
                        RenneBexState.screenSize, RenneBexState.topPackage);

        ArrayList<String> list = SmartPpiManager.getInstance().getSmartPpiPackages();
        SmartPPiUtil.init(context, RenneBexState.topPackage, list);
        if (SmartPPiUtil.isEnabled()) {
            scrollHelper.recreateMainBitmap(1080);
            if (firstPage != null) {
                firstPage = Bitmap.createScaledBitmap(firstPage, 1080,
                        RenneBexState.screenSize.y * 1080 / RenneBexState.screenSize.x, true);
            }
        }
        // A null page means capture was refused. Event watching starts only for a real page,
        // before the page enters the pipeline, so unexpected events can end the session from then
        // on.
        if (firstPage == null) {
            if (uiHandler != null) {
                uiHandler.post(this::showAppRestrictedToast);
            }
        } else {
            scheduleStartWatching();
            // Failures in the first capture pass are logged and sent as an error report instead of
            // propagating onto the executor thread.
            try {
                onCaptureResult(firstPage, navBarHeight);
            } catch (Exception e) {
                RennebexLog.logWarning(TAG, "startFirstScroll: " + e);
                ShotReportUtils.buildReport(3, 1)
                        .setEventId("10034_2")
                        .setSubEventId("10034_2_4")
                        .addParam(0, "epm_needlog")
                        .addParam(1, VLog.getStackTraceString(e))
                        .send();
            }
        }
    }

    /**
     * Removes the progress bar and tip text from accessibility so focusView, whose description
     * mirrors the tip, becomes the single spoken element.
     */
    private void updateAccessibilityFocus() {
        progressBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        tipText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        focusView.setFocusable(true);
        focusView.setFocusableInTouchMode(true);
        focusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    /**
     * Callback from scrollHelper. Sending a message moves the work onto the handler's looper, so
     * the helper may call this from any thread.
     */
    private void onPreviewScrolled() {
        if (uiHandler != null) {
            RennebexLog.logDebug(TAG, "onPreviewScrolled");
            uiHandler.sendEmptyMessage(UPDATE_SCROLL);
        }
    }

    /**
     * Called with the result of buildDumpInfo. It creates the session object that SavePictureTask
     * hands to saveImage and publishes the top package and activity to RenneBexState for capture
     * and reporting.
     */
    private void initGlobalVars(ForegroundDumpInfo info) {
        foregroundInfo = info;
        scrollSession = new ScreenShotInfo(SCROLL_SHOT_TYPE, false,
                new ScreenshotSaveListener(), foregroundInfo);

        RenneBexState.topPackage = foregroundInfo.getTopPackageName();
        RenneBexState.topActivity = foregroundInfo.getTopActivityName();

        RennebexLog.logInfo(TAG, "initGlobalVars: topAppPackageName = "
                + RenneBexState.topPackage + "; topActivityName = "
                + RenneBexState.topActivity);
    }

    /**
     * Replaces the window's orientation value with -1 while attached. onPostExecute calls this
     * before exit(), and the ACTIVITY_CHANGED handler calls it too.
     */
    public void updateWindowLayout() {
        if (rootLayout.isAttachedToWindow()) {
            layoutParams.screenOrientation = -1;
            windowManager.updateViewLayout(rootLayout, layoutParams);
        }
    }


    /**
     * Called by the scroll pipeline off the UI thread. Feedback is dropped when null, when no
     * scroll shot is running or during a save. Each case updates the helper's end flags, redraws
     * the preview when it is not auto-scrolling, and refreshes the tip through updateBottomTip,
     * which posts to the UI thread.
     */
    @Override
    public void onFeedback(final ScrollFeedback type) {
        RennebexLog.logInfo(TAG, "onImageProcessed: Scroll feed back type is " + type +
                ".mBitmapView.isViewAutoScroll(): " + bitmapView.isViewAutoScroll());

        if (type == null || !RenneBexState.inProgress || RenneBexState.saving) {
            RennebexLog.logWarning(TAG, "onImageProcessed: Scroll shot is not " +
                    "running or is in saving progress or ScrollFeedback is null, return directly!");
            return;
        }
        switch (type) {
            case SUCCESS:
                SwipePosition position = SwipePosition.UNKNOWN;
                if (bitmapView != null) {
                    position = bitmapView.getSwipePosition();
                    if (!bitmapView.isViewAutoScroll()) {
                        bitmapView.postInvalidate();
                    }
                }
                // A capture that grew the image past the cover height stops the helper and
                // refreshes the tip; doContinue then follows for every success.
                if (scrollHelper != null &&
                        scrollHelper.getTotalHeight() > scrollHelper.getCoverHeight()) {
                    scrollHelper.stop();
                    updateTipForPosition(position);
                }
                doContinue();
                break;
            case APP_REACH_BOTTOM:
                handleReachBottom();
                break;
            // The length limit marks the helper finished and ends the session, and the BOTTOM
            // swipe handler then shows the max-length tip.
            case REACH_MAX_LENGTH:
                if (scrollHelper != null) {
                    scrollHelper.setFinished(true);
                }
                finishRennebex();
                if (bitmapView != null) {
                    if (!bitmapView.isViewAutoScroll()) {
                        bitmapView.postInvalidate();
                    }
                    updateTipForPosition(bitmapView.getSwipePosition());
                }
                break;
            // COVER_SET means the first page is in place. The window becomes visible and the enter
            // animation runs, and when it ends the root takes focus and key events, the background
            // colours are applied outside night mode, and auto scroll is enabled unless a stop was
            // requested.
            case COVER_SET:
                if (rootLayout != null) {
                    // Through the UI handler: this runs on a worker thread, and a View.post made
                    // while the window's first traversal attaches rootLayout can be lost.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            rootLayout.setVisibility(View.VISIBLE);
                            AnimatorSet enterAnimatorSet = createEnterAnimator();
                            if (enterAnimatorSet == null) {
                                return;
                            }
                            enterAnimatorSet.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    lastEnterTime = SystemClock.elapsedRealtime();
                                    super.onAnimationEnd(animation);
                                    if (rootLayout != null) {
                                        rootLayout.setFocusableInTouchMode(true);
                                        rootLayout.requestFocus();
                                        rootLayout.setOnKeyListener(RennebexDisplay.this);

                                        if (bitmapView != null) {
                                            if (!NightModeManager.getInstance()
                                                    .isNightModeUsed(context)) {
                                                bitmapView.setBackgroundColor(
                                                        context.getColor(R.color.scroll_shot_bg));
                                                tipContainer.setBackgroundColor(
                                                        context.getColor(R.color.scroll_shot_tip_bg));
                                            }
                                            if (!bitmapView.isRequestStopAutoScroll()) {
                                                bitmapView.setViewAutoScroll(true);
                                            }
                                        }

                                    }
                                }
                            });
                            enterAnimatorSet.start();
                        }
                    });
                }
                // The worker waits 150 ms, the same length as the enter animation, before
                // doContinue, and skips it entirely once debugMode was set by an
                // unsupported-interface or no-scroll result.
                final ExecutorService executor = ThreadPoolManager.getInstance().getExecutor();
                if (executor != null && !executor.isShutdown()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(150);
                            if (debugMode) {
                                RennebexLog.logDebug(TAG, "mUnSupportRenneBex: true");
                                return;
                            }
                            doContinue();
                        }
                    });
                }
                break;
            // On timeout the session ends and is treated as reaching the bottom.
            case TIME_OUT:
                finishRennebex();
                handleReachBottom();
                break;
            // Sets the inherited debugMode flag, which blocks the delayed doContinue and all later
            // swipe tips, and drops pending auto-scroll steps before showing the unsupported tip.
            case UNSUPPORTED_INTERFACE:
                debugMode = true;
                if (bitmapView != null) {
                    bitmapView.postInvalidate();
                }
                if (uiHandler != null) {
                    uiHandler.removeCallbacksAndMessages(null);
                }
                updateBottomTip(RennebexTipType.UNSUPPORTED);
                break;
            // Syncing only happens when the right side is not enabled; the right-side case below
            // mirrors this for the left.
            case APP_LEFT_REACH_BOTTOM:
                if (!scrollHelper.isRightNaviEnabled()) {
                    syncScrollConnection();
                }
                break;
            case APP_RIGHT_REACH_BOTTOM:
                if (!scrollHelper.isLeftNaviEnabled()) {
                    syncScrollConnection();
                }
                break;
            case APP_LEFT_REACH_PRE_BOTTOM:
                setScrollEnabled(true, true);
                break;
            case APP_RIGHT_REACH_PRE_BOTTOM:
                setScrollEnabled(true, false);
                break;
            // Disables scrolling on both sides and shows loading only for a manual preview; an
            // auto-scrolling preview keeps its own tip.
            case APP_REACH_PRE_BOTTOM:
                setScrollEnabled(false, false);
                if (bitmapView != null && !bitmapView.isViewAutoScroll()) {
                    bitmapView.postInvalidate();
                    updateBottomTip(RennebexTipType.LOADING);
                }
                break;
            // Invalid root view and failure share one path. The outline flag marks a stitch
            // failure that later tips prefer, the end is marked reached, and the failure tip is
            // shown at once only if the image never grew past the cover.
            case APP_ROOT_VIEW_INVALID:
            case FAILED:
                if (scrollHelper != null) {
                    scrollHelper.setOutlineEnabled(true);
                    scrollHelper.setReachedEnd(true);
                    if (scrollHelper.getTotalHeight() <= scrollHelper.getCoverHeight()) {
                        updateBottomTip(RennebexTipType.STITCH_FAILED);
                    }
                }
                finishRennebex();
                break;
            // Same handling as an unsupported interface, but with the no-scrollable-view tip.
            case NO_SCROLLABLE_VIEW:
            case TOO_BIG_DYNAMIC_AREA:
                debugMode = true;
                if (bitmapView != null) {
                    bitmapView.postInvalidate();
                }
                if (uiHandler != null) {
                    uiHandler.removeCallbacksAndMessages(null);
                }
                updateBottomTip(RennebexTipType.NO_SCROLLABLE_VIEW);
                break;
            default:
                break;
        }
    }

    /**
     * Called by BitmapView as the user scrolls the preview. Ignored during auto scroll and once
     * debugMode is set, so the terminal tips from onFeedback stay visible.
     */
    @Override
    public void onSwipePositionChanged(SwipePosition position) {
        if (bitmapView != null && bitmapView.isViewAutoScroll()) {
            return;
        }
        if (debugMode) {
            return;
        }

        RennebexLog.logDebug(TAG, "position: " + position);
        if (position == null) {
            RennebexLog.logWarning(TAG, "onSwipePositionChanged: SwipePosition is null.");
            return;
        }
        switch (position) {
            case MIDDLE:
                updateBottomTip(RennebexTipType.SWIPE_UP_AND_DOWN);
                break;
            case TOP:
                updateBottomTip(RennebexTipType.SWIPE_UP);
                animateTipArrow(false);
                break;
            // At the bottom the tip follows this precedence: stitch failure, then bottom reached,
            // then max length, each with the down-up arrow, and otherwise loading.
            case BOTTOM:
                if (scrollHelper != null) {
                    RennebexLog.logDebug(TAG, "isReachedMax：" + scrollHelper.isFinished() + ", isReachedBottom:" + scrollHelper.isReachedEnd());
                    if (scrollHelper.isOutlineEnabled()) {
                        updateBottomTip(RennebexTipType.STITCH_FAILED);
                        animateTipArrow(true);
                        break;
                    }
                    if (scrollHelper.isReachedEnd()) {
                        updateBottomTip(RennebexTipType.REACH_BOTTOM);
                        animateTipArrow(true);
                    } else if (scrollHelper.isFinished()) {
                        updateBottomTip(RennebexTipType.REACH_MAX_LENGTH);
                        animateTipArrow(true);
                    } else {
                        updateBottomTip(RennebexTipType.LOADING);
                    }
                }
                break;
            case BOTTOM_AREA:
            case UNKNOWN:
                break;
            default:
                // NONE has no case in updateBottomTip, so these positions leave the tip unchanged.
                updateBottomTip(RennebexTipType.NONE);
                break;
        }
    }

    /**
     * Must be called on a thread with a Looper because the handler binds to Looper.myLooper(). The
     * order matters: params and views must exist before adjustView adds the window, and the
     * executor is refreshed before the first capture is queued. Registration is checked first so
     * EventBus is not registered twice.
     */
    @Override
    public void enter() {
        RennebexLog.logInfo(TAG, "------------ RennebexDisplay enter! --------------");
        super.enter();
        ColorModeManager.initColorMode(context);
        uiHandler = new RennebexHandler(Looper.myLooper(), this);
        initWindowParams();
        initViews();
        adjustView();
        announceAccessibility();
        exiting = false;
        saveRequested = false;
        ThreadPoolManager.getInstance().refreshExecutor();
        ThreadPoolManager.getInstance().getExecutor().execute(this::startFirstScroll);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * May run several times, from the cancel button, keys, events and the end of a save.
     * viewRemoved and the recycled latch keep removal and stopService to once, and pending handler
     * messages are cleared on every call.
     */
    @Override
    public void exit() {
        RennebexLog.logInfo(TAG, "-------------- RennebexDisplay exit! -------------");
        super.exit();
        exiting = true;
        if (!viewRemoved) {
            removeViewAndClearListeners();
        }

        stopScrollService();
        FensaBexEventParams.LONGSHOT_ORIENTATION.setValue((RenneBexState.landscape ?
                BaseParamValue.ScreenOrientation.LANDSCAPE : BaseParamValue.ScreenOrientation.PORTRAIT).getValue());
        FensaBexEventParams.SCREENSHOT_AT_APP.setValue(RenneBexState.topPackage);
        FensaBexEventReporter.getInstance(RenneBexState.context).reportRenneBex();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread. Start logs the loading time and shows the auto-scroll tip, and
     * rewrites the window flags with FLAG_KEEP_SCREEN_ON added. Stop restores the flag set from
     * initWindowParams, forces a swipe notification so a position tip replaces the auto-scroll
     * tip, and drops queued scroll steps.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAutoScrollEvent(AutoScrollEvent autoScrollEvent) {
        RennebexLog.logInfo(TAG, "handleAutoScrollEvent: " + autoScrollEvent.toString());
        switch (autoScrollEvent.getEvent()) {
            case AUTO_SCROLL_START: {
                long loadingCost = SystemClock.elapsedRealtime() - lastEnterTime;
                String costMsg = loadingCost + "ms, " + scrollHelper.getTotalHeight();
                RennebexLog.logInfo(TAG, "Loading time cost: " + costMsg);
                updateBottomTip(RennebexTipType.AUTO_SCROLL);
                if (bitmapView != null) {
                    bitmapView.setAutoScrollEventSuppressed(true);
                }
                if (layoutParams != null) {
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                }
                if (windowManager != null && rootLayout != null) {
                    windowManager.updateViewLayout(rootLayout, layoutParams);
                }
                break;
            }
            case AUTO_SCROLL_STOP:
                if (bitmapView != null) {
                    bitmapView.setForceNotifySwipe(true);
                    bitmapView.checkSwipeState();
                }
                if (layoutParams != null) {
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                }
                if (windowManager != null && rootLayout != null) {
                    windowManager.updateViewLayout(rootLayout, layoutParams);
                }
                if (uiHandler != null) {
                    uiHandler.removeCallbacksAndMessages(null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The preview is recycled on the caller's thread; finishing the session and freeing the base
     * resources are queued on the executor.
     */
    @Override
    public void recycle() {
        RennebexLog.logInfo(TAG, "recycle: Start to recycle bitmap view and bitmap source.");
        if (bitmapView != null) {
            bitmapView.recycle();
        }
        ExecutorService executor = ThreadPoolManager.getInstance().getExecutor();
        if (executor != null && !executor.isShutdown()) {
            executor.execute(this::recycleInBackground);
        }
    }

    // -------- Interface-implements of View.OnClickListener -------- //


    @Override
    public void onClick(View v) {
        // Save runs only once per session: it is ignored while a save is running, after exit, or
        // after an earlier tap. It shows saving, locks the preview, ends capture and may show the
        // usage guide. The debug dump, if enabled, and the stitching task both run off the UI
        // thread.
        switch (v.getId()) {
            //按下保存按钮
            case R.id.button_save:
                RennebexLog.logInfo(TAG, "onClick: save button is clicked."  + RenneBexState.saving);
                if (!RenneBexState.saving && !exiting && !saveRequested) {
                    saveRequested = true;
                    int i = DraveRioSdk.getInstance().setProcessPriority(3000, 3);
                    FensaBexLog.logDebug(TAG, "DraveRioSDKManager stop rennebex setProcessPriority resultcode = " + i);
                    updateBottomTip(RennebexTipType.SAVING);
                    if (bitmapView != null) {
                        bitmapView.setTouchable(false);
                    }
                    finishRennebex();

                    showUsageGuideIfNeeded();
                    if (scrollHelper != null) {
                        final boolean isDebug = SystemPropertiesHelper.getBoolean("persist.sys.vivo_fensabex.capture", false);
                        FensaBexLog.logDebug(TAG, "isDebug:" + isDebug);
                        if (isDebug) {
                            ThreadPoolManager.getInstance().getExecutor().execute(this::saveDebugBitmap);
                        }
                    }
                    AsyncTask<Void, Void, Uri> savePictureTask =
                            new SavePictureTask(scrollHelper, this);
                    savePictureTask.execute();

                    reportSave();
                }
                break;
            //按下取消按钮
            case R.id.button_cancel:
                RennebexLog.logInfo(TAG, "onClick: cancel button is clicked.");
                exit();
                reportQuit();
                break;
            default:
                break;
        }
    }

    /**
     * Stitches and saves the capture off the UI thread, then closes the display and shows a
     * thumbnail on the UI thread. It holds a strong reference to the display until it finishes.
     */
    private static class SavePictureTask extends AsyncTask<Void, Void, Uri> {

        BitmapSource bitmapSource;
        private RennebexDisplay display;
        int saveStart;
        int canvasWidth;
        int saveRows;
        Bitmap stitched;
        Bitmap preview;

        SavePictureTask(BitmapSource source, RennebexDisplay display) {
            this.bitmapSource = source;
            this.display = display;
            saveStart = 0;
            canvasWidth = 0;
            saveRows = 0;
        }

        /**
         * Returns null without work if the source is missing or recycled, or another save holds
         * the saving flag; onPostExecute always clears the flag.
         */
        @Override
        protected Uri doInBackground(Void... voids) {
            RennebexLog.logInfo(TAG, "SavePictureTask: Start saving picture...");
            if (bitmapSource == null || display == null || bitmapSource.isRecycled() ||
                    RenneBexState.saving) {
                RennebexLog.logError(TAG, "SavePictureTask.doInBackground: Invalid " +
                        "BitmapSource or is in saving progress, skip stitching bitmap.");
                return null;
            }
            setSavingState(true);
            stitched = bitmapSource.stitchBitmap(0.0f, bitmapSource.getTotalHeight());
            Bitmap photo = stitched;
            if (SmartPPiUtil.isEnabled()) {
                photo = SmartPPiUtil.scaleBitmap(stitched, RenneBexState.screenSize.x);
            }
            this.saveStart = bitmapSource.getSaveStart();
            this.canvasWidth = bitmapSource.getCanvasWidth();
            this.saveRows = bitmapSource.getSaveRows();
            // Sets the global landscape flag unless the save starts at row 0 and spans at most 1.2
            // screens. With a 2400 px screen, 2800 rows give false and 2900 rows give true.
            DeviceConfig2.isLandscape = true;
            if (this.saveStart == 0 && saveRows <= RenneBexState.screenSize.y * 1.2f) {
                DeviceConfig2.isLandscape = false;
            }
            if (photo == null || photo.isRecycled()) {
                RennebexLog.logError(TAG, "SavePictureTask.doInBackground: "
                        + "Failed to stitch bitmaps.");
                return null;
            }

            // The preview is the saved window scaled to one screen height. 7200 rows on a 2400 px
            // screen gives scale 1/3. Rows are clipped to the photo: start 100 with 7200 rows on a
            // 7000 px photo uses 6900.
            float scaleF = RenneBexState.screenSize.y / (float) saveRows;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleF, scaleF);
            if (canvasWidth > 0 && saveRows > 0 && canvasWidth <= photo.getWidth()) {
                int saveRowsIn = saveStart + saveRows > photo.getHeight() ?
                        photo.getHeight() - saveStart : saveRows;
                preview = Bitmap.createBitmap(photo, 0,
                        saveStart, canvasWidth, saveRowsIn, matrix, false);
            }

            // Bitmap.createBitmap can return the source bitmap itself, so a copy keeps the preview
            // separate from the saved photo.
            if (photo == preview) {
                preview = photo.copy(photo.getConfig(), false);
            }
            return FensaBexUtil.saveImage(photo, saveStart,
                    saveRows, display.context, display.scrollSession);
        }

        /**
         * Runs on the UI thread. The display closes whether or not saving worked, and the
         * thumbnail window is shown only for a saved Uri with a usable preview when no redirect is
         * pending; the redirect flag is reset afterwards.
         */
        @Override
        protected void onPostExecute(Uri result) {
            RennebexLog.logInfo(TAG, "SavePictureTask: Picture is saved, exit scroll " +
                    "shot display and show thumbnail floating window.");
            super.onPostExecute(result);
            // Saving is cleared before exit() because stopScrollService only stops the service
            // while RenneBexState.saving is false. Swapping these two lines would leave the
            // service running after a save.
            setSavingState(false);
            if (display != null) {
                display.updateWindowLayout();
                display.exit();
            }

            if (result == null || preview == null || preview.isRecycled()) {
                RennebexLog.logError(TAG, "SavePictureTask.onPostExecute: Preview bitmap is "
                        + "invalid or failed to stitch bitmap, cancel saving.");
                return;
            }
            if (!FensaBexUtil.isRedirectRenneBex) {
                Map<String, String> map = new HashMap<>(2);
                FensaBexEventParams sseParam = FensaBexEventParams.WINDOW_SHOW;
                map.put(sseParam.getName(), sseParam.getValue());
                map.put(FensaBexEventParams.RECORD_TYPE.getName(), "3");
                EventReporter.reportEvent("A346|10022", map);
                ForegroundDumpInfo foregroundInfo =
                        display != null ? display.foregroundInfo : null;
                boolean startInXSpace = foregroundInfo != null
                        && foregroundInfo.isStartInXSpace();

                PreviewManager.getInstance().showPreview(RenneBexState.context,
                        SCROLL_SHOT_TYPE, preview, new UriHolder(result),
                        foregroundInfo, startInXSpace);
            }
            FensaBexUtil.isRedirectRenneBex = false;
        }
    }

    /**
     * Keeps the latest flip state. A save request from the flip screen goes through the save
     * button, so the same duplicate-save guards apply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlipScreenChanged(FlipScreenEvent event) {
        if (event != null) {
            flipState = event.getFlipState();
            if (event.isSaveRequested()) {
                if (saveButton != null) {
                    saveButton.performClick();
                }
            }
        }
    }

    /**
     * Installed only after the enter animation ends. It acts on key release only, and home and
     * back both close the display; home also reinitialises the float-window helpers.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_HOME) {
                RennebexLog.logInfo(TAG, "onKey: Home key is clicked, exit scroll shot display.");
                exit();
                FloatWindowUtils.initUtils(RenneBexState.context);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                RennebexLog.logInfo(TAG, "onKey: Back key is clicked, exit scroll shot display.");
                exit();
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards a framework error as report 10034_29, with the framework event id as the sub-event
     * id.
     */
    @Override
    public void onReport(String eventId, String subEventId, String message) {
        FensaBexLog.logDebug(TAG, "onReport: " + eventId + " " + subEventId + " " + message);
        ShotReportUtils.buildReport(2, 1)
                .setEventId("10034_29")
                .setSubEventId(eventId)
                .addParam(0, subEventId)
                .addParam(1, "framework report error msg")
                .send();
    }


    /**
     * A weak reference keeps queued messages from holding the display alive. Each UPDATE_SCROLL
     * while auto-scrolling drops duplicates, runs one step and queues the next. The loop ends when
     * auto scroll is off, the preview is missing, or messages are cleared by AUTO_SCROLL_STOP, a
     * reach-bottom, an unsupported result or exit.
     */
    private static class RennebexHandler extends Handler {
        private final WeakReference displayRef;

        RennebexHandler(Looper looper, RennebexDisplay rennebexDisplay) {
            super(looper);
            displayRef = new WeakReference(rennebexDisplay);
        }

        @Override
        public void handleMessage(Message msg) {
            RennebexDisplay display = (RennebexDisplay) displayRef.get();
            if (display == null) {
                return;
            }
            switch (msg.what) {
                case UPDATE_SCROLL:
                    if (display.bitmapView == null) {
                        removeCallbacksAndMessages(null);
                        break;
                    }
                    if (display.bitmapView.isViewAutoScroll()) {
                        AutoScrollParam autoScrollParam = display.getScrollParam();
                        removeMessages(UPDATE_SCROLL);
                        display.bitmapView.startAutoScroll(autoScrollParam);
                        Message nextMessage = obtainMessage(UPDATE_SCROLL);
                        sendMessage(nextMessage);
                    } else {
                        removeMessages(UPDATE_SCROLL);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
