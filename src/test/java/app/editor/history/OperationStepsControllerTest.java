/*
 * Tests for OperationStepsController and OperationStack. Each test drives the controller through
 * addStep, undo, redo and release, and checks which step objects come back and whether
 * ActivatableItem steps stay active. A listener turns each undo and redo availability report into
 * a "canUndo/canRedo" string, so the order of the reports can be compared as a list. The last test
 * checks how OperationStack calls its add and remove callbacks, and what fromHistory flag each
 * call passes.
 */
package app.editor.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.RectF;

import app.editor.overlay.ScalablePath;
import app.editor.overlay.ScaledPath;
import kotlin.Unit;
import overlay.PathOperation;
import playback.state.ActivatableItem;
import playback.state.ClipChangeOperation;
import playback.state.EditStep;
import playback.state.OperationStep;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The edit history the undo and redo buttons rest on: done and undone steps, and the operation
 * stack with its add and remove callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationStepsControllerTest {
    /**
     * JUnit creates a new instance for each test method, so every test starts with an empty
     * history and an empty states list.
     */
    private final OperationStepsController steps = new OperationStepsController();
    /**
     * Each report is a "canUndo/canRedo" string, for example "true/false" after the first add.
     */
    private final List<String> states = new ArrayList<>();

    /**
     * Tests can call this after their setup steps, so only the reports that follow are recorded.
     */
    private void listen() {
        steps.setListener((canUndo, canRedo) -> states.add(canUndo + "/" + canRedo));
    }

    @Test
    public void undoAndRedoWalkTheStepsInOrderAndReportTheButtons() {
        listen();
        EditStep first = new OperationStep(new PathOperation(new Path(), 4f, 0xFF000000));
        EditStep second = new ClipChangeOperation(new RectF(0, 0, 10, 10), new RectF(1, 1, 9, 9));
        steps.addStep(first);
        steps.addStep(second);
        assertTrue(steps.getCanUndo());

        assertSame(second, steps.undo());
        assertSame(first, steps.undo());
        assertNull("nothing left to undo", steps.undo());
        assertFalse(steps.getCanUndo());

        assertSame(first, steps.redo());
        assertSame(second, steps.redo());
        assertNull("nothing left to redo", steps.redo());
        // Traced: add, add, undo, undo, redo, redo give these six reports in order. The three null
        // returns add no entries, so an undo or redo with nothing left reports nothing.
        assertEquals(List.of("true/false", "true/false", "true/true", "false/true", "true/true", "true/false"), states);
    }

    @Test
    public void aNewStepDropsWhatCouldBeRedone() {
        steps.addStep(new OperationStep(new ScaledPath(new Path(), 2f)));
        steps.undo();
        // Listening starts only after the undo, so the list holds only the report from the new
        // step.
        listen();
        steps.addStep(new OperationStep(new ScaledPath(new Path(), 3f)));
        assertNull(steps.redo());
        // A single "true/false" shows that redo is off again once a new step is added.
        assertEquals(List.of("true/false"), states);
    }

    @Test
    public void onlyTheLatestDeleteKeepsItsReselectFlag() {
        ActivatableItem deleted = new ActivatableItem(new ScaledPath(new Path(), 1f), true);
        steps.addStep(deleted);
        steps.addStep(new OperationStep(new ScaledPath(new Path(), 1f)));
        assertFalse("a later step switches the earlier delete off", deleted.isActive());
    }

    @Test
    public void aNewStepSwitchesOffTheDeleteThatIsStillActive() {
        ActivatableItem earlier = new ActivatableItem(new ScaledPath(new Path(), 1f), true);
        ActivatableItem later = new ActivatableItem(new ScaledPath(new Path(), 1f), true);
        steps.addStep(earlier);
        steps.addStep(later);
        // Only the later delete is asserted here. The state of the earlier one after this step is
        // not checked.
        steps.addStep(new OperationStep(new ScaledPath(new Path(), 1f)));
        assertFalse("the step after two deletes switches the second one off", later.isActive());
    }

    @Test
    public void releaseForgetsEverything() {
        steps.addStep(new OperationStep(new ScaledPath(new Path(), 1f)));
        listen();
        // Release reports once, with both buttons off.
        steps.release();
        assertFalse(steps.getCanUndo());
        assertNull(steps.redo());
        assertEquals(List.of("false/false"), states);
    }

    @Test
    public void theStackTellsItsCallbacksAboutEveryAddAndRemove() {
        List<String> calls = new ArrayList<>();
        // The callbacks are Kotlin function types, so each lambda has to return Unit.INSTANCE.
        OperationStack stack = new OperationStack(
                (op, fromHistory) -> { calls.add("add " + fromHistory); return Unit.INSTANCE; },
                (op, fromHistory) -> { calls.add("remove " + fromHistory); return Unit.INSTANCE; });
        ScalablePath op = new ScaledPath(new Path(), 1f);
        stack.add(op);
        // The plain add reports fromHistory as false. removeAndNotify and addAndNotify pass on the
        // flag they are given, here true.
        stack.removeAndNotify(op, true);
        stack.addAndNotify(op, true);
        assertEquals(List.of("add false", "remove true", "add true"), calls);
        // The remove and re-add of the same op leave it in the stack exactly once.
        assertEquals(1, stack.getOperations().size());
    }
}
