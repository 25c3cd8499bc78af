/*
 * Blurs an Android bitmap, either in place or on a copy, with a stack blur. Each pixel's red,
 * green and blue become a triangle-weighted average of the pixels within the radius, first along
 * rows and then along columns. The row pass reads the packed pixels and stores per-channel results
 * in three int arrays. The column pass reads those arrays and writes the packed pixels back,
 * keeping each pixel's original alpha. Both passes share one circular window stack, one
 * edge-offset array and one division lookup table, and slide the window with running sums instead
 * of re-summing it for each pixel.
 */
package app.graphics;

import android.graphics.Bitmap;

import java.lang.reflect.Array;

public abstract class StackBlur
{
    /**
     * Works on the bitmap itself when reuseBitmap is true, otherwise on a copy. A radius below 1
     * returns null after that choice, before any pixel is read or written.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean reuseBitmap) {
        Bitmap result;
        if (reuseBitmap) {
            result = bitmap;
        } else {
            result = bitmap.copy(bitmap.getConfig(), true);
        }
        if (radius < 1) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthMax = width - 1;
        int heightMax = height - 1;
        int div = radius + radius + 1;
        int[] reds = new int[pixelCount];
        int[] greens = new int[pixelCount];
        int[] blues = new int[pixelCount];
        int[] edgeOffsets = new int[Math.max(width, height)];
        // divSum works out to radius + 1 and divSquare to (radius + 1) squared, the total of the
        // weights radius + 1 - |offset| over the window; for radius 2 the weights are 1, 2, 3, 2,
        // 1, summing to 9.
        int divSum = div + 1 >> 1;
        int divSquare = divSum * divSum;
        // 256 entries per unit of total weight cover the largest possible weighted sum, 255 ×
        // divSquare; for radius 2 the table has 2304 entries and the largest sum is 2295.
        int tableSize = divSquare * 256;
        // Lookup table replacing the division of a weighted sum by the total weight
        int[] divTable = new int[tableSize];
        for (int index = 0; index < tableSize; index++) {
            divTable[index] = index / divSquare;
        }
        // Circular buffer of div window entries, each holding the red, green and blue of one
        // pixel; slot (stackPointer - radius) mod div is the entry about to leave the window.
        int[][] stack = (int[][]) Array.newInstance(int.class, new int[]{div, 3});
        int radiusPlusOne = radius + 1;
        int pixelIndex = 0;
        int rowOffset = 0;
        // Horizontal pass
        for (int y = 0; y < height; y++) {
            int greenSum = 0;
            int blueSum = 0;
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            int redSum = 0;
            for (int offset = -radius; offset <= radius; offset++) {
                // Offsets outside the row are clamped to its first or last pixel, so edge pixels
                // are repeated; pixelIndex still points at the row start here.
                int pixel = pixels[pixelIndex + Math.min(widthMax, Math.max(offset, 0))];
                int[] entry = stack[offset + radius];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                int weight = radiusPlusOne - Math.abs(offset);
                int red = entry[0];
                redSum += red * weight;
                int green = entry[1];
                greenSum += green * weight;
                int blue = entry[2];
                blueSum += weight * blue;
                // Out sums hold the left half of the window including the centre, and in sums hold
                // the right half. Together they let the weighted sum move one step with a few
                // additions and subtractions.
                if (offset > 0) {
                    redInSum += red;
                    greenInSum += green;
                    blueInSum += blue;
                } else {
                    redOutSum += red;
                    greenOutSum += green;
                    blueOutSum += blue;
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < width; x++) {
                // Each step first emits the current average. It then removes one unit of weight
                // from every left-half pixel by subtracting outSum, which brings the leaving
                // pixel's weight to zero.
                reds[pixelIndex] = divTable[redSum];
                greens[pixelIndex] = divTable[greenSum];
                blues[pixelIndex] = divTable[blueSum];
                redSum -= redOutSum;
                greenSum -= greenOutSum;
                blueSum -= blueOutSum;
                // With radius 2 and stackPointer 2 this is slot 0, the offset -2 entry; it is
                // taken out of outSum and then overwritten with the entering pixel.
                int[] entry = stack[(stackPointer - radius + div) % div];
                redOutSum -= entry[0];
                greenOutSum -= entry[1];
                blueOutSum -= entry[2];
                // The column of the entering pixel depends only on x, so it is computed on the
                // first row, clamped to the last column, and reused for every later row.
                if (y == 0) {
                    edgeOffsets[x] = Math.min(x + radius + 1, widthMax);
                }
                int pixel = pixels[rowOffset + edgeOffsets[x]];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                redInSum += entry[0];
                greenInSum += entry[1];
                blueInSum += entry[2];
                // Adding inSum gives every right-half pixel, including the new one, one more unit
                // of weight.
                redSum += redInSum;
                greenSum += greenInSum;
                blueSum += blueInSum;
                stackPointer++;
                stackPointer %= div;
                // After advancing, the new centre entry moves from the in half to the out half,
                // keeping the split at offset zero.
                int[] nextEntry = stack[stackPointer % div];
                redOutSum += nextEntry[0];
                greenOutSum += nextEntry[1];
                blueOutSum += nextEntry[2];
                redInSum -= nextEntry[0];
                greenInSum -= nextEntry[1];
                blueInSum -= nextEntry[2];
                pixelIndex++;
            }
            rowOffset += width;
        }
        // Vertical pass
        for (int x = 0; x < width; x++) {
            int offset = -radius;
            int blueSum = 0;
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            // columnOffset starts radius rows above the top of the column; Math.max below clamps
            // those negative rows to row 0.
            int columnOffset = offset * width;
            int redSum = 0;
            int greenSum = 0;
            for (; offset <= radius; offset++) {
                int index = Math.max(0, columnOffset) + x;
                int[] entry = stack[offset + radius];
                entry[0] = reds[index];
                entry[1] = greens[index];
                entry[2] = blues[index];
                int weight = radiusPlusOne - Math.abs(offset);
                redSum += reds[index] * weight;
                greenSum += greens[index] * weight;
                blueSum += blues[index] * weight;
                if (offset > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
                // Stops advancing once offset reaches the last row index, so for images shorter
                // than the window the remaining entries repeat the bottom row.
                if (offset < heightMax) {
                    columnOffset += width;
                }
            }
            int stackPointer = radius;
            int outIndex = x;
            for (int y = 0; y < height; y++) {
                // Keep the alpha channel, replace the color channels
                pixels[outIndex] = pixels[outIndex] & ~0xffffff | divTable[redSum] << 16 | divTable[greenSum] << 8 | divTable[blueSum];
                redSum -= redOutSum;
                greenSum -= greenOutSum;
                blueSum -= blueOutSum;
                int[] entry = stack[(stackPointer - radius + div) % div];
                redOutSum -= entry[0];
                greenOutSum -= entry[1];
                blueOutSum -= entry[2];
                // edgeOffsets is reused here as the start index of the entering row, clamped to
                // the last row; it is filled during column 0 and read for all later columns.
                if (x == 0) {
                    edgeOffsets[y] = Math.min(y + radiusPlusOne, heightMax) * width;
                }
                int index = edgeOffsets[y] + x;
                entry[0] = reds[index];
                entry[1] = greens[index];
                entry[2] = blues[index];
                redInSum += entry[0];
                greenInSum += entry[1];
                blueInSum += entry[2];
                redSum += redInSum;
                greenSum += greenInSum;
                blueSum += blueInSum;
                stackPointer++;
                stackPointer %= div;
                int[] nextEntry = stack[stackPointer];
                redOutSum += nextEntry[0];
                greenOutSum += nextEntry[1];
                blueOutSum += nextEntry[2];
                redInSum -= nextEntry[0];
                greenInSum -= nextEntry[1];
                blueInSum -= nextEntry[2];
                outIndex += width;
            }
        }
        // The blurred pixels are written into result, so with reuseBitmap the caller's bitmap is
        // changed.
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
