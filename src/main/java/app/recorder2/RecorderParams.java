package app.recorder2;

/**
 * The values RecorderConfig hands out: the encoded video size, bit rate, frame rate and rotation
 * (passed by FullScreenRecorder as the key-frame interval), and the captured screen size.
 */
public class RecorderParams {
    public int width;
    public int height;
    public int bitRate;
    public int frameRate;
    public int rotation;
    public int virtualWidth;
    public int virtualHeight;

    public void set(int width, int height, int bitRate, int frameRate, int rotation, int virtualWidth, int virtualHeight) {
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.rotation = rotation;
        this.virtualWidth = virtualWidth;
        this.virtualHeight = virtualHeight;
    }
}
