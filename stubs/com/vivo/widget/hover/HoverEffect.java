// Stand-in for com.vivo.widget.hover.HoverEffect, the entry of the vendor pointer hover-effect library
// (absent here; other parts of the library are in src/main/java). It belongs to one root view: it keeps
// the registered hover targets keyed by their parent (sizes and radius given in dp), hands the root's hover
// and touch events to its HoverEventHelper, and recomputes target positions when the pointer enters. The
// effect is on while the secure setting DBUtils.HOVER_EFFECT_STATE is not 0 (on when unset). Only the
// members the code calls are here.
package com.vivo.widget.hover;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.utils.CoordinateUtils;
import com.vivo.widget.hover.utils.DBUtils;
import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HoverEffect {
    private final ViewGroup root;
    private final Map<View, List<TargetView>> targets = new LinkedHashMap<>();
    private HoverEventHelper helper;
    private boolean enabled = true;
    private float lastX;
    private float lastY;

    public HoverEffect(View root) {
        this.root = (ViewGroup) root;
    }

    public void setHoverEventHelper(HoverEventHelper helper) {
        this.helper = helper;
        helper.attach(root, targets);
    }

    public void setUseDarkMode(boolean darkMode) {
        if (helper != null) {
            helper.setUseDarkMode(darkMode);
        }
    }

    /** Rereads whether the hover effect is switched on. */
    public void updateEffectState() {
        enabled = DBUtils.getValueFromSettingSecure(root.getContext(), DBUtils.HOVER_EFFECT_STATE, 1) != 0;
    }

    /** Ends the effect: the pointer is released and the targets are dropped. */
    public void destroyEffect() {
        if (helper != null) {
            helper.resetPointer(false);
        }
        targets.clear();
    }

    public void dispatchHoverEvent(MotionEvent event) {
        if (helper == null || !enabled) {
            return;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                CoordinateUtils.computeAllTargetsPosition(root, targets);
                helper.updateRegion();
                helper.handleHoverEnter(x, y);
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                helper.handleHoverMove(x, y, x - lastX, y - lastY);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                helper.handleHoverExit(x, y);
                break;
            default:
                return;
        }
        lastX = x;
        lastY = y;
    }

    public void dispatchTouchEvent(MotionEvent event) {
        if (helper == null || !enabled) {
            return;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                helper.handleActionDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                helper.handleActionMove(x, y, x - lastX, y - lastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                helper.handleActionUp(x, y);
                break;
            default:
                return;
        }
        lastX = x;
        lastY = y;
    }

    /** Registers view as a target, grouped with the other targets of its parent. */
    public void addHoverTarget(View view, Scene scene, int widthDp, int heightDp, int radiusDp) {
        ViewParent parent = view.getParent();
        View key = parent instanceof View ? (View) parent : view;
        List<TargetView> list = targets.get(key);
        if (list == null) {
            list = new ArrayList<>();
            targets.put(key, list);
        }
        for (TargetView target : list) {
            if (target.getTargetView() == view) {
                return;
            }
        }
        list.add(newTarget(view, scene, widthDp, heightDp, radiusDp, key));
    }

    /** Registers views as one group of targets under root. */
    public void addHoverTargets(List<View> views, ViewGroup group, Scene scene, int widthDp, int heightDp,
            int radiusDp) {
        List<TargetView> list = new ArrayList<>();
        for (View view : views) {
            list.add(newTarget(view, scene, widthDp, heightDp, radiusDp, group));
        }
        targets.put(group, list);
    }

    /** Registers the children of container as one group of targets. */
    public void addHoverTargets(View container, Scene scene, int widthDp, int heightDp, int radiusDp) {
        List<TargetView> list = new ArrayList<>();
        if (container instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) container;
            for (int i = 0; i < group.getChildCount(); i++) {
                list.add(newTarget(group.getChildAt(i), scene, widthDp, heightDp, radiusDp, container));
            }
        }
        targets.put(container, list);
    }

    /** Registers the current children of container again (they change as a list scrolls). */
    public void updateHoverTargets(View container, Scene scene, int widthDp, int heightDp, int radiusDp) {
        addHoverTargets(container, scene, widthDp, heightDp, radiusDp);
    }

    /** Recomputes the rects of the targets of view (a group key, or a target of one). */
    public void updateTargetsPosition(View view) {
        View key = view;
        if (!targets.containsKey(key) && view.getParent() instanceof View) {
            key = (View) view.getParent();
        }
        CoordinateUtils.computeTargetsPosition(root, key, targets, true);
        if (helper != null) {
            helper.updateRegion();
        }
    }

    private TargetView newTarget(View view, Scene scene, int widthDp, int heightDp, int radiusDp, View parent) {
        float density = root.getResources().getDisplayMetrics().density;
        return new TargetView(view, Math.round(widthDp * density), Math.round(heightDp * density),
                Math.round(radiusDp * density), scene, parent);
    }
}
