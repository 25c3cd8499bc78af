/*
 * Full host contract for the screenshot UI, adding readiness, screenshot data, UI-thread posting,
 * crop region, layout and power flags, and the final save result on top of the editor contract.
 */
package screenshot.ui;

import android.graphics.Rect;

import com.vivo.smartshot.screenshot.ScreenshotData;
import com.vivo.smartshot.thumbnail.ScreenShotMainResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ScreenshotHost extends EditorController {

    boolean isReady();

    void setScreenshotData(ScreenshotData data);

    /**
     * Returns ScreenshotData, the same type that setScreenshotData takes.
     */
    ScreenshotData getCallback();

    /**
     * Runs the given runnable on the UI thread.
     */
    void postOnUi(Runnable runnable);

    void setInteractive(boolean interactive);

    void setCropRegion(Rect rect);

    void setRtlLayout(boolean rtl);

    void setFloatingWindowEnabled(boolean enabled);

    void setFloatWindowHidden(boolean hidden);

    void setReduceMotion(boolean reduceMotion);

    void setSuperPowerSaveOn(boolean on);

    void setSplitGuideAction(Function0<Unit> action);

    /**
     * Receives the saved shot's uris once the save task has finished.
     */
    void setMainResult(ScreenShotMainResult result);

}
