/*
 * Exposes one shared native stitcher behind a singleton that logs every argument before forwarding
 * the call. The returned array is produced entirely by LongScreenShotImagesStitch, and the same
 * stitcher object serves every caller.
 */
package app.rennebex;

import android.graphics.Bitmap;

import com.vivo.imageprocess.codec.LongScreenShotImagesStitch;
import log.FensaBexLog;

public class NativeStitchManager {

    private final LongScreenShotImagesStitch nativeStitcher = new LongScreenShotImagesStitch();

    private NativeStitchManager() {

    }

    public static NativeStitchManager getInstance() {
        return InstanceHolder.instance;
    }

    public int[] stitchReturnCutRows(Bitmap needStitch1stBitmap, Bitmap needStitch2ndBitmap, int referenceRow1, int referenceStart,
                                     int leftBegin, int rightEnd, int topBegin, int bottomEnd, boolean isPlainText, boolean bVideoOnTop,
                                     int scrollableViewTop, int scrollableViewBottom, boolean isSlideVaild, int nBackGroundType) {
        FensaBexLog.debug("NativeStitchManager", "stitchImagesReturnCutRows(needStitch1stBitmap: " + needStitch1stBitmap + ", needStitch2ndBitmap: " + needStitch2ndBitmap + ", referenceRow1: " +  referenceRow1 + ", referenceStart: " + referenceStart + ", leftBegin: " + leftBegin + ", rightEnd: " +  rightEnd + ", topBegin: " + topBegin + ", bottomEnd: " + bottomEnd + ", isPlainText: " + isPlainText + ", bVideoOnTop: " + bVideoOnTop + ", scrollableViewTop: " + scrollableViewTop + ", scrollableViewBottom: " + scrollableViewBottom + ", isSlideVaild: " + isSlideVaild + ", nBackGroundType: " + nBackGroundType + ")");
        // The native call takes two extra arguments after referenceStart, which this wrapper
        // always fixes at 0 and false.
        return nativeStitcher.stitchImagesReturnCutRows(needStitch1stBitmap, needStitch2ndBitmap, referenceRow1, referenceStart, 0, false, leftBegin, rightEnd, topBegin, bottomEnd, isPlainText, bVideoOnTop, scrollableViewTop, scrollableViewBottom, isSlideVaild, nBackGroundType);
    }

    private abstract static class InstanceHolder {
        private static final NativeStitchManager instance = new NativeStitchManager();
    }
}
