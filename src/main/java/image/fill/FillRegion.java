/*
 * Holds a list of integer points with a bounding box, and filters points by a binary bitmap.
 * setBounds sets the box to a single starting point, and expandBounds then grows it point by
 * point. findEdgePoints keeps a point when any pixel exactly tolerance away above, below, left or
 * right of it is nonzero. The four checks run in that order and stop at the first hit, so each
 * input point is added at most once.
 */
package image.fill;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class FillRegion {
    /**
     * Raw list whose elements findEdgePoints casts to IntPoint, so it must hold only IntPoint
     * objects.
     */
    public ArrayList points;
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    public FloatPoint minPoint = new FloatPoint(0.0f, 0.0f);
    public FloatPoint maxPoint = new FloatPoint(0.0f, 0.0f);

    /**
     * Defaults to 0, in which case all four probes look at the point's own pixel.
     */
    protected int tolerance;

    /**
     * A non-static inner class, so each IntPoint needs an enclosing FillRegion instance to create
     * it.
     */
    public class IntPoint {
        public int x;
        public int y;

        public IntPoint(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public class FloatPoint {
        public float x;
        public float y;

        public FloatPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public FillRegion() {
        if (points == null) {
            points = new ArrayList();
        }
    }

    public boolean addPoint(int x, int y) {
        return points.add(new IntPoint(x, y));
    }

    /**
     * Call setBounds with the first point beforehand: the fields start at 0, so a region lying
     * entirely at x >= 10 would otherwise keep minX at 0.
     */
    public void expandBounds(int x, int y) {
        if (x < this.minX) {
            this.minX = x;
        }
        if (x > this.maxX) {
            this.maxX = x;
        }
        if (y < this.minY) {
            this.minY = y;
        }
        if (y > this.maxY) {
            this.maxY = y;
        }
    }

    public ArrayList findEdgePoints(Bitmap binaryBitmap, ArrayList pointList) {
        ArrayList edgePoints = new ArrayList();
        // A null bitmap or list gives an empty result, not an exception.
        if (binaryBitmap == null || pointList == null) return edgePoints;
        for (int i = 0; i < pointList.size(); i++) {
            int x = ((IntPoint)pointList.get(i)).x;
            int y = ((IntPoint)pointList.get(i)).y;
            // Coordinates past the right or bottom edge are clamped to the last column or row;
            // negative ones are not clamped and simply fail the range checks below.
            if (x >= binaryBitmap.getWidth()) {
				x = binaryBitmap.getWidth() - 1;
			}
            if (y >= binaryBitmap.getHeight()) {
				y = binaryBitmap.getHeight() - 1;
			}

            // With tolerance 3, point (10,2) gives up = -1, which fails the range check, so the
            // test falls through to the pixel at (10,5).
            int up = y - tolerance;
            if (x < binaryBitmap.getWidth() && x >= 0 && up >= 0 && up < binaryBitmap.getHeight()
                && binaryBitmap.getPixel(x, up) != 0) {
                // A new IntPoint with the clamped coordinates is stored, not the input object.
                edgePoints.add(new IntPoint(x, y));
            } else {
                int down = y + tolerance;
                if (x < binaryBitmap.getWidth() && x >= 0 && down >= 0 && down < binaryBitmap
                    .getHeight() && binaryBitmap.getPixel(x, down) != 0) {
                    edgePoints.add(new IntPoint(x, y));
                } else {
                    int left = x - tolerance;
                    if (left < binaryBitmap.getWidth() && left >= 0 && y >= 0 && y < binaryBitmap
                        .getHeight() && binaryBitmap.getPixel(left, y) != 0) {
                        edgePoints.add(new IntPoint(x, y));
                    } else {
                        int right = x + tolerance;
                        if (right < binaryBitmap.getWidth() && right >= 0 && y >= 0 && y
                            < binaryBitmap.getHeight() && binaryBitmap.getPixel(right, y) != 0) {
                            edgePoints.add(new IntPoint(x, y));
                        }
                    }
                }
            }
        }

        return edgePoints;
    }

    public void setTolerance(int tolerance) {
        this.tolerance = tolerance;
    }

    /**
     * Sets min and max to the same point, so the box starts with zero size.
     */
    public void setBounds(int minX, int minY) {
        this.maxX = this.minX = minX;
        this.maxY = this.minY = minY;
    }
}
