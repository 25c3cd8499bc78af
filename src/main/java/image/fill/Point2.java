/*
 * Integer pixel coordinate, passed to FloodFill as the seed.
 */
package image.fill;

public class Point2 {
    public int x;
    public int y;

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
