// Host stand-in (tests only) for the vendor scroll-screenshot service of the window manager
// (vivo.app.vivoscreenshot.IVivoScreenshotManager), which Robolectric lacks. It shows a tall page
// through a screen-high window on FakeScreen. Each scroll command moves the page up by one step,
// shows the new window of the page and reports the scroll to the bound client, from a binder-like
// thread, as the Bundle the system sends (distance, scrolled view, whether the end was reached).
package shadows;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.vivo.smartshotsdk.rennebex.utils.CommandUtil;

import vivo.app.vivoscreenshot.IVivoScreenshotClient;
import vivo.app.vivoscreenshot.IVivoScreenshotManager;

public final class FakeScrollService implements IVivoScreenshotManager {
    private final Bitmap page;
    private final int screenHeight;
    private final int step;
    private volatile int top;
    private volatile IVivoScreenshotClient client;
    private volatile int scrolls;
    private volatile boolean finished;

    private FakeScrollService(Bitmap page, int screenHeight, int step) {
        this.page = page;
        this.screenHeight = screenHeight;
        this.step = step;
    }

    /** Puts the page on the screen at its top and the service in place of the vendor one. */
    public static FakeScrollService install(Bitmap page, int screenHeight, int step) {
        FakeScrollService service = new FakeScrollService(page, screenHeight, step);
        CommandUtil.manager = service;
        FakeScreen.show(service.frame(0));
        return service;
    }

    public static void uninstall() {
        CommandUtil.manager = null;
    }

    /** How many scrolls were reported. */
    public int scrollCount() {
        return scrolls;
    }

    /** Whether the client ended the session (command 4). */
    public boolean isFinished() {
        return finished;
    }

    private Bitmap frame(int pageTop) {
        return Bitmap.createBitmap(page, 0, pageTop, page.getWidth(), screenHeight).copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    public boolean bindConnection(IVivoScreenshotClient client, int displayId) {
        this.client = client;
        return true;
    }

    @Override
    public boolean longScreenShot(int command, boolean sync) {
        if (command == 4) {
            finished = true;
        }
        if (command != 2 && command != 10 && command != 18) {
            return true;
        }
        int last = page.getHeight() - screenHeight;
        int next = Math.min(top + step, last);
        int distance = next - top;
        top = next;
        FakeScreen.show(frame(top));
        final Bundle bundle = new Bundle();
        bundle.putInt("deltaDis", distance);
        bundle.putInt("moveDis", distance);
        bundle.putInt("ViewLeft", 0);
        bundle.putInt("ViewTop", 0);
        bundle.putInt("ViewRight", page.getWidth());
        bundle.putInt("ViewBottom", screenHeight);
        bundle.putBoolean("isEnd", next == last);
        scrolls++;
        final IVivoScreenshotClient target = client;
        if (target != null) {
            new Thread(() -> target.notifyInfo(bundle), "binder:scroll").start();
        }
        return true;
    }

    @Override
    public void setForceMoveDis(int distance, float duration) {
    }

    @Override
    public void setKeepTouchStartY(boolean enable) {
    }

    @Override
    public void setForceStartPos(int x, int y) {
    }

    @Override
    public void setStopDrawEnable(boolean enable) {
    }

    @Override
    public void setWaitTimeForCallBack(long time) {
    }

    @Override
    public void setXOffsetEnable(boolean enable) {
    }
}
