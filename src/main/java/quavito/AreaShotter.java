package quavito;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.WindowManager;

import app.callback.ContextCallback;

import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo;
import com.vivo.smartshot.manager.ScreenShotManager;
import com.vivo.smartshot.quavito.view.QuaviToHomeView;
import com.vivo.smartshot.ui.FensaBexApp;

import log.FensaBexLog;

/**
 * Starts an area shot: captures the screen and opens the area-shot home screen over it in an
 * overlay window, which removes itself when the user leaves. The mode (request type) says how the
 * shot was entered, as QuaviToHomeView's entry types: 1 from the floating menu, 2 from a swipe
 * that already gives the rectangle, 3 without one.
 */
public class AreaShotter implements ContextCallback {
    private static final String TAG = "AreaShotter";
    private int mode = 1;
    private Rect rect;
    private ForegroundDumpInfo dumpInfo;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRequestType(int requestType) {
        this.mode = requestType;
    }

    /** The rectangle to start from, in screen pixels; null lets the user draw one. */
    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setDumpInfo(ForegroundDumpInfo dumpInfo) {
        this.dumpInfo = dumpInfo;
    }

    /** From the floating menu: the menu closes before the screen is captured. */
    @Override
    public void onDone(Context ctx) {
        FensaBexApp.getInstance().stopFloatMainWindow();
        start(ctx);
    }

    public void launch(Context context) {
        start(context);
    }

    public void start(Context context) {
        Bitmap screen = ScreenShotManager.getInstance(context).cropNavigationBar();
        if (screen == null) {
            FensaBexLog.warn(TAG, "start: the screen could not be captured.");
            return;
        }
        final WindowManager windowManager = context.getSystemService(WindowManager.class);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        RectF startRect = rect == null ? null : new RectF(rect);
        final QuaviToHomeView[] homeView = new QuaviToHomeView[1];
        homeView[0] = new QuaviToHomeView(context, screen, rotation, new QuaviToHomeView.ShotCallback() {
            @Override
            public void onExit() {
                FensaBexLog.info(TAG, "onExit: area shot closed.");
            }

            @Override
            public void onEdit() {
                if (homeView[0].isAttachedToWindow()) {
                    windowManager.removeView(homeView[0]);
                }
            }
        }, dumpInfo, startRect, mode);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.setTitle("QuaviToHomeView");
        windowManager.addView(homeView[0], params);
        FensaBexLog.info(TAG, "start: mode " + mode + ", rect " + rect);
    }
}
