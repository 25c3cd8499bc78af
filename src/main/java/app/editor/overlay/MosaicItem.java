package app.editor.overlay;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

import app.drawing.model.MosaicData;

/**
 * One mosaic stroke or smart-mosaic result (pixel layer, tool 2). The origin path and width are in
 * image coordinates; path and strokeWidth are the same in view coordinates after the last
 * applyMatrix. Colour-brush strokes carry sampled points and colours instead of a path, recorded at
 * zoom mScale; mIntegrityScale is the current zoom relative to it.
 */
public class MosaicItem implements ScalablePath {
    public final String type;
    public final Path originPath;
    public final float originStrokeWidth;
    public Path path;
    public float strokeWidth;
    public final List<PointF> mIntegrityBrushes;
    public final List<Integer> mIntegrityOutlines;
    public final float mScale;
    public float mIntegrityScale = 1f;
    private final boolean drawing;
    public final float mosaicProgress;
    private final boolean numberLimitText;

    public MosaicItem(MosaicData data) {
        type = data.getMosaicName();
        originPath = data.getPath();
        originStrokeWidth = data.getCurBrushWidth();
        path = originPath;
        strokeWidth = originStrokeWidth;
        mIntegrityBrushes = data.getPointList();
        mIntegrityOutlines = data.getColorList();
        mScale = data.getScaleX();
        drawing = data.isSmartMosaic();
        mosaicProgress = data.getSmartBrushSize();
        numberLimitText = data.isSmartMosaicClear();
    }

    /** True for a smart-mosaic result. */
    public boolean getDrawing() {
        return drawing;
    }

    /** True for the item that switches the smart mosaic off again. */
    public boolean getNumberLimitText() {
        return numberLimitText;
    }

    public boolean isClearSmartMosaic() {
        return numberLimitText;
    }

    public String getStyle() {
        return type;
    }

    public float getWidth() {
        return originStrokeWidth;
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public int getLevel() {
        return 2;
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        if (originPath != null) {
            Path mapped = new Path(originPath);
            mapped.transform(matrix);
            path = mapped;
        }
        strokeWidth = originStrokeWidth * (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        mIntegrityScale = mScale == 0f ? 1f : values[Matrix.MSCALE_X] / mScale;
    }
}
