/*
 * Computes two rectangles in the decor layout's coordinate space for registered hover targets. The
 * hotspot is the target's on-screen bounds; the outer rect is resized around the hotspot's center
 * to a preset width and height. Targets are grouped in a map from parent view to a TargetView
 * list. computeAllTargetsPosition walks every parent, computeTargetsPosition handles a single
 * parent, and unitedTargetAxis handles a plain list using sizes from the caller. A hidden or fully
 * transparent decor, window or target gets empty rects, which takes it out of snapping. The
 * title-bar update methods rebuild a registered parent's list from its current children, and
 * computeAllTargetsPosition runs two of them before reading each list.
 */
package com.vivo.widget.hover.utils;

import com.vivo.smartshot.utils.LogUtils2;

import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageButton;

import com.vivo.widget.hover.scene.SegmentScene;
import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Information: 坐标系工具类
 */
public class CoordinateUtils {
    /**
     * 更新所有注册了的目标信息
     */
    public static void computeAllTargetsPosition(ViewGroup decorLayout,
                                                 Map<View, List<TargetView>> targetsMap) {
        // A null decor or a null or empty map is rejected with an error log, and nothing is
        // modified.
        boolean isNull = decorLayout == null;
        boolean isEmpty = targetsMap == null || targetsMap.isEmpty();
        if (isNull || isEmpty) {
            LogUtils2.e("Parameter error, unable to compute !, decorIsNull: " + isNull + ", targetMapIsNull: " + isEmpty);
            return;
        }
        // The decor counts as hidden when it is INVISIBLE or GONE or its alpha is exactly 0. In
        // that case both rects of every target are emptied so none can snap.
        boolean isGone = decorLayout.getVisibility() != View.VISIBLE;
        boolean isTransparent = decorLayout.getAlpha() == 0f;
        // 当前母容器不可见，所有target全部吸附失效
        if (isGone || isTransparent) {
            for (Map.Entry<View, List<TargetView>> entry : targetsMap.entrySet()) {
                final List<TargetView> targetsList = entry.getValue();
                if (targetsList == null || targetsList.isEmpty()) {
                    LogUtils2.i("The current target object is empty !");
                    continue;
                }
                for (TargetView targetView : targetsList) {
                    if (null == targetView) {
                        continue;
                    }
                    targetView.getHotSpot().setEmpty();
                    targetView.getOuterRect().setEmpty();
                    LogUtils2.i("target " + targetView.getTargetView() + " is empty !");
                }
            }
            LogUtils2.i("The decor layout is not visible, set all empty !, visible: " + isGone + ", transparent: " + isTransparent);
            return;
        }

        // 获取母容器的绝对坐标系信息，方便后面的做偏移
        Rect rectDecorAbsolute = new Rect();
        // Global visible bounds are in screen space; each target's bounds are later offset by this
        // rect's top-left corner to make them decor-relative.
        decorLayout.getGlobalVisibleRect(rectDecorAbsolute);

        // 遍历每一个父容器，逐个刷新更新子控件
        for (Map.Entry<View, List<TargetView>> entry : targetsMap.entrySet()) {
            // 遍历的是父容器
            View keyParent = entry.getKey();

            if (keyParent == null) {
                continue;
            }
            // For title-view parents the target list is rebuilt from the current children, and
            // only afterwards is the list read below.
            if (ObjectUtils.isBbkTitleView(keyParent)) {
                updateBbkTitleView(keyParent, targetsMap);
            }
            if (ObjectUtils.isVivoTitleView(keyParent)) {
                updateVivoTitleView(keyParent, targetsMap);
            }

            final List<TargetView> targetsList = entry.getValue();
            if (targetsList == null || targetsList.isEmpty()) {
                LogUtils2.i("The current target object is empty !");
                continue;
            }

            int size = targetsList.size();
            for (int i = 0; i < size; i++) {
                TargetView targetView = targetsList.get(i);
                if (null == targetView) {
                    continue;
                }
                View target = targetView.getTargetView();
                if (null == target) {
                    continue;
                }
                // 吸附的条件：1、target所在窗口及自身可见；2、alpha不为0；3、isShown为true；
                if (target.getWindowVisibility() != View.VISIBLE
                        || target.getVisibility() != View.VISIBLE
                        || target.getAlpha() == 0f
                        || !target.isShown()) {
                    // Clearing rather than skipping prevents rects from an earlier pass from
                    // staying active on a target that has since become hidden.
                    targetsList.get(i).getHotSpot().setEmpty();
                    targetsList.get(i).getOuterRect().setEmpty();
                    LogUtils2.d("target " + target + " is empty !");
                    continue;
                }

                // 父容器是bbkTitleView，子控件是Button并且有文字时不吸附
                if (ObjectUtils.isBbkTitleView(keyParent)) {
                    // Only Buttons with non-empty text are excluded; icon-only Buttons and Buttons
                    // with empty text still get rects.
                    if (target instanceof Button && !TextUtils.isEmpty(((Button) target).getText())) {
                        targetsList.get(i).getHotSpot().setEmpty();
                        targetsList.get(i).getOuterRect().setEmpty();
                        LogUtils2.d("target " + target + " is a text button !");
                        continue;
                    }
                }

                // 获取子控件的绝对坐标系信息
                Rect rectTargetAbsolute = new Rect();
                target.getGlobalVisibleRect(rectTargetAbsolute);
                // 用target的左上角坐标系减去母容器的左上角坐标系，获得相对母容器的target左上角坐标系
                int left = rectTargetAbsolute.left - rectDecorAbsolute.left;
                int top = rectTargetAbsolute.top - rectDecorAbsolute.top;
                // Example: a decor rect starting at (0, 80) and a target rect (100, 200, 148, 248)
                // give left 100, top 120, right 148, bottom 168.
                int right = left + rectTargetAbsolute.width();
                int bottom = top + rectTargetAbsolute.height();

                // Each edge is clamped at 0 separately, so a target reaching above or left of the
                // decor is cut at the decor edge rather than shifted.
                targetsList.get(i).setHotSpot(Math.max(0, left), Math.max(0, top), Math.max(0, right), Math.max(0, bottom));
                LogUtils2.d("target " + i + " " + target + " with hotspot: " + targetsList.get(i).getHotSpot().toString());

                // 设置了单个item的宽高时，以中心点辐射得到外部区域
                int width = targetsList.get(i).getWidth();
                int height = targetsList.get(i).getHeight();
                // A zero width or height leaves that axis of the outer rect equal to the hotspot.
                // Continuing the example, width 72 gives half 36 and center (148-100)/2+100 = 124,
                // so the outer rect spans 88..160. An odd width such as 73 also gives half 36
                // because of integer division.
                if (width != 0) {
                    int newWidth = width / 2;
                    int center = (right - left) / 2 + left;
                    right = center + newWidth;
                    left = center - newWidth;
                }
                if (height != 0) {
                    int newHeight = height / 2;
                    int center = (bottom - top) / 2 + top;
                    bottom = center + newHeight;
                    top = center - newHeight;
                }

                targetsList.get(i).setOuterRect(Math.max(0, left), Math.max(0, top), Math.max(0, right), Math.max(0, bottom));
                LogUtils2.d("target " + i + " " + target + " with outer: " + targetsList.get(i).getOuterRect().toString());
            }
            // Writes the same list back under its key; the rects were already updated in place
            // through the TargetView objects.
            targetsMap.put(keyParent, targetsList);
        }
    }

    /**
     * 更新指定的子容器
     *
     * @param decorLayout 需要更新的子容器的母容器
     * @param parent      需要更新的子容器
     * @param targetsMap  需要更新的子容器集合
     */
    public static void computeTargetsPosition(ViewGroup decorLayout, View parent,
                                              Map<View, List<TargetView>> targetsMap, boolean isOrigin) {
        // The parent must already be a key in the map; an unregistered parent is rejected, not
        // added.
        boolean isNull = decorLayout == null || parent == null;
        boolean isEmpty = targetsMap == null || targetsMap.isEmpty();
        if (isNull || isEmpty || !targetsMap.containsKey(parent)) {
            LogUtils2.e("Parameter error, unable to compute !");
            return;
        }
        final List<TargetView> targetsList = targetsMap.get(parent);

        if (targetsList == null || targetsList.isEmpty()) {
            LogUtils2.i("The current target object is empty, parent=" + parent);
            return;
        }

        // 当前母容器不可见，所有target全部吸附失效
        if (!isOrigin || decorLayout.getVisibility() != View.VISIBLE
                || decorLayout.getAlpha() == 0f || !parent.isShown()) {
            // Passing isOrigin as false empties every rect of this parent, the same result as a
            // hidden decor or a parent that is not shown.
            for (TargetView targetView : targetsList) {
                targetView.getHotSpot().setEmpty();
                targetView.getOuterRect().setEmpty();
                LogUtils2.i("target " + targetView.getTargetView() + " is empty !");
            }
            return;
        }

        // 获取母容器的绝对坐标系信息，方便后面的做偏移
        Rect rectDecorAbsolute = new Rect();
        decorLayout.getGlobalVisibleRect(rectDecorAbsolute);


        int size = targetsList.size();
        for (int i = 0; i < size; i++) {
            View target = targetsList.get(i).getTargetView();
            if (null == target) {
                continue;
            }

            // 吸附的条件：1、target所在窗口及自身可见；2、alpha不为0；3、isShown为true；
            if (target.getWindowVisibility() != View.VISIBLE
                    || target.getVisibility() != View.VISIBLE
                    || target.getAlpha() == 0f
                    || !target.isShown()) {
                targetsList.get(i).getHotSpot().setEmpty();
                targetsList.get(i).getOuterRect().setEmpty();
                LogUtils2.i("target " + target + " is empty !");
                continue;
            }

            // 父容器是bbkTitleView，子控件是Button并且有文字时不吸附
            if (ObjectUtils.isBbkTitleView(parent)) {
                if (target instanceof Button && !TextUtils.isEmpty(((Button) target).getText())) {
                    targetsList.get(i).getHotSpot().setEmpty();
                    targetsList.get(i).getOuterRect().setEmpty();
                    LogUtils2.i("target " + targetsList.get(i).getTargetView() + " is text button !");
                    continue;
                }
            }

            // 获取子控件的绝对坐标系信息，并按测量宽高以中心点重新定位
            Rect rectSonAbsolute = new Rect();
            target.getGlobalVisibleRect(rectSonAbsolute);
            int hw = target.getMeasuredWidth()/2;
            int vw = target.getMeasuredHeight()/2;
            // The visible rect keeps its center but takes the measured size. Example: visible rect
            // (100, 200, 148, 248) with a measured size of 60x40 gives hw 30, vw 20 and the rect
            // (94, 204, 154, 244).
            rectSonAbsolute.set(rectSonAbsolute.centerX() - hw, rectSonAbsolute.centerY() - vw, rectSonAbsolute.centerX() + hw, rectSonAbsolute.centerY() + vw);

            int left = rectSonAbsolute.left - rectDecorAbsolute.left;
            int top = rectSonAbsolute.top - rectDecorAbsolute.top;

            // right and bottom use the full measured size, not the re-centered rect. An odd
            // measured width such as 61 therefore spans 61 px here, while the re-centered rect
            // spans 60.
            int right = left + target.getMeasuredWidth();
            int bottom = top + target.getMeasuredHeight();

            targetsList.get(i).setHotSpot(Math.max(0, left), Math.max(0, top), Math.max(0, right), Math.max(0, bottom));
            LogUtils2.d("target " + i + " " + target + " with hotspot: " + targetsList.get(i).getHotSpot().toString());

            // Same center-based resizing of the outer rect as in computeAllTargetsPosition,
            // followed by clamping at 0.
            int width = targetsList.get(i).getWidth();
            int height = targetsList.get(i).getHeight();
            if (width != 0) {
                int newWidth = width / 2;
                int center = (right - left) / 2 + left;
                right = center + newWidth;
                left = center - newWidth;
            }
            if (height != 0) {
                int newHeight = height / 2;
                int center = (bottom - top) / 2 + top;
                bottom = center + newHeight;
                top = center - newHeight;
            }

            targetsList.get(i).setOuterRect(Math.max(0, left), Math.max(0, top), Math.max(0, right), Math.max(0, bottom));
            LogUtils2.d("target " + i + " " + target + " with outer: " + targetsList.get(i).getOuterRect().toString());
        }

        targetsMap.put(parent, targetsList);
    }

    private static int dpToPx(int dp) {
        // Multiplies by the system display density and rounds; for example, density 2.75 turns 36
        // dp into 99 px and 8 dp into 22 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * 根据传进来的范围将坐标系紧密包围
     *
     * @param hotSpotWidth  外部区域宽度，为0时不调整
     * @param hotSpotHeight 外部区域高度，为0时不调整
     */
    public static void unitedTargetAxis(ViewGroup decorLayout, List<TargetView> targetViews,
                                        int partType, int moduleType, int hotSpotWidth, int hotSpotHeight) {
        // 更新全局容器下的子控件的坐标系
        if (decorLayout.getVisibility() != View.VISIBLE ||
                decorLayout.getAlpha() == 0f) {
            // Here only the decor's visibility and alpha are checked before every target's rects
            // are emptied.
            for (TargetView targetView : targetViews) {
                targetView.getHotSpot().setEmpty();
                targetView.getOuterRect().setEmpty();
            }
            return;
        }

        Rect rectDecorAbsolute = new Rect();
        decorLayout.getGlobalVisibleRect(rectDecorAbsolute);

        for (TargetView targetView : targetViews) {
            View target = targetView.getTargetView();

            // Targets are tested only for their own visibility and alpha. Coordinates below are
            // not clamped, so rects can be negative when a target lies above or left of the decor.
            if (target.getVisibility() != View.VISIBLE ||
                    target.getAlpha() == 0f) {
                targetView.getHotSpot().setEmpty();
                targetView.getOuterRect().setEmpty();
                continue;
            }
            // 获取子控件的绝对坐标信息
            Rect rectTargetAbsolute = new Rect();
            target.getGlobalVisibleRect(rectTargetAbsolute);

            // 得到子控件相对于母容器根节点的坐标
            int left = rectTargetAbsolute.left - rectDecorAbsolute.left;
            int top = rectTargetAbsolute.top - rectDecorAbsolute.top;

            int right = left + rectTargetAbsolute.width();
            int bottom = top + rectTargetAbsolute.height();

            targetView.setHotSpot(left, top, right, bottom);

            // hotSpotWidth and hotSpotHeight take the place of the per-target sizes used by the
            // other methods; 0 keeps that axis of the outer rect equal to the hotspot.
            if (hotSpotWidth != 0) {
                int newWidth = hotSpotWidth / 2;
                int center = (right - left) / 2 + left;
                right = center + newWidth;
                left = center - newWidth;
            }
            if (hotSpotHeight != 0) {
                int newHeight = hotSpotHeight / 2;
                int center = (bottom - top) / 2 + top;
                bottom = center + newHeight;
                top = center - newHeight;
            }

            targetView.setOuterRect(left, top, right, bottom);
        }
    }

    /**
     * 更新bbkTitleView下的子控件坐标系信息
     */
    public static void updateBbkTitleView(View parent, Map<View, List<TargetView>> multiMap) {
        // Only refreshes parents that are already registered in the map.
        if (!ObjectUtils.isBbkTitleView(parent) || !multiMap.containsKey(parent)) {
            LogUtils2.e("Parameter error, unable to update BbkTitleView !");
            return;
        }

        final ViewGroup rootView = (ViewGroup) parent;
        List<TargetView> list = new ArrayList<>();
        // The children at indices 1 and 2 are cast to ViewGroup. Every child of those two groups
        // becomes a target, left group first.
        ViewGroup left = (ViewGroup) rootView.getChildAt(1);
        ViewGroup right = (ViewGroup) rootView.getChildAt(2);

        // One SegmentScene instance is shared by all targets created in this call.
        SegmentScene segmentScene = new SegmentScene();

        if (left != null) {
            for (int i = 0; i < left.getChildCount(); i++) {
                View child = left.getChildAt(i);
                // Each target is built with 36 dp, 36 dp and 8 dp converted to pixels, the
                // constant 1, the shared scene and the title view as root.
                list.add(new TargetView(child, dpToPx(36), dpToPx(36), dpToPx(8),
                    1, segmentScene, rootView));
            }
        }

        if (right != null) {
            for (int i = 0; i < right.getChildCount(); i++) {
                View child = right.getChildAt(i);
                list.add(new TargetView(child, dpToPx(36), dpToPx(36), dpToPx(8),
                    1, segmentScene, rootView));
            }
        }

        // Replaces the whole previous list, so rects computed earlier for this parent are gone
        // until the next position pass.
        multiMap.put(parent, list);
        LogUtils2.d("The updated size is " + list.size() + ", parent=" + parent);
    }

    /**
     * 刷新vToolbar下的子控件坐标
     */
    public static void updateVToolbar(View parent, Map<View, List<TargetView>> multiMap) {
        if (!ObjectUtils.isVToolbar(parent) || !multiMap.containsKey(parent)) {
            LogUtils2.e("Parameter error, unable to update VToolbar !");
            return;
        }

        final ViewGroup rootView = (ViewGroup) parent;
        List<TargetView> list = new ArrayList<>();

        View child1 = null;
        View child2 = null;

        // When several children match, each later match overwrites the variable, so the last one
        // wins for each slot.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            if (child instanceof AppCompatImageButton) {
                child1 = child;
            }
            if (ObjectUtils.isVActionMenuInternal(child)) {
                child2 = child;
            }
        }

        SegmentScene segmentScene = new SegmentScene();

        // Order in the new list: the image button first, then the menu's children in child order.
        if (child1 != null) {
            list.add(new TargetView(child1, dpToPx(36), dpToPx(36), dpToPx(8),
                1, segmentScene, rootView));
        }

        if (child2 != null) {
            // The matched menu view is cast to ViewGroup; its direct children become targets, not
            // the menu itself.
            ViewGroup parent1 = (ViewGroup) child2;
            int count = parent1.getChildCount();

            for (int i = 0; i < count; i++) {
                View child = parent1.getChildAt(i);
                list.add(new TargetView(child, dpToPx(36), dpToPx(36), dpToPx(8),
                    1, segmentScene, rootView));
            }
        }

        multiMap.put(parent, list);
        LogUtils2.d("updateVToolbar, updated size is " + list.size() + ", parent=" + parent);
    }

    /**
     * 刷新VivoTitleView下的子控件坐标
     */
    public static void updateVivoTitleView(View parent, Map<View, List<TargetView>> multiMap) {
        if (!ObjectUtils.isVivoTitleView(parent) || !multiMap.containsKey(parent)) {
            LogUtils2.e("Parameter error, unable to update VivoTitleView !");
            return;
        }

        final ViewGroup rootView = (ViewGroup) parent;
        List<TargetView> list = new ArrayList<>();

        View child1 = null;
        View child2 = null;

        // Same scan as updateVToolbar, except the menu is recognized with isActionMenuInternal.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            if (child instanceof AppCompatImageButton) {
                child1 = child;
            }
            if (ObjectUtils.isActionMenuInternal(child)) {
                child2 = child;
            }
        }

        SegmentScene segmentScene = new SegmentScene();

        if (child1 != null) {
            list.add(new TargetView(child1, dpToPx(36), dpToPx(36), dpToPx(8),
                1, segmentScene, rootView));
        }

        if (child2 != null) {
            ViewGroup parent1 = (ViewGroup) child2;
            int count = parent1.getChildCount();

            for (int i = 0; i < count; i++) {
                View child = parent1.getChildAt(i);
                list.add(new TargetView(child, dpToPx(36), dpToPx(36), dpToPx(8),
                    1, segmentScene, rootView));
            }
        }

        multiMap.put(parent, list);
        LogUtils2.d("updateVivoTitleView, updated size is " + list.size() + ", parent=" + parent);
    }
}
