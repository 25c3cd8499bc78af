/*
 * Single shared store for screen recording parameters. initRecorderConfig logs the values and
 * writes them into a RecorderParams, and the getters read back width, height, bit rate, frame rate
 * and rotation from it.
 */
package app.recorder2;

import com.vivo.smartshot.utils.LogUtils2;

public class RecorderConfig {
    private static RecorderConfig instance;
    private RecorderParams config = new RecorderParams();

    private RecorderConfig() {
    }

    public static RecorderConfig getInstance() {
        if (instance == null) {
            synchronized (RecorderConfig.class) {
                if (instance == null) {
                    instance = new RecorderConfig();
                }
            }
        }
        return instance;
    }


    public int getWidth() {
        return this.config.width;
    }

    public int getHeight() {
        return this.config.height;
    }


    public int getBitRate() {
        return this.config.bitRate;
    }

    public int getFrameRate() {
        return this.config.frameRate;
    }


    public int getRotation() {
        return this.config.rotation;
    }

    /**
     * The two virtual sizes come first in this signature but last in the call to set, so keep both
     * argument orders in step when changing either.
     */
    public void initRecorderConfig(int virtualWidth, int virtualHeight, int width, int height, int bitRate, int frameRate, int rotation) {
        LogUtils2.debug("ScreenRecorderModel", "initRecorderConfig: width:" + width + " height:" + height + " virtualWidth:" + virtualWidth + " virtualHeight:" + virtualHeight);
        this.config.set(width, height, bitRate, frameRate, rotation, virtualWidth, virtualHeight);
    }
}
