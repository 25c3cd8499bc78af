package quavito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;

import com.vivo.smartshot.R;
import com.vivo.smartshot.manager.VivoStorageManager;
import com.vivo.smartshot.quavito.view.QuaviToHomeView;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import shadows.FakeMediaProvider;
import shadows.FakeScreen;
import shadows.ShadowScreenCaptureListener;
import shadows.ShadowScreenshotHardwareBuffer;
import testing.Finger;

/**
 * An area shot as the swipe command starts it: AreaShotter captures the screen and opens the
 * area-shot screen over it; with a rectangle given, Save writes exactly that region.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowScreenCaptureListener.class, ShadowScreenshotHardwareBuffer.class})
public class AreaShotterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Bitmap screen;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The bus and the preview are process singletons: on a device one area shot ends before the next,
        // here earlier tests leave their views' observers and windows behind.
        ReflectionHelpers.<java.util.Map<?, ?>>getField(bus.LiveDataBus.getInstance(), "channels").clear();
        ReflectionHelpers.setField(com.vivo.smartshot.utils.PreviewManager.getInstance(), "thumbnail", null);
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // Robolectric's storage reports no free space; a device has room for the shot.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        // The app keeps the storage path it first saw in a static field: on a device it never
        // changes, here each test has its own folder.
        ReflectionHelpers.setStaticField(VivoStorageManager.class, "externalStoragePath",
                Environment.getExternalStorageDirectory().getAbsolutePath());
        WindowManager wm = app.getSystemService(WindowManager.class);
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                screen.setPixel(x, y, Color.rgb(x & 0xFF, y & 0xFF, (x / 2 + y / 3) & 0xFF));
            }
        }
        FakeScreen.show(screen);
    }

    @After
    public void tearDown() {
        FakeScreen.show(null);
        RxJavaPlugins.reset();
        ShadowStatFs.reset();
    }

    @Test
    public void startOpensTheAreaShotScreenOverTheCapture() {
        new AreaShotter().start(app);
        ShadowLooper.idleMainLooper();

        assertNotNull(homeView());
    }

    @Test
    public void rectangleGivenBySwipeIsSavedExactly() throws Exception {
        AreaShotter shotter = new AreaShotter();
        shotter.setMode(2);
        shotter.setRect(new Rect(20, 40, 120, 190));
        shotter.start(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        QuaviToHomeView home = homeView();
        assertNotNull(home);
        Finger.tap(home.findViewById(R.id.redo_view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Bitmap saved = lastSavedImage();
        // The rectangle goes through the view's scale and back, so an edge may move by a pixel.
        assertTrue(saved.getWidth() + " wide", Math.abs(saved.getWidth() - 100) <= 1);
        assertTrue(saved.getHeight() + " high", Math.abs(saved.getHeight() - 150) <= 1);
        assertSimilar(screen.getPixel(70, 115), saved.getPixel(50, 75));
        assertSimilar(screen.getPixel(25, 45), saved.getPixel(5, 5));
    }

    /** The saved file may be lossy: each channel within a few levels. */
    private static void assertSimilar(int expected, int actual) {
        int d = Math.max(Math.abs(Color.red(expected) - Color.red(actual)),
                Math.max(Math.abs(Color.green(expected) - Color.green(actual)),
                        Math.abs(Color.blue(expected) - Color.blue(actual))));
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), d <= 8);
    }

    private QuaviToHomeView homeView() {
        ShadowWindowManagerImpl shadow = Shadow.extract(app.getSystemService(WindowManager.class));
        List<View> views = shadow.getViews();
        for (View view : views) {
            if (view instanceof QuaviToHomeView) {
                return (QuaviToHomeView) view;
            }
        }
        return null;
    }

    private Bitmap lastSavedImage() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, null, null, null)) {
            assertNotNull(cursor);
            assertTrue("an image was saved", cursor.moveToLast());
            long id = cursor.getLong(0);
            try (InputStream in = resolver.openInputStream(
                    android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id))) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }
}
