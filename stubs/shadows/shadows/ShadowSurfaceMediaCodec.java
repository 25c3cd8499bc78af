// Host stand-in (tests only) for a video encoder fed through an input surface, which Robolectric's
// ShadowMediaCodec lacks (createInputSurface returns null, signalEndOfInputStream does nothing).
// Here createInputSurface gives a real Surface; what a virtual display would draw on it arrives as
// encoded key frames when a test calls drawFrames; signalEndOfInputStream ends the output stream.
// Everything else is ShadowMediaCodec's byte-buffer codec (input copied to output).
package shadows;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

@Implements(MediaCodec.class)
public class ShadowSurfaceMediaCodec extends ShadowMediaCodec {
    /** Bytes of one encoded frame. */
    public static final int FRAME_SIZE = 1024;

    private static final List<MediaCodec> surfaceCodecs = new ArrayList<>();

    @RealObject
    private MediaCodec codec;

    @Implementation
    protected Surface createInputSurface() {
        synchronized (surfaceCodecs) {
            surfaceCodecs.add(codec);
        }
        return new Surface(new SurfaceTexture(false));
    }

    @Implementation
    protected void signalEndOfInputStream() {
        queue(codec, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM, -1);
        synchronized (surfaceCodecs) {
            surfaceCodecs.remove(codec);
        }
    }

    /**
     * Lets every running surface-fed encoder produce count key frames, as if the screen changed.
     * Returns how many frames were queued.
     */
    public static int drawFrames(int count) {
        return drawFrames(count, -1);
    }

    /** As drawFrames(count), with every byte of each frame set to fill (0..127 over again when -1). */
    public static int drawFrames(int count, int fill) {
        List<MediaCodec> codecs;
        synchronized (surfaceCodecs) {
            codecs = new ArrayList<>(surfaceCodecs);
        }
        int queued = 0;
        for (MediaCodec mediaCodec : codecs) {
            for (int i = 0; i < count; i++) {
                if (queue(mediaCodec, FRAME_SIZE, MediaCodec.BUFFER_FLAG_KEY_FRAME, fill)) {
                    queued++;
                }
            }
        }
        return queued;
    }

    public static void reset() {
        synchronized (surfaceCodecs) {
            surfaceCodecs.clear();
        }
    }

    private static boolean queue(MediaCodec mediaCodec, int size, int flags, int fill) {
        try {
            int index = mediaCodec.dequeueInputBuffer(100_000L);
            if (index < 0) {
                return false;
            }
            ByteBuffer buffer = mediaCodec.getInputBuffer(index);
            for (int i = 0; i < size && buffer.hasRemaining(); i++) {
                buffer.put((byte) (fill < 0 ? i & 0x7F : fill));
            }
            long pts = System.nanoTime() / 1000L;
            mediaCodec.queueInputBuffer(index, 0, Math.min(size, buffer.position()), pts, flags);
            return true;
        } catch (IllegalStateException e) {
            // The codec was stopped or released meanwhile.
            return false;
        }
    }
}
