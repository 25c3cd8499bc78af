/*
 * Keeps an ordered list of ScalablePath edit operations and reports each add and remove to the two
 * callbacks given at construction, passing the operation and a notify flag.
 */
package app.editor.history;

import android.graphics.Matrix;

import app.editor.overlay.ScalablePath;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.List;

public final class OperationStack {

    private final List<ScalablePath> operations;
    private final Function2 addCallback;
    private final Function2 removeCallback;

    public OperationStack(Function2 addCallback, Function2 removeCallback) {
        this.addCallback = addCallback;
        this.removeCallback = removeCallback;
        this.operations = new ArrayList<>();
    }

    public final void add(ScalablePath op) {
        addAndNotify(op, false);
    }

    /**
     * The list changes before the callback runs, so a callback that reads getOperations sees the
     * change.
     */
    public final void addAndNotify(ScalablePath op, boolean notify) {
        operations.add(op);
        addCallback.invoke(op, notify);
    }

    /**
     * Returns the live list, not a copy.
     */
    public final List<ScalablePath> getOperations() {
        return operations;
    }

    /**
     * Clears without invoking removeCallback.
     */
    public final void clear() {
        operations.clear();
    }

    public final void remove(ScalablePath op) {
        removeAndNotify(op, false);
    }

    public final void removeAndNotify(ScalablePath op, boolean notify) {
        // List.remove drops only the first equal entry, and the callback runs even when op was
        // absent.
        operations.remove(op);
        removeCallback.invoke(op, notify);
    }

    public final void transform(Matrix matrix) {
        for (Object op : operations) {
            ((ScalablePath) op).applyMatrix(matrix);
        }
    }
}
