/*
 * One filled horizontal run on row y, with the direction and type codes FloodFill assigns.
 */
package image.fill;

public class Span {
    public int startX;
    public int endX;
    public int y;
    public int direction;
    public int type;
}
