// Stand-in for com.vivo.widget.hover.scene.HorizontalScene of the vendor pointer hover-effect library
// (absent here): targets in a row; the pointer stays snapped while inside the bounds of the row. Only the
// member the code calls is here.
package com.vivo.widget.hover.scene;

import com.vivo.widget.hover.base.Scene;

public class HorizontalScene extends Scene {
    public HorizontalScene(long moveDuration, float targetMoveX, float targetMoveY, float hoverMoveX,
            float hoverMoveY) {
        super(moveDuration, targetMoveX, targetMoveY, hoverMoveX, hoverMoveY);
    }
}
