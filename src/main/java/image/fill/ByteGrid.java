/*
 * Row-major byte grid of width*height cells, all zero at start; FloodFill uses it as its visited
 * mask.
 */
package image.fill;

public class ByteGrid {
    public int width;
    public int height;
    public byte[] data;

    public ByteGrid(int width, int height) {
        this.width = width;
        this.height = height;
        data = new byte[width * height];
    }

    public byte get(int x, int y) {
        // Cell (2,1) in a grid of width 5 is data[2 + 1*5] = data[7].
        return data[x + y * width];
    }

    public void set(int x, int y, byte v) {
        this.data[x + (y * width)] = v;
    }
}
