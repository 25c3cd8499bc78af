/*
 * Contract for a path that reports a kind and a level and accepts a matrix transform.
 */
package app.editor.overlay;

import android.graphics.Matrix;

public interface ScalablePath {
    int getKind();
    int getLevel();
    void applyMatrix(Matrix matrix);
}
