/*
 * Drives the edit screen opened on a plain white 300 by 400 screenshot, where any non-white pixel
 * is an edit. Each test opens the screen through EditScreen.open with the "normal" type, acts on
 * it with simulated touches and taps on the bottom buttons, then checks the result in up to three
 * places: createOutputBitmap, the files written beside the screenshot, and the MediaStore inserts
 * recorded by the content resolver shadow. Preferences are reset before each test and all screens
 * closed after, so session counts and settings do not carry over between tests.
 */
package com.vivo.smartshot.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.torviria.widget.button.VButton;
import com.vivo.smartshot.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import testing.Finger;

/**
 * The edit screen opened on a screenshot the way the thumbnail opens it: pen, undo, crop and save,
 * read back from the output image and the saved file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ScreenShotEditActivityTest {
    private static final int WIDTH = 300;
    private static final int HEIGHT = 400;

    private final Application app = RuntimeEnvironment.getApplication();
    private File screenshot;

    @Before
    public void setUp() throws Exception {
        // the gesture tip counts edit sessions in the app's preferences
        prefs.PrefsReset.reset();
        // Tiles decode on the calling thread, so the image is there once the looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap white = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // The file lands in the folder the save tests list before and after saving, so new files
        // can be found by comparison.
        screenshot = EditScreen.screenshotFile("Screenshot_20240101_120000.png", white);
    }

    @After
    public void tearDown() {
        // Closes every screen the test opened, including the several opened by the gesture tip
        // test.
        EditScreen.closeAll();
        ShadowPausedAsyncTask.reset();
    }

    private ScreenShotEditActivity open() {
        return EditScreen.open(screenshot, "normal");
    }

    private static BaseEditView editView(ScreenShotEditActivity activity) {
        return EditScreen.editView(activity);
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        EditScreen.drag(view, x0, y0, x1, y1);
    }

    private static void penStroke(BaseEditView view) {
        // Every pen stroke runs along the image's middle row, y = 200, so pixel (150, 200) is the
        // one the stroke tests read.
        EditScreen.strokeAtRow(view, HEIGHT / 2f);
    }

    private static boolean isWhite(int pixel) {
        // Over 240 in all three channels counts as white, so pixels that are nearly white still
        // count as untouched.
        return Color.red(pixel) > 240 && Color.green(pixel) > 240 && Color.blue(pixel) > 240;
    }

    @Test
    public void opensTheScreenshotInTheImageEditView() {
        ScreenShotEditActivity activity = open();
        BaseEditView view = editView(activity);
        // The normal type must give the image edit view, sized from the 300-pixel-wide source,
        // with undo disabled while there are no edits.
        assertTrue(view instanceof ImageEditView);
        assertNotNull("the image is shown", view.getImage());
        assertEquals(WIDTH, view.getSourceWidth());
        assertFalse(activity.findViewById(R.id.undo).isEnabled());
        assertEquals("Undo", ((VButton) activity.findViewById(R.id.undo)).getButtonTextView().getText().toString());
        assertEquals("Redo", ((VButton) activity.findViewById(R.id.redo)).getButtonTextView().getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.doodle_edit).getVisibility());
    }

    @Test
    public void withoutTypeOrImageTheScreenFinishes() {
        // A missing type or a missing image each make the screen finish during setup instead of
        // showing an editor.
        ScreenShotEditActivity noType = Robolectric.buildActivity(ScreenShotEditActivity.class,
                EditScreen.editIntent(Uri.fromFile(screenshot), null)).setup().get();
        assertTrue(noType.isFinishing());
        ScreenShotEditActivity noData = Robolectric.buildActivity(ScreenShotEditActivity.class,
                EditScreen.editIntent(null, "normal")).setup().get();
        assertTrue(noData.isFinishing());
    }

    @Test
    public void aPenStrokeIsDrawnIntoTheOutputAndUndoTakesItBack() {
        ScreenShotEditActivity activity = open();
        BaseEditView view = editView(activity);
        penStroke(view);

        // One stroke is enough to record an edit and enable undo; the output keeps the source's
        // 300-pixel width rather than the view's size.
        assertTrue(view.hasEdits());
        assertTrue("undo becomes possible", activity.findViewById(R.id.undo).isEnabled());
        Bitmap output = view.createOutputBitmap();
        assertEquals(WIDTH, output.getWidth());
        assertFalse("the stroke is in the output", isWhite(output.getPixel(WIDTH / 2, HEIGHT / 2)));
        assertTrue("away from the stroke the image is untouched", isWhite(output.getPixel(WIDTH / 2, 20)));

        // Undo clears the edit and enables redo, and redo then brings the stroke back into the
        // output.
        Finger.tap(activity.findViewById(R.id.undo));
        ShadowLooper.idleMainLooper();
        assertFalse(view.hasEdits());
        assertTrue(isWhite(view.createOutputBitmap().getPixel(WIDTH / 2, HEIGHT / 2)));
        assertTrue("redo becomes possible", activity.findViewById(R.id.redo).isEnabled());

        Finger.tap(activity.findViewById(R.id.redo));
        ShadowLooper.idleMainLooper();
        assertFalse(isWhite(view.createOutputBitmap().getPixel(WIDTH / 2, HEIGHT / 2)));
    }

    @Test
    public void draggingTheCropCornerCropsTheOutputAndUndoRestoresIt() {
        ScreenShotEditActivity activity = open();
        BaseEditView view = editView(activity);
        RectF shown = new RectF(view.getShowScreenShot());
        // scale converts image pixels to view pixels; with the image shown 600 pixels wide it is
        // 2, so the drag moves the handle by 100 by 200 view pixels.
        float scale = shown.width() / WIDTH;
        // the top-left handle is moved 50 image pixels right and 100 down
        drag(view, shown.left, shown.top, shown.left + 50 * scale, shown.top + 100 * scale);
        // One second of looper time lets the crop settle before the output is read.
        EditScreen.idleFor(1, TimeUnit.SECONDS);

        Bitmap cropped = view.createOutputBitmap();
        // A delta of 2 allows for rounding between view and image pixels: 300 - 50 gives about 250
        // wide and 400 - 100 about 300 tall.
        assertEquals(WIDTH - 50, cropped.getWidth(), 2);
        assertEquals(HEIGHT - 100, cropped.getHeight(), 2);

        Finger.tap(activity.findViewById(R.id.undo));
        EditScreen.idleFor(1, TimeUnit.SECONDS);
        Bitmap restored = view.createOutputBitmap();
        // Undo of the crop restores the exact source size.
        assertEquals(WIDTH, restored.getWidth());
        assertEquals(HEIGHT, restored.getHeight());
    }

    @Test
    public void saveWritesTheEditedImageIntoTheScreenshotFolderAndFinishes() throws Exception {
        ScreenShotEditActivity activity = open();
        BaseEditView view = editView(activity);
        penStroke(view);
        File dir = screenshot.getParentFile();
        // File count before saving; after the save exactly one new file must appear.
        int before = dir.list().length;

        // save ignores a second click within half a second (ClickFilter), so time moves on first
        EditScreen.idleFor(1, TimeUnit.SECONDS);
        Finger.tap(activity.findViewById(R.id.img_save));
        // the save runs on the single pool; a task queued behind it ends after it
        EditScreen.settle();

        // The new file is any screenshot-named file other than the source.
        File[] files = dir.listFiles((d, name) -> name.startsWith("Screenshot_") && !name.equals(screenshot.getName()));
        assertEquals(before, dir.list().length - 1);
        assertNotNull(files);
        assertEquals(1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(WIDTH, saved.getWidth());
        assertEquals(HEIGHT, saved.getHeight());
        assertFalse("the stroke is saved", isWhite(saved.getPixel(WIDTH / 2, HEIGHT / 2)));
        assertTrue("the original stays (cover setting off)", screenshot.exists());

        // The save also registers the file with MediaStore: the first recorded insert goes to the
        // external images table and names the new file as a PNG.
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(files[0].getName(), insert.getContentValues().getAsString("_display_name"));
        assertEquals("image/png", insert.getContentValues().getAsString("mime_type"));
        assertTrue(activity.isFinishing());
        // the first save shows the guide to the "cover original" setting
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertNotNull(guide);
        // guideType is read with a default of 0, so a missing extra fails this check; it must
        // carry 5.
        assertEquals(5, guide.getIntExtra("guideType", 0));
    }

    @Test
    public void saveWithoutEditsWritesNothingAndFinishes() throws Exception {
        ScreenShotEditActivity activity = open();
        File dir = screenshot.getParentFile();
        int before = dir.list().length;

        // save ignores a second click within half a second (ClickFilter), so time moves on first
        EditScreen.idleFor(1, TimeUnit.SECONDS);
        Finger.tap(activity.findViewById(R.id.img_save));
        EditScreen.settle();

        // Without edits no file is written and nothing is inserted, yet the screen still finishes.
        assertEquals(before, dir.list().length);
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twoFingersZoomTheImageAndTheGestureTipShowsInTheFirstFiveSessions() {
        // Five sessions are opened in a row; in each the tip is visible on opening, and a pinch
        // around the image centre must widen the shown image by more than 20 percent before the
        // screen is closed.
        for (int session = 0; session < 5; session++) {
            ScreenShotEditActivity activity = open();
            BaseEditView view = editView(activity);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.gestureintroduction).getVisibility());
            RectF shown = new RectF(view.getShowScreenShot());
            EditScreen.pinch(view, shown.centerX(), shown.centerY(), 30, 100);
            EditScreen.settle();
            assertTrue("spreading two fingers zooms in", view.getShowScreenShot().width() > shown.width() * 1.2f);
            EditScreen.closeAll();
        }
        // The sixth session follows five counted in preferences, and the tip stays hidden.
        ScreenShotEditActivity again = open();
        assertEquals("after five sessions with a zoom the tip is not shown again",
                View.GONE, again.findViewById(R.id.gestureintroduction).getVisibility());
    }

    @Test
    public void theEraserBringsBackTheImageUnderAStroke() {
        ScreenShotEditActivity activity = open();
        BaseEditView view = editView(activity);
        penStroke(view);
        assertFalse(isWhite(view.createOutputBitmap().getPixel(WIDTH / 2, HEIGHT / 2)));

        // The eraser brushes along the same row as the pen stroke, so the stroke's middle pixel
        // must be white again; undoing the erase, not the stroke, must then show the stroke.
        Finger.tap(activity.findViewById(R.id.tab_eraser));
        EditScreen.settle();
        penStroke(view);
        Bitmap erased = view.createOutputBitmap();
        assertTrue("the stroke is erased", isWhite(erased.getPixel(WIDTH / 2, HEIGHT / 2)));

        Finger.tap(activity.findViewById(R.id.undo));
        ShadowLooper.idleMainLooper();
        assertFalse("undo of the erase shows the stroke again", isWhite(view.createOutputBitmap().getPixel(WIDTH / 2, HEIGHT / 2)));
    }
}
