/*
 * Checks the shape tab on a white 300 by 400 image: setUp switches to the tab and picks the
 * rectangle, and the main test draws, moves, copies and deletes one rectangle, reading the output
 * after each step. Image points are mapped into view coordinates with the view's show matrix
 * before each touch, while the selected shape's frame is used as view coordinates directly. A
 * second test checks that SvgPathParser keeps an open path's last point inside its bounds.
 */
package com.vivo.smartshot.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.overlay.ShapeOverlay;
import com.vivo.smartshot.R;
import com.vivo.smartshot.edit.view.BottomTabShapeView;
import com.vivo.smartshot.editor.Shape;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import testing.Finger;

/**
 * The shape tab: a drag draws a shape; a tap selects it, a drag moves it, its handles copy and
 * delete it, and undo takes each step back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ShapeEditTest {
    private static final int WIDTH = 300;
    private static final int HEIGHT = 400;

    private ScreenShotEditActivity activity;
    private BaseEditView view;

    @Before
    public void setUp() throws Exception {
        prefs.PrefsReset.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap white = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        File file = EditScreen.screenshotFile("Screenshot_20240101_190000.png", white);
        activity = EditScreen.open(file, "normal");
        view = EditScreen.editView(activity);
        Finger.tap(activity.findViewById(R.id.tab_shape));
        EditScreen.settle();
        chooseShape(Shape.Rectangle);
    }

    @After
    public void tearDown() {
        EditScreen.closeAll();
        ShadowPausedAsyncTask.reset();
    }

    private void chooseShape(Shape shape) {
        // The item's list position is its index in BottomTabShapeView.shapes; scrolling and idling
        // make its view holder exist before it is tapped.
        RecyclerView list = activity.findViewById(R.id.shape_edit).findViewById(R.id.rv_tool_items);
        for (int i = 0; i < BottomTabShapeView.shapes.length; i++) {
            if (BottomTabShapeView.shapes[i] == shape) {
                list.scrollToPosition(i);
                ShadowLooper.idleMainLooper();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                assertNotNull(holder);
                Finger.tap(holder.itemView.findViewById(R.id.ivEditBottom));
                EditScreen.settle();
                return;
            }
        }
        throw new AssertionError(shape + " is not offered");
    }

    /** Image point (x, y) in view coordinates. */
    private float[] onView(float x, float y) {
        float[] p = {x, y};
        // getShowMatrix maps image pixels to view pixels, so image point (130, 170) becomes the
        // spot where that pixel appears in the view.
        Matrix shown = view.getShowMatrix();
        shown.mapPoints(p);
        return p;
    }

    private void tap(float[] p) {
        // A down and an up at the same point with no move between, so the view sees a tap rather
        // than a drag.
        EditScreen.touch(view, MotionEvent.ACTION_DOWN, p[0], p[1]);
        EditScreen.touch(view, MotionEvent.ACTION_UP, p[0], p[1]);
        ShadowLooper.idleMainLooper();
    }

    private int shapesIn(Bitmap out, int row) {
        // counts the runs of coloured pixels along a row: two per rectangle crossing it
        int runs = 0;
        boolean in = false;
        for (int x = 0; x < out.getWidth(); x++) {
            // Any pixel not exactly white counts, including smoothed edge pixels. A rectangle from
            // x = 80 to 180 crossing row 170 gives one run starting near x = 80 and one near x =
            // 180, so 2.
            boolean coloured = out.getPixel(x, row) != Color.WHITE;
            if (coloured && !in) {
                runs++;
            }
            in = coloured;
        }
        return runs;
    }

    private ShapeOverlay selected() {
        assertTrue(view.getSelectedOverlay() instanceof ShapeOverlay);
        return (ShapeOverlay) view.getSelectedOverlay();
    }

    @Test
    public void aDragDrawsARectangleThatCanBeMovedCopiedAndDeleted() {
        float[] from = onView(80, 120);
        float[] to = onView(180, 220);
        // The drag from image (80, 120) to (180, 220) leaves the new rectangle selected, and its
        // inside at (130, 170) stays white.
        EditScreen.drag(view, from[0], from[1], to[0], to[1]);
        ShapeOverlay shape = selected();
        assertEquals(Shape.Rectangle, shape.getShape());
        Bitmap out = view.createOutputBitmap();
        assertEquals("the rectangle's two sides cross its middle row", 2, shapesIn(out, 170));
        assertEquals(Color.WHITE, out.getPixel(130, 170));

        // drag the selected shape 40 image pixels down, then tap away to leave it there
        float[] middle = onView(130, 170);
        float[] lower = onView(130, 210);
        // Dragging from inside the selected rectangle moves it 40 pixels down, so its top edge
        // goes from y = 120 to y = 160; the tap at (40, 360) then lands outside it.
        EditScreen.drag(view, middle[0], middle[1], lower[0], lower[1]);
        tap(onView(40, 360));
        Bitmap moved = view.createOutputBitmap();
        assertEquals("nothing is left at the old top edge", Color.WHITE, moved.getPixel(130, 120));
        assertTrue("the top edge is lower now", moved.getPixel(130, 160) != Color.WHITE);

        // Undo reverses the move, putting the top edge back at y = 120.
        Finger.tap(activity.findViewById(R.id.undo));
        ShadowLooper.idleMainLooper();
        assertTrue("undo puts the shape back", view.createOutputBitmap().getPixel(130, 120) != Color.WHITE);

        // select it again and copy it with the handle at the frame's top right
        tap(onView(130, 170));
        RectF frame = new RectF();
        selected().getBounds(frame);
        float margin = activity.getResources().getDimension(R.dimen.shape_overlay_frame_margin);
        // Negative insets grow the shape's bounds by the frame margin on each side, giving the
        // frame whose corners hold the handles.
        frame.inset(-margin, -margin);
        tap(new float[]{frame.right, frame.top});
        Bitmap copied = view.createOutputBitmap();
        // More than two runs on row 150 means a second rectangle crosses that row besides the
        // original.
        assertTrue("a copy is drawn beside it", shapesIn(copied, 150) > 2);

        // the handle at the top left deletes the selected copy
        selected().getBounds(frame);
        frame.inset(-margin, -margin);
        tap(new float[]{frame.left, frame.top});
        // The delete gets 300 milliseconds of looper time before the output is read; afterwards
        // row 170 crosses only the original's two sides again.
        EditScreen.idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals(2, shapesIn(view.createOutputBitmap(), 170));
        Finger.tap(activity.findViewById(R.id.undo));
        ShadowLooper.idleMainLooper();
        assertTrue("undo brings the deleted copy back", shapesIn(view.createOutputBitmap(), 150) > 2);
    }

    @Test
    public void aPathWithoutClosingZIsDrawnToItsLastPoint() {
        RectF bounds = new RectF();
        // Without a closing Z the path stays open, and its bounds must still reach its last point
        // (40, 30).
        new SvgPathParser().parsePath("M0,0 L40,0 L40,30").computeBounds(bounds, true);
        assertEquals(new RectF(0, 0, 40, 30), bounds);
    }
}
