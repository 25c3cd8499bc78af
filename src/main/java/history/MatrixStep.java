/*
 * Holds one matrix edit for the edit history, which dispatches undo and redo on its type.
 */
package history;

import android.graphics.Matrix;

import playback.state.EditStep;

/**
 * A change of a target's matrix: undo applies before, redo applies after.
 */
public class MatrixStep implements EditStep {
    private final Target target;
    private final Matrix before;
    private final Matrix after;

    /**
     * Keeps the given matrices by reference, without copying, so a caller that changes them later
     * also changes this recorded step.
     */
    public MatrixStep(Target target, Matrix before, Matrix after) {
        this.target = target;
        this.before = before;
        this.after = after;
    }

    public Target getTarget() {
        return target;
    }

    public Matrix getBefore() {
        return before;
    }

    public Matrix getAfter() {
        return after;
    }

    public interface Target {
        void apply(Matrix values, Matrix matrix);
    }
}
