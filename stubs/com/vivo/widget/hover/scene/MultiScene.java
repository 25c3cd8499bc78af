// Stand-in for com.vivo.widget.hover.scene.MultiScene of the vendor pointer hover-effect library (absent
// here): the scene of targets registered without one. Only the member the code calls is here.
package com.vivo.widget.hover.scene;

import com.vivo.widget.hover.base.Scene;

public class MultiScene extends Scene {
    public MultiScene() {
        super();
    }
}
