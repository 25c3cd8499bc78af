package com.vivo.smartshot.edit;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.smartshot.R;
import com.vivo.smartshot.utils.ClickFilter;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.ThreadPoolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import testing.Finger;

/**
 * The host's part for the edit-screen tests: a screenshot file in the screenshot folder, the intent
 * the thumbnail opens the editor with, touches on the edit view, and waiting for the app's pools.
 */
final class EditScreen {
    private EditScreen() {
    }

    /**
     * The screenshot folder, as on a phone that has taken screenshots before. The app keeps its
     * storage path for the process, so files left there by an earlier test are cleared.
     */
    static File screenshotFolder() {
        File dir = new File(FensaBexUtil.getScreenshotRootPath(false));
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File[] left = dir.listFiles();
        for (File file : left == null ? new File[0] : left) {
            assertTrue(file.delete());
        }
        return dir;
    }

    /** Writes bitmap as a PNG screenshot into the screenshot folder. */
    static File screenshotFile(String name, Bitmap bitmap) throws IOException {
        File file = new File(screenshotFolder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The intent ThumbnailUtil.buildEditIntent makes. */
    static Intent editIntent(Uri uri, String type) {
        Application app = RuntimeEnvironment.getApplication();
        forgetLastClick();
        Intent intent = new Intent(app, ScreenShotEditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        if (type != null) {
            intent.putExtra("screenShotType", type);
        }
        intent.putExtra("screenInXSpace", false);
        return intent;
    }

    /**
     * Each test starts its clock afresh while the app's classes live on, so the click filter's
     * last click, timed on an earlier test's clock, is cleared as a new process would have it.
     */
    private static void forgetLastClick() {
        try {
            Field last = ClickFilter.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static final List<ActivityController<ScreenShotEditActivity>> opened = new ArrayList<>();

    static ScreenShotEditActivity open(File screenshot, String type) {
        ActivityController<ScreenShotEditActivity> controller = Robolectric.buildActivity(
                ScreenShotEditActivity.class, editIntent(Uri.fromFile(screenshot), type)).setup();
        opened.add(controller);
        settle();
        return controller.get();
    }

    /** Closes the screens a test opened, as the user leaving them does. */
    static void closeAll() {
        for (ActivityController<ScreenShotEditActivity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
        ShadowLooper.idleMainLooper();
    }

    static BaseEditView editView(ScreenShotEditActivity activity) {
        FrameLayout container = activity.findViewById(R.id.fl_edit);
        return (BaseEditView) container.getChildAt(0);
    }

    /** Lets the main looper's clock run on, running what falls due. */
    static void idleFor(long amount, TimeUnit unit) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(amount, unit);
    }

    /** Waits for the app's single and fixed pools, then runs what they posted to the UI thread. */
    static void settle() {
        try {
            for (int i = 0; i < 3; i++) {
                ThreadPoolUtils.getSingleThreadPool().submit(() -> { }).get(10, TimeUnit.SECONDS);
                ThreadPoolUtils.getFixedThreadPool().submit(() -> { }).get(10, TimeUnit.SECONDS);
                ShadowLooper.idleMainLooper();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A one-finger drag in view coordinates, in small steps. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10f, y0 + (y1 - y0) * i / 10f);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
        ShadowLooper.idleMainLooper();
    }

    /** Two fingers spread horizontally around (cx, cy) from fromHalf to toHalf apart (half distances). */
    static void pinch(View view, float cx, float cy, float fromHalf, float toHalf) {
        twoFingers(view, cx, cy, cy, fromHalf, toHalf);
    }

    /** Two fingers either side of cx, fromHalf to toHalf from it, their middle moved from y0 to y1. */
    static void twoFingers(View view, float cx, float y0, float y1, float fromHalf, float toHalf) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, cx - fromHalf, y0);
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        MotionEvent event = Finger.twoFingers(down, pointerDown, cx - fromHalf, y0, cx + fromHalf, y0);
        view.dispatchTouchEvent(event);
        float half = fromHalf;
        float y = y0;
        for (int i = 1; i <= 10; i++) {
            half = fromHalf + (toHalf - fromHalf) * i / 10f;
            y = y0 + (y1 - y0) * i / 10f;
            event = Finger.twoFingers(down, MotionEvent.ACTION_MOVE, cx - half, y, cx + half, y);
            view.dispatchTouchEvent(event);
        }
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(Finger.twoFingers(down, pointerUp, cx - half, y, cx + half, y));
        touch(view, MotionEvent.ACTION_UP, cx - half, y);
        ShadowLooper.idleMainLooper();
    }

    /** A horizontal drag across the image at image row y, from 20% to 80% of its width. */
    static void strokeAtRow(BaseEditView view, float imageY) {
        RectF shown = view.getShowScreenShot();
        float scale = shown.width() / view.getSourceWidth();
        float y = shown.top + imageY * scale;
        drag(view, shown.left + shown.width() * 0.2f, y, shown.left + shown.width() * 0.8f, y);
    }
}
