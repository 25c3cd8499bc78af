/*
 * Checks that OverlayStep.swap exchanges a ShapeOverlay's current state with a copy taken before
 * the edits. The first swap must restore the earlier position, colour and rotation, and the second
 * must bring the edited ones back.
 */
package history;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.graphics.PointF;

import app.editor.overlay.ShapeOverlay;
import com.vivo.smartshot.editor.Shape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Undo of a moved, restyled or rotated shape puts the earlier one back, and redo the edited one.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayStepTest {

    @Test
    public void swapPutsTheEarlierShapeBackAndRedoTheEditedOne() {
        ShapeOverlay shape = new ShapeOverlay(Shape.Rectangle, new PointF(10, 10), new PointF(50, 40),
                4f, 50f, 0f, 0xFFFF0000);
        // The duplicate is the snapshot; the edits below change the shape itself, which relies on
        // getStart and getEnd returning the live points.
        ShapeOverlay before = (ShapeOverlay) shape.duplicate();
        // the user moves it, recolours it and turns it
        shape.getStart().offset(100, 0);
        shape.getEnd().offset(100, 0);
        shape.setColor(0xFF0000FF);
        shape.setDegree(30f);
        OverlayStep step = new OverlayStep(shape, before);

        // With an identity matrix the mapped start point equals the raw one, which the
        // mapped-point check uses.
        step.swap(new Matrix());
        assertEquals(new PointF(10, 10), shape.getStart());
        assertEquals(new PointF(50, 40), shape.getEnd());
        assertEquals(0xFFFF0000, shape.getColor());
        assertEquals(0f, shape.getDegree(), 0f);
        assertEquals("mapped points follow", new PointF(10, 10), shape.getMappedStartPoint());

        step.swap(new Matrix());
        assertEquals(new PointF(110, 10), shape.getStart());
        assertEquals(0xFF0000FF, shape.getColor());
        assertEquals(30f, shape.getDegree(), 0f);
    }
}
