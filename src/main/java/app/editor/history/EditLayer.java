/*
 * Contract for an editor layer: it draws operations, their handles and optional overlays,
 * screenshot and background, and it handles touch. Defaulted methods do nothing unless a layer
 * overrides them.
 */
package app.editor.history;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;

import app.editor.overlay.ScalablePath;

public interface EditLayer {

    void enter();

    default void restoreState(Bundle state) {}

    void drawOperation(Canvas canvas, ScalablePath op);

    void drawOperationHandles(Canvas canvas, ScalablePath op);

    default void drawOperationOverlay(Canvas canvas, ScalablePath op) {}

    default void drawScreenShot(Canvas canvas, Bitmap bmp) {}

    default void drawBackground(Canvas canvas) {}

    void handleTouch(MotionEvent event);

    void onTouchEvent(MotionEvent event);

    void exit();

    default void release() {}
}
