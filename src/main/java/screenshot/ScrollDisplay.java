/*
 * Base class for a scroll screenshot session. startRennebex proceeds only for system apps; it
 * measures the screen, fills the static fields of RenneBexState, and builds a BitmapSource and a
 * RennebexRequester wired to the ScreenshotController. enter then registers this object as the
 * requester's feedback and report callback. onCaptureResult hands the first screenshot to the
 * bitmap source, binds the scroll connection and starts the requester. exit releases the requester
 * and clears the running flag, and recycle frees the bitmap source and must run off the main
 * thread.
 */
package screenshot;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import app.display.VivoMultiWindowManager;
import app.scroll.BitmapSource;
import app.rennebex.RennebexRequester;
import app.rennebex.StitchCallback;

import com.vivo.smartshotsdk.model.ScreenShotType;
import com.vivo.smartshotsdk.rennebex.global.ScrollPurpose;
import com.vivo.smartshotsdk.rennebex.model.AutoScrollParam;
import com.vivo.smartshotsdk.rennebex.model.FFPMReportCallback;

import log.FensaBexLog;

import com.vivo.smartshot.R;

import fensabex.screenshot.ScreenshotController;

import rennebex.RenneBexState;

public abstract class ScrollDisplay implements StitchCallback, FFPMReportCallback {
    private static final String TAG = "BaseDisplay";

    /**
     * Used by onCaptureResult to run exit on the main thread.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected BitmapSource scrollHelper;
    protected ScreenshotController imageEngine = new ScreenshotController();
    protected Point screenSize;
    protected boolean landscape;
    protected Context context;
    protected int scrollMode = 0;
    private RennebexRequester scrollRequester;
    /**
     * Result of the last bindScrollConnection call; it gates finishRennebex and is passed on when
     * the requester starts.
     */
    private boolean scrollBound;
    public boolean debugMode = false;

    public ScrollDisplay() {
    }

    /**
     * Threads without a looper pass the check; only a thread whose looper is the main looper makes
     * it log and throw.
     */
    private void ensureBackgroundThread() throws Exception {
        Looper looper = Looper.myLooper();
        if (looper != null && looper == Looper.getMainLooper()) {
            FensaBexLog.error(TAG, "The method should not run in main thread.");
            throw new Exception("should run in a thread!");
        }
    }

    /**
     * Writes session values into static RenneBexState fields shared with other code, resetting
     * reachedEnd and scrollPurpose so a new session does not inherit the previous session's
     * values. context must already be set, since nothing in this class assigns it.
     */
    private void initGlobalVars() {
        setRunningFlag(true);
        RenneBexState.densityDpi = context.getResources().getConfiguration().densityDpi;
        RenneBexState.screenSize = screenSize;
        RenneBexState.landscape = landscape;
        RenneBexState.context = context;
        RenneBexState.appContext = context.getApplicationContext();
        RenneBexState.topBarHeight = context.getResources().getDimension(R.dimen.scroll_shot_top_bar_height);
        RenneBexState.reachedEnd = false;
        RenneBexState.scrollPurpose = ScrollPurpose.NONE;
        FensaBexLog.info(TAG,
                "initGlobalVars: " + landscape + ", " + screenSize);
    }

    private void setRunningFlag(boolean enabled) {
        RenneBexState.inProgress = enabled;
    }

    /**
     * Callbacks are registered only when startRennebex has already created a requester.
     * Otherwise this only logs.
     */
    public void enter() {
        FensaBexLog.debug(TAG, "enter.");

        if (scrollRequester != null) {
            scrollRequester.setFeedbackCallback(this);
            scrollRequester.setReportCallback(this);
        }
    }

    public void exit() {

        FensaBexLog.debug(TAG, "exit.");
        if (scrollRequester != null) {
            scrollRequester.release();
            scrollRequester.setScrollState(null);
            scrollRequester.clearReportCallback();
        }

        // The running flag is only cleared when it is set, and clearing it logs that a scroll shot
        // was still in progress.
        if (RenneBexState.inProgress) {
            FensaBexLog.info(TAG, "exit: Scroll shot is running.");
            setRunningFlag(false);
        }
    }

    public void finishRennebex() {

        FensaBexLog.debug(TAG, "finishRennebex: " + scrollRequester);

        if (scrollRequester != null && scrollBound) {
            scrollRequester.finishScroll();
        }
    }

    public AutoScrollParam getScrollParam() {
        if (scrollRequester == null) {
            // Without a requester, a new default AutoScrollParam is returned rather than null.
            return new AutoScrollParam();
        }
        return scrollRequester.getAutoScrollParam();
    }

    /**
     * Sets up the global scroll shot state and the scroll shot requester; only runs for system apps.
     */
    protected void startRennebex() {
        if (!isSystemApp()) {

            FensaBexLog.warn(TAG, Application.getProcessName() + " is not system uid, return.");
            return;
        }

        Point p = VivoMultiWindowManager.getInstance(context).getRealSize3();
        screenSize = p;
        // Landscape when width exceeds height: 2400x1080 gives true, while 1080x2400 and a square
        // size give false.
        landscape = p.x > p.y;
        initGlobalVars();

        scrollHelper = new BitmapSource(screenSize);
        scrollHelper.setRoundOffsets(landscape);
        imageEngine.setShotType(ScreenShotType.SHOT_TYPE_SCROLL_SCREENSHOT);
        scrollRequester = new RennebexRequester();
        scrollRequester.setScrollState(scrollHelper);
        scrollRequester.setScreenshotController(imageEngine);
    }

    /**
     * Reads this package's ApplicationInfo and tests the system flag bit; an unknown package name
     * yields false, and other exceptions propagate.
     */
    protected boolean isSystemApp() {
        boolean enabled = false;
        ApplicationInfo appInfo;
        try {
            String pkgName = context.getPackageName();
            PackageManager pkgManager = context.getPackageManager();
            appInfo = pkgManager.getApplicationInfo(pkgName, PackageManager.ApplicationInfoFlags.of(128L));
            // flag 1 is ApplicationInfo.FLAG_SYSTEM
            enabled = (appInfo.flags & 1) == 1;
        } catch (PackageManager.NameNotFoundException e) {
            FensaBexLog.warn(TAG, "error found while checking system uid " + e);
            return false;
        }
        return enabled;
    }

    public void recycle() throws Exception {
        // Throws before touching any state when called on the main thread.
        ensureBackgroundThread();
        FensaBexLog.debug(TAG, "recycle.");

        if (scrollHelper != null) {
            scrollHelper.recycle();
            scrollHelper = null;
        }
        // The requester is only dereferenced here; its release happens in exit.
        scrollRequester = null;
    }

    public void onCaptureResult(Bitmap screenshot, int waterMarkHeight) {
        if (scrollHelper != null) {
            scrollHelper.setCover(screenshot, waterMarkHeight);
        }
        // Without a requester there is nothing to bind, so exit is posted to the main thread and
        // the method returns after setting the cover.
        if (scrollRequester == null) {
            FensaBexLog.warn(TAG, "mRennebexRequester is null.");
            mainHandler.post(this::exit);
            return;
        }
        scrollBound = scrollRequester.bindScrollConnection();

        if (!scrollBound) {
            FensaBexLog.warn(TAG, "enter: Failed to bind scroll connection!");
        }

        // The requester is started even after a failed bind, with scrollBound passed as false.
        syncScrollConnection();
    }

    public void setScrollEnabled(boolean enabled, boolean isShowLoadingView) {
        if (scrollRequester != null) {
            scrollRequester.startLoadView(enabled, isShowLoadingView);
        }
    }

    public void syncScrollConnection() {
        if (scrollRequester != null) {
            scrollRequester.startRennebex(scrollBound);
        }
    }
}
