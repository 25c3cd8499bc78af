/*
 * Builds screen recorders: createRecorder maps the full-screen and area recording functions to
 * their starter objects and returns null for any other function, while createCapturer returns null
 * for every input, so callers needing a capturer must use ShotFactory instead.
 */
package app.shot.factory;

import app.callback.ContextCallback;
import app.callback.FlagCallback;
import com.vivo.smartshot.arearecorder.AreaScreenRecorderStarter;
import com.vivo.smartshot.base.BaseFunction;
import app.screenrecord2.FullScreenRecordStarter;

public final class RecorderFactory extends ShotComponentFactory {

    /**
     * 创建器：录屏（全屏或区域）
     *
     * @param baseFunction 功能符
     * @return 所创建的录屏器实例对象，不支持的功能返回 null
     */
    @Override
    public FlagCallback createRecorder(BaseFunction baseFunction) {
        return switch (baseFunction) {
            case FULL_SCREEN_RECORD -> new FullScreenRecordStarter();
            case AREA_SCREEN_RECORD -> new AreaScreenRecorderStarter();
            default -> null;
        };
    }

    @Override
    public ContextCallback createCapturer(BaseFunction baseFunction) {
        return null;
    }
}
