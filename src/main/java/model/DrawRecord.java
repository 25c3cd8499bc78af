package model;

import android.graphics.Path;

import java.util.List;
import java.util.Stack;

/**
 * What a daub shot shows: the stroke being drawn, the strokes in force in view pixels (undo
 * stack) and in bitmap pixels (redo stack), every stroke drawn including undone ones, and
 * whether the strokes are drawn on their own layer.
 */
public class DrawRecord {
    private final Path path;
    private final Stack<Path> undoStack;
    private final Stack<Path> redoStack;
    private final List<Path> allPaths;
    private final boolean useLayer;

    public DrawRecord(Path path, Stack<Path> undoStack, Stack<Path> redoStack, List<Path> allPaths, boolean useLayer) {
        this.path = path;
        this.undoStack = undoStack;
        this.redoStack = redoStack;
        this.allPaths = allPaths;
        this.useLayer = useLayer;
    }

    public Path getPath() {
        return path;
    }

    public Stack<Path> getUndoStack() {
        return undoStack;
    }

    public Stack<Path> getRedoStack() {
        return redoStack;
    }

    public List<Path> getAllPaths() {
        return allPaths;
    }

    public boolean isUseLayer() {
        return useLayer;
    }
}
