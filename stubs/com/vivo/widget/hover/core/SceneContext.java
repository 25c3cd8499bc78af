// Stand-in for com.vivo.widget.hover.core.SceneContext of the vendor pointer hover-effect library (absent
// here; its user core.MultiShadowHelper is in src/main/java): answers, for a target, its scene (or the
// default scene), the scene's move duration and move factors, whether the pointer is still in the scene's
// region, and moves the hover view with the pointer. Only what MultiShadowHelper uses is here.
package com.vivo.widget.hover.core;

import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.TargetView;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SceneContext {
    private final Scene defaultScene;

    public SceneContext(Scene defaultScene) {
        this.defaultScene = defaultScene;
    }

    public Scene getCurrentScene(TargetView target) {
        if (target == null) {
            return null;
        }
        return target.getScene() != null ? target.getScene() : defaultScene;
    }

    public long getCurrentMoveDuration(TargetView target) {
        Scene scene = getCurrentScene(target);
        return scene != null ? scene.getMoveDuration() : defaultScene.getMoveDuration();
    }

    public float[] getCurrentMoveCoefficient(TargetView target) {
        Scene scene = getCurrentScene(target);
        return (scene != null ? scene : defaultScene).getTargetMoveFactors();
    }

    public boolean isCursorInRegion(int x, int y, Scene scene) {
        return scene != null && scene.isInRegion(x, y);
    }

    /** Shifts the hover view by the pointer move (dx, dy) times the scene's shadow factors. */
    public void offsetHoverRegion(int dx, int dy, int x, int y, Rect region, TargetView target,
            AbsHoverView hoverView) {
        Scene scene = getCurrentScene(target);
        float[] factors = (scene != null ? scene : defaultScene).getHoverMoveFactors();
        hoverView.setTranslationX(hoverView.getTranslationX() + dx * factors[0]);
        hoverView.setTranslationY(hoverView.getTranslationY() + dy * factors[1]);
    }

    /** Rebuilds every scene's region from the outer rects of its targets. */
    public void setEffectSceneAndRegion(Map<View, List<TargetView>> targetInformation) {
        Set<Scene> scenes = new LinkedHashSet<>();
        scenes.add(defaultScene);
        for (List<TargetView> targets : targetInformation.values()) {
            if (targets == null) {
                continue;
            }
            for (TargetView target : targets) {
                if (target != null) {
                    scenes.add(getCurrentScene(target));
                }
            }
        }
        for (Scene scene : scenes) {
            scene.clearRegion();
        }
        for (List<TargetView> targets : targetInformation.values()) {
            if (targets == null) {
                continue;
            }
            for (TargetView target : targets) {
                if (target != null) {
                    getCurrentScene(target).addTarget(target);
                }
            }
        }
    }
}
