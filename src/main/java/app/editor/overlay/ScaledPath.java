/*
 * Wraps an Android Path with a size that follows the scale of whatever matrix is applied.
 * applyMatrix always transforms a fresh copy of the source path, so each call replaces the
 * previous result rather than stacking on it, and recomputes currentScale from the same matrix.
 * The initial path and size are fixed at construction and never change.
 */
package app.editor.overlay;

import android.graphics.Matrix;
import android.graphics.Path;

public final class ScaledPath implements ScalablePath {
    private final Path sourcePath;
    private final float baseSize;

    private Path transformedPath;
    private float currentScale;
    private Path initialPath;
    private float initialSize;

    public ScaledPath(Path path, float scale) {
        sourcePath = path;
        baseSize = scale;
        // Until applyMatrix runs, the transformed and initial paths are the caller's Path object
        // itself, not copies.
        transformedPath = sourcePath;
        currentScale = baseSize;
        initialPath = sourcePath;
        initialSize = baseSize;
    }

    public final float getCurrentScale() {
        return currentScale;
    }

    public final float getBaseSize() {
        return baseSize;
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public int getLevel() {
        return 3;
    }

    @Override
    public void applyMatrix(Matrix transform) {
        // create a copy of source
        Path temp = new Path(sourcePath);
        // transform
        temp.transform(transform);
        // assign
        transformedPath = temp;

        // extract scale from matrix
        float[] m = new float[9];
        // The scale is read from the matrix entries, and rotation cancels out: 90 degrees at 2x
        // gives MSCALE_X 0 and MSKEW_Y 2, still a factor of 2.
        transform.getValues(m);
        // The x axis's scale, rotation aside, so a base size of 4 under a 2x scale gives 8.
        currentScale = baseSize * (float) Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]);
    }

    public final Path getSourcePath() {
        return sourcePath;
    }

    public final Path getInitialPath() {
        return initialPath;
    }

    public final float getInitialSize() {
        return initialSize;
    }

    public final Path getTransformedPath() {
        return transformedPath;
    }
}
