/*
 * Display controller that also reports recording and capturing state and accepts a bitmap.
 */
package screenshot.ui;

import android.graphics.Bitmap;

public interface BitmapScreenshotController extends DisplayController {

    boolean isRecording();

    boolean isCapturing();

    void setBitmap(Bitmap bitmap);

}
