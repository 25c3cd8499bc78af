// Stand-in for com.vivo.widget.hover.scene.SegmentScene of the vendor pointer hover-effect library (absent
// here): the buttons of a title bar. Only the member the code calls is here.
package com.vivo.widget.hover.scene;

import com.vivo.widget.hover.base.Scene;

public class SegmentScene extends Scene {
    public SegmentScene() {
        super();
    }
}
