package screenshot.ui;

import android.graphics.RectF;

import callback.AnimationCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Adds animation control, listener registration and view-state toggles on top of display control.
 */
public interface EditorController extends DisplayController {

    boolean isAnimating();

    void startAnimation(RectF rectF, AnimationCallback onEnd);

    void finishAnimation();

    /**
     * These listeners are registered apart from the capture and save listeners of
     * DisplayController.
     */
    void addListener(Function0<Unit> listener);

    void removeListener(Function0<Unit> listener);

    void restart();

    void setAnimationEnabled(boolean enabled);

    void setVisibleState(boolean visible);

    void setFullscreen(boolean fullscreen);

    void setSelectable(boolean selectable);

    void setTouchable(boolean touchable);

    void setOpaque(boolean opaque);

}
