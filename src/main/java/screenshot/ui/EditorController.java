/*
 * Extends the display contract with an animation that can be started and finished, listener
 * management, and flags for visibility, fullscreen, selection, keyguard lock, camera start and
 * left alignment.
 */
package screenshot.ui;

import android.graphics.RectF;

import transition.AnimationCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface EditorController extends DisplayController {

    boolean isAnimating();

    /**
     * Animates toward the given rectangle and reports through onEnd; finishAnimation and
     * isAnimating cover the same animation.
     */
    void startAnimation(RectF rectF, AnimationCallback onEnd);

    void finishAnimation();

    void addListener(Function0<Unit> listener);

    void removeListener(Function0<Unit> listener);

    void restart();

    void setVisibleState(boolean visible);

    void setFullscreen(boolean fullscreen);

    void setSelectable(boolean selectable);

    void setKeyguardLocked(boolean locked);

    void addOnRemoveListener(Function0<Unit> listener);

    void setCameraStart(boolean cameraStart);

    boolean isCameraStart();

    void setLeftAligned(boolean leftAligned);

}
