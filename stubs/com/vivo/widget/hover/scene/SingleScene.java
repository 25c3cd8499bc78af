// Stand-in for com.vivo.widget.hover.scene.SingleScene of the vendor pointer hover-effect library (absent
// here): separate targets; the pointer stays snapped only while inside one target's outer rect. Only the
// member the code calls is here.
package com.vivo.widget.hover.scene;

import android.graphics.Rect;

import com.vivo.widget.hover.base.Scene;

public class SingleScene extends Scene {
    public SingleScene(long moveDuration, float targetMoveX, float targetMoveY, float hoverMoveX,
            float hoverMoveY) {
        super(moveDuration, targetMoveX, targetMoveY, hoverMoveX, hoverMoveY);
    }

    @Override
    public boolean isInRegion(int x, int y) {
        for (Rect rect : targetRects) {
            if (rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }
}
