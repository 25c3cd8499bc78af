// Stand-in for com.vivo.imageprocess.codec.GifMaker, the vendor image library's native animated-GIF
// writer (absent here). This one writes a real GIF89a in plain Java: a looping animation, one frame
// per connect() with its delay, colours reduced to a fixed 6x7x6 palette, LZW-compressed.
// Only the members the code calls are here.
package com.vivo.imageprocess.codec;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GifMaker {
    private OutputStream out;
    private int width;
    private int height;
    private int frameCount;

    /**
     * Starts the file. loopCount 0 repeats forever; the thread count is a hint the Java writer
     * does not need.
     */
    public void init(int width, int height, String path, int loopCount, int threads) throws IOException {
        this.width = width;
        this.height = height;
        this.frameCount = 0;
        out = new BufferedOutputStream(new FileOutputStream(path));
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        writeShort(width);
        writeShort(height);
        out.write(0x00); // no global colour table
        out.write(0);    // background colour index
        out.write(0);    // pixel aspect ratio
        // NETSCAPE2.0 application extension: loop count.
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 0x03, 0x01});
        writeShort(loopCount);
        out.write(0);
    }

    /**
     * Appends one frame shown for delayMs. The bitmap is scaled to the GIF size when it differs.
     * The middle arguments (quality and dither settings of the native writer) are not used.
     */
    public void connect(Bitmap bitmap, int quality, int dither, int left, int top, long delayMs) throws IOException {
        if (out == null) {
            throw new IOException("GifMaker not initialised");
        }
        Bitmap frame = bitmap;
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        if (frame != bitmap) {
            frame.recycle();
        }
        // Graphic control extension: delay in hundredths of a second.
        out.write(new byte[]{0x21, (byte) 0xF9, 0x04, 0x00});
        writeShort((int) Math.min(0xFFFF, Math.max(0, delayMs / 10)));
        out.write(0);
        out.write(0);
        // Image descriptor with a local colour table of 256 entries.
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(0x87);
        for (int i = 0; i < 256; i++) {
            int r = 0, g = 0, b = 0;
            if (i < 252) {
                r = (i / 42) * 255 / 5;
                g = ((i / 6) % 7) * 255 / 6;
                b = (i % 6) * 255 / 5;
            }
            out.write(r);
            out.write(g);
            out.write(b);
        }
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Each channel goes to its nearest palette level.
            int r = Math.round(((p >> 16) & 0xFF) * 5 / 255f);
            int g = Math.round(((p >> 8) & 0xFF) * 6 / 255f);
            int b = Math.round((p & 0xFF) * 5 / 255f);
            indices[i] = (byte) (r * 42 + g * 6 + b);
        }
        writeLzw(indices);
        frameCount++;
    }

    /**
     * Ends and closes the file.
     */
    public void release() {
        if (out == null) {
            return;
        }
        try {
            out.write(0x3B);
            out.close();
        } catch (IOException e) {
            android.util.Log.w("GifMaker", "release: " + e);
        }
        out = null;
    }

    public int getFrameCount() {
        return frameCount;
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /**
     * LZW with 8-bit minimum code size and codes growing up to 12 bits (as the classic GIF
     * compressor does: a code is written, then the width grows once the next free code no longer
     * fits), packed into sub-blocks of at most 255 bytes.
     */
    private void writeLzw(byte[] indices) throws IOException {
        final int minCodeSize = 8;
        final int clearCode = 1 << minCodeSize;
        final int endCode = clearCode + 1;
        out.write(minCodeSize);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int[] bits = new int[3]; // [0] bit buffer, [1] bits in it, [2] code width
        bits[2] = minCodeSize + 1;
        java.util.HashMap<Integer, Integer> table = new java.util.HashMap<>();
        int nextCode = endCode + 1;
        emit(data, bits, clearCode);
        int prefix = indices.length > 0 ? (indices[0] & 0xFF) : 0;
        for (int i = 1; i < indices.length; i++) {
            int c = indices[i] & 0xFF;
            int key = (prefix << 8) | c;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            emitData(data, bits, prefix, nextCode);
            if (nextCode < 4096) {
                table.put(key, nextCode++);
            } else {
                emit(data, bits, clearCode);
                bits[2] = minCodeSize + 1;
                table.clear();
                nextCode = endCode + 1;
            }
            prefix = c;
        }
        if (indices.length > 0) {
            emitData(data, bits, prefix, nextCode);
        }
        emit(data, bits, endCode);
        if (bits[1] > 0) {
            data.write(bits[0] & 0xFF);
        }
        byte[] bytes = data.toByteArray();
        for (int offset = 0; offset < bytes.length; offset += 255) {
            int n = Math.min(255, bytes.length - offset);
            out.write(n);
            out.write(bytes, offset, n);
        }
        out.write(0);
    }

    private static void emitData(ByteArrayOutputStream data, int[] bits, int code, int nextCode) {
        emit(data, bits, code);
        if (bits[2] < 12 && nextCode > (1 << bits[2]) - 1) {
            bits[2]++;
        }
    }

    private static void emit(ByteArrayOutputStream data, int[] bits, int code) {
        bits[0] |= code << bits[1];
        bits[1] += bits[2];
        while (bits[1] >= 8) {
            data.write(bits[0] & 0xFF);
            bits[0] >>>= 8;
            bits[1] -= 8;
        }
    }
}
