/*
 * Logs screenshot save results. On failure, it reports an error event whose codes ShotReportUtils
 * derives from the screenshot name and the error text. setScreenshotName must be called first;
 * without a name, failures are only logged.
 */
package app.listener;

import app.shot.report.ShotReportUtils;

import com.vivo.smartshot.utils.LogUtils2;

public class ScreenshotSaveListener {
    private static final String TAG = "SaveImageListener";
    public String screenshotName;

    public void onSaveFailed(String error) {
        LogUtils2.i(TAG, "The " + screenshotName + "Screenshot has been saved fail: " + error);
        if (screenshotName != null) {
            String errorCode = ShotReportUtils.getErrorCode(screenshotName, error);
            String eventCode = ShotReportUtils.getEventCode(screenshotName);
            // No report is sent when either code lookup returns null.
            if (errorCode != null && eventCode != null) {
                ShotReportUtils.buildReport(2, 1)
                        .setEventCode(eventCode)
                        .setErrorCode(errorCode)
                        .putParam(1, error)
                        .report();
            }
        }
    }

    public void setScreenshotName(String name) {
        this.screenshotName = name;
    }

    public void onSaveSuccess() {
        LogUtils2.i(TAG, "The " + screenshotName + "Screenshot has been saved success...");
    }
}
