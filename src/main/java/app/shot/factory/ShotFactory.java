/*
 * Builds capturers for screenshot functions: createCapturer picks the screenshot, scroll-shot or
 * area-shot implementation, and createRecorder returns null for every input, leaving recording to
 * RecorderFactory.
 */
package app.shot.factory;

import quavito.AreaShotter;
import app.callback.ContextCallback;
import app.callback.FlagCallback;
import com.vivo.smartshot.base.BaseFunction;
import com.vivo.smartshot.screenshot.ScreenshotTaker;
import rennebex.ScrollShotter;

public final class ShotFactory extends ShotComponentFactory {

    @Override
    public FlagCallback createRecorder(BaseFunction baseFunction) {
        return null;
    }

    @Override
    public ContextCallback createCapturer(BaseFunction baseFunction) {
        return switch (baseFunction) {
            case SCREEN_SHOT -> new ScreenshotTaker();
            case SCROLL_SHOT -> new ScrollShotter();
            case AREA_SHOT -> new AreaShotter();
            case RECT_SHOT -> new AreaShotter();
            // Every other function, recording ones included, also gets an AreaShotter, so for a
            // non-null function this method never returns null.
            default -> new AreaShotter();
        };
    }
}
