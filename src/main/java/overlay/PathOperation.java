package overlay;

import android.graphics.Matrix;
import android.graphics.Path;

import app.editor.overlay.ScalablePath;

/**
 * A pen stroke (pixel layer, tool 1). path and width are in image coordinates and are what the
 * output and the cache bitmap draw; handlePath and handleWidth follow the last applyMatrix and are
 * what the view draws.
 */
public class PathOperation implements ScalablePath {
    private final Path path;
    private final float width;
    private final int color;
    private Path handlePath;
    private float handleWidth;

    public PathOperation(Path path, float width, int color) {
        this.path = path;
        this.width = width;
        this.color = color;
        handlePath = path;
        handleWidth = width;
    }

    public Path getPath() {
        return path;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public Path getOverlayPath() {
        return path;
    }

    public float getOverlayWidth() {
        return width;
    }

    public Path getHandlePath() {
        return handlePath;
    }

    public float getHandleWidth() {
        return handleWidth;
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public int getLevel() {
        return 1;
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        Path mapped = new Path(path);
        mapped.transform(matrix);
        handlePath = mapped;
        float[] values = new float[9];
        matrix.getValues(values);
        handleWidth = width * (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }
}
