/*
 * Drives a hover shadow that follows a mouse pointer over groups of registered targets and
 * reshapes itself from a small circle to fit the target under the cursor. Hover enter builds the
 * shadow and places it. Hover move runs a three-state machine (NONE, TARGET, REGION) that lays the
 * shadow onto a target, slides it between targets with one reusable animator, lets it drift inside
 * a scene region, or sends it out. Hover exit tears the shadow down. Targets left and entered
 * during a move are collected in mOutTarget and mInTarget and notified at the end of
 * handleHoverMove, exit before enter. mHoverRegion, mCurrentTarget and mCurrentStatus are shared
 * by every handler, and several helpers change them as a side effect.
 */
package com.vivo.widget.hover.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.vivo.smartshot.R;
import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.scene.MultiScene;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.widget.hover.utils.ObjectUtils;
import com.vivo.widget.hover.utils.ReflectionUtils;
import com.vivo.widget.hover.view.MultiShadowView;
import com.vivo.widget.hover.view.TargetView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultiShadowHelper extends HoverEventHelper {

    /**
     * Bounds of the shadow in overlay coordinates. The shadow's methods, this class and
     * mSceneContext.offsetHoverRegion all change this one instance in place, so it always holds
     * the latest layout.
     */
    private final Rect mHoverRegion = new Rect();

    private Status mCurrentStatus = Status.NONE;
    /**
     * Created on first use and reused for every move between targets, so its listeners are
     * registered only once.
     */
    private ValueAnimator mMoveAnimator;
    private final PathInterpolator mInterpolator = new PathInterpolator(0.26f, 0.11f, 0.26f, 1f);
    /**
     * Start size for the next move animation, taken from the target the cursor just left.
     */
    private int mLastWidth;
    private int mLastHeight;
    /**
     * True from the move animator's start until it ends or is cancelled. While it is set, the
     * TARGET branch does not offset the shadow or move the target.
     */
    private boolean inAnimation;
    /**
     * Set when checkPosition forces the shadow out, and cleared when the shadow's exit animation
     * ends. While it is set, the NONE branch will not lay the shadow onto a target.
     */
    private TargetView mCheckoutTarget;
    private final SceneContext mSceneContext;

    public MultiShadowHelper(Context context) {
        super(context, new MultiShadowView(context));

        mSceneContext = new SceneContext(new MultiScene());
    }

    /**
     * Returns null when no target is active, and that null is passed on to
     * mSceneContext.isCursorInRegion.
     */
    private Scene getCurrentScene() {
        return mCurrentTarget != null ? mCurrentTarget.getScene() : null;
    }

    /**
     * @param curTarget 当前目标
     * @return 所有同一父布局下的目标中最大的宽高
     */
    private int[] getMaxWidthAndHeight(TargetView curTarget) {
        // Starts from the current target's own size, so a target with no sibling list still gets
        // its own size. Width and height are maximised separately: with the current target at
        // 40x20 and a sibling at 30x50, the result is 40x50.
        int width = curTarget.getOuterRect().width();
        int height = curTarget.getOuterRect().height();
        View view = curTarget.getParent();
        if (view != null) {
            List<TargetView> list = mTargetInformation.get(view);
            if (list != null) {
                for (TargetView target : list) {
                    Rect rect = target.getOuterRect();
                    if (rect.width() > width || rect.height() > height) {
                        width = Math.max(width, rect.width());
                        height = Math.max(height, rect.height());
                    }
                }
            }
        }
        return new int[]{width, height};
    }

    private void initHoverView(int x, int y) {
        // The circle starts as a square of side 2×radius centred on the cursor. For example, a
        // radius of 12 at (50, 80) gives the rect (38, 68, 62, 92).
        int radius = mContext.getResources().getDimensionPixelSize(R.dimen.vigour_pointer_radius);

        mHoverRegion.set(x - radius, y - radius, x + radius, y + radius);

        mHoverView.setFirst(true);
        mHoverView.init(mHoverRegion, radius, null);
        // The shadow is added to the overlay hidden. It becomes visible through its own enter
        // logic or when the move animator starts.
        mHoverView.setVisibility(View.INVISIBLE);
        mDecorOverlay.add(mHoverView);
        mHoverView.setAnimatorListener(new AbsHoverView.AnimatorListener() {
            @Override
            public void onEnterAnimatorStart() {

            }

            @Override
            public void onEnterAnimatorEnd() {

            }

            @Override
            public void onExitAnimatorStart() {

            }

            @Override
            public void onExitAnimatorEnd() {
                mCheckoutTarget = null;
            }
        });
    }

    /**
     * Stops at the first hot spot that contains the point, and as a side effect makes that target
     * current and sets the status to TARGET. Callers read mCurrentTarget straight after this call
     * to get the target that was hit. A map key whose ViewGroup parent reports a different first
     * hover child is skipped. A null key, or a key with no ViewGroup parent, is always searched.
     */
    private boolean isCursorInAnyTarget(int x, int y) {
        boolean result = false;
        Iterator<Map.Entry<View, List<TargetView>>> iterator = mTargetInformation.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<View, List<TargetView>> entry = iterator.next();
            View view = entry.getKey();
            if (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view.getParent();
                View child = ReflectionUtils.getFirstHoverChild(parent);
                if (child == null || child != view) {
                    continue;
                }
            }
            List<TargetView> list = entry.getValue();
            if (list != null) {
                for (TargetView target : list) {
                    Rect indexFrame = target.getHotSpot();
                    if (indexFrame.contains(x, y)) {
                        mCurrentTarget = target;
                        mCurrentStatus = Status.TARGET;
                        result = true;
                        break;
                    }
                }
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    private boolean isCursorInTarget(TargetView target, int x, int y) {
        if (target == null) {
            return false;
        }

        Rect hotSpot = target.getHotSpot();

        return hotSpot.contains(x, y);
    }

    /**
     * Cancels any move in progress and resets translation so the exit animation starts from the
     * untranslated layout. With hasTarget false, the caller stays responsible for notifying the
     * target, which it does through mOutTarget. mCurrentTarget is left in place.
     */
    private void layoutHoverViewOut(int x, int y, boolean hasTarget) {
        LogUtils2.d("layout hover view out");
        if (mMoveAnimator != null && mMoveAnimator.isRunning()) {
            mMoveAnimator.cancel();
            inAnimation = false;
        }
        mCurrentStatus = Status.NONE;

        mHoverView.setTranslationX(0);
        mHoverView.setTranslationY(0);

        if (hasTarget) {
            mTargetHelper.exit(mCurrentTarget);
            mCurrentTarget = null;
        }

        mHoverView.exit(x, y, mHoverRegion);
    }

    private void layoutHoverViewToTarget(int x, int y) {
        // Sizes the shadow to the largest target in the same parent group, centred on the cursor.
        // For example, a maximum of 120x60 gives w=60 and h=30, so a cursor at (200, 300) gives
        // the region (140, 270, 260, 330).
        int[] maxWidthAndHeight = getMaxWidthAndHeight(mCurrentTarget);
        int w = maxWidthAndHeight[0] / 2;
        int h = maxWidthAndHeight[1] / 2;

        mHoverRegion.set(x - w, y - h, x + w, y + h);

        mHoverView.enter(x, y, mCurrentTarget.getRadius(), mHoverRegion, mCurrentTarget.getOuterRect());
        LogUtils2.d("target: " + mCurrentTarget.getOuterRect().toString() + ", x: " + x + ", y: " + y);
    }

    private void moveHoverViewToAnotherTarget() {
        if (mMoveAnimator == null) {
            mMoveAnimator = new ObjectAnimator();
            mMoveAnimator.setInterpolator(mInterpolator);
            mMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame moves mHoverRegion by the difference between the animated centre
                    // and its current centre. For example, with the region centred at x=100 and an
                    // animated x of 130, the offset is 30, so the region tracks the animated
                    // position without drift.
                    int centerX = (Integer) animation.getAnimatedValue("positionX");
                    int centerY = (Integer) animation.getAnimatedValue("positionY");

                    int offsetX = centerX - mHoverRegion.centerX();
                    int offsetY = centerY - mHoverRegion.centerY();

                    int width = (Integer) animation.getAnimatedValue("width");
                    int height = (Integer) animation.getAnimatedValue("height");
                    float tX = (Float) animation.getAnimatedValue("translationX");
                    float tY = (Float) animation.getAnimatedValue("translationY");
                    if (mHoverView != null) {
                        mHoverView.setTranslationX(tX);
                        mHoverView.setTranslationY(tY);
                        mHoverView.updateShape(width, height);
                        mHoverRegion.offset(offsetX, offsetY);
                        mHoverView.updateLayout(mHoverRegion.left, mHoverRegion.top, mHoverRegion.right, mHoverRegion.bottom);
                        mHoverView.invalidate();
                    }
                }
            });
            mMoveAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mHoverView != null) {
                        mHoverView.setVisibility(View.VISIBLE);
                    }
                    inAnimation = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    inAnimation = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    inAnimation = false;
                }
            });
        }

        // The duration depends on the scene of the destination target, so it is set again on every
        // call.
        mMoveAnimator.setDuration(mSceneContext.getCurrentMoveDuration(mCurrentTarget));
        if (mHoverView != null) {
            mHoverView.setVisibility(View.VISIBLE);
            mHoverView.endAnimator();
        }

        // oHeight carries the starting width (it feeds the "width" holder) and oWidth carries the
        // starting height.
        int oHeight = mLastWidth;
        int oWidth = mLastHeight;
        // When a move is interrupted, the new animation starts from the size reached so far rather
        // than from the last target's size. The values are read before cancel.
        if (mMoveAnimator.isRunning()) {
            oHeight = (Integer) mMoveAnimator.getAnimatedValue("width");
            oWidth = (Integer) mMoveAnimator.getAnimatedValue("height");
            mMoveAnimator.cancel();
        }
        // mOutTarget and mInTarget are only both set for a direct target-to-target move. When the
        // two targets belong to different scenes, the shadow is first laid out at its current
        // centre with the new group's maximum size.
        if (mOutTarget != null && mInTarget != null) {
            Scene oScene = mSceneContext.getCurrentScene(mOutTarget);
            Scene iScene = mSceneContext.getCurrentScene(mInTarget);
            if (oScene != null && iScene != null && oScene != iScene) {
                int[] maxSize = getMaxWidthAndHeight(mInTarget);
                int w = maxSize[0] / 2;
                int h = maxSize[1] / 2;
                int cX = mHoverView.getLeft() + (mHoverView.getRight() - mHoverView.getLeft()) / 2;
                int cY = mHoverView.getTop() + (mHoverView.getBottom() - mHoverView.getTop()) / 2;
                mHoverView.updateLayout(cX - w, cY - h, cX + w, cY + h);
            }
        }

        PropertyValuesHolder widthHolder = PropertyValuesHolder.ofInt("width", oHeight, mCurrentTarget.getWidth());
        PropertyValuesHolder heightHolder = PropertyValuesHolder.ofInt("height", oWidth, mCurrentTarget.getHeight());
        PropertyValuesHolder positionXHolder = PropertyValuesHolder.ofInt("positionX", mHoverRegion.centerX(), mCurrentTarget.getHotSpot().centerX());
        PropertyValuesHolder positionYHolder = PropertyValuesHolder.ofInt("positionY", mHoverRegion.centerY(), mCurrentTarget.getHotSpot().centerY());
        // Any translation left from earlier drift is animated back to zero alongside the size and
        // position.
        PropertyValuesHolder translationXHolder = PropertyValuesHolder.ofFloat("translationX", mHoverView.getTranslationX(), 0);
        PropertyValuesHolder translationYHolder = PropertyValuesHolder.ofFloat("translationY", mHoverView.getTranslationY(), 0);

        LogUtils2.d("width: (" + oHeight + ", " + mCurrentTarget.getWidth() + ");height: (" + oWidth + ", " + mCurrentTarget.getHeight() + ");positionX: ("
                + mHoverRegion.centerX() + ", " + mCurrentTarget.getHotSpot().centerX() + ");positionY: (" + mHoverRegion.centerY() + ", " + mCurrentTarget.getHotSpot().centerY() + ")" +
                ";translationX: (" + mHoverView.getTranslationX() + ", translationY: (" + mHoverView.getTranslationY());

        // The animator has no target object. The update listener above reads these named values
        // and applies them.
        mMoveAnimator.setValues(widthHolder, heightHolder, positionXHolder, positionYHolder, translationXHolder, translationYHolder);
        mMoveAnimator.start();
    }

    /**
     * Run from outside the hover events to check that the active target is still valid. In REGION
     * the cursor is allowed to be between hot spots, so only the scene region is checked there.
     * For title views, the target's parent must also be the first hover child of its own parent.
     * If any check fails, the target is remembered as mCheckoutTarget, so the NONE branch will not
     * lay the shadow straight back onto a target, and the shadow is laid out with the target
     * exited.
     */
    @Override
    public void checkPosition() {
        if (mCurrentTarget != null) {
            View target = mCurrentTarget.getParent();
            boolean tabChecked = true;
            if (target != null && target.getParent() instanceof ViewGroup && ObjectUtils.isVivoTitleView(target)) {
                ViewGroup viewGroup = (ViewGroup) target.getParent();
                if (viewGroup != null) {
                    View hoverView = ReflectionUtils.getFirstHoverChild(viewGroup);
                    tabChecked = hoverView != null && hoverView == target;
                }
            }
            boolean result = mSceneContext.isCursorInRegion(mCurrentX, mCurrentY, getCurrentScene());
            boolean targetResult = mCurrentStatus == Status.REGION || isCursorInTarget(mCurrentTarget, mCurrentX, mCurrentY);
            LogUtils2.d("inRegion: " + result + ", inTarget: " + targetResult + ", inHover: " + tabChecked);
            if (!result || !targetResult || !tabChecked) {
                LogUtils2.d("check out");
                mCheckoutTarget = mCurrentTarget;
                layoutHoverViewOut(mCurrentX, mCurrentY, true);
            }
        }
    }

    @Override
    public void handleActionDown(float rX, float rY) {
        // Coordinates are rounded to whole pixels and stored before forwarding, so later checks
        // use the same position.
        int x = Math.round(rX);
        int y = Math.round(rY);
        LogUtils2.d("action down: (" + x + ", " + y + ")");
        mCurrentX = x;
        mCurrentY = y;
        mHoverView.setCurrentX(x);
        mHoverView.setCurrentY(y);

        if (mCurrentTarget != null) {
            mTargetHelper.actionDown(mCurrentTarget);
        }

        mHoverView.actionDown(x, y);
    }

    @Override
    public void handleActionMove(float rX, float rY, float rDX, float rDY) {
        LogUtils2.d("action move: (" + rX + ", " + rY + ")");
    }

    @Override
    public void handleActionUp(float rX, float rY) {
        int x = Math.round(rX);
        int y = Math.round(rY);
        LogUtils2.d("action up: (" + x + ", " + y + ")");
        mCurrentX = x;
        mCurrentY = y;
        mHoverView.setCurrentX(x);
        mHoverView.setCurrentY(y);

        if (mCurrentTarget != null) {
            mTargetHelper.actionUp(mCurrentTarget);
        }

        mHoverView.actionUp(x, y);
    }

    @Override
    public void handleHoverEnter(float rX, float rY) {
        int x = Math.round(rX);
        int y = Math.round(rY);
        LogUtils2.d("enter: (" + x + ", " + y + ")");
        mCurrentX = x;
        mCurrentY = y;
        mHoverView.setCurrentX(x);
        mHoverView.setCurrentY(y);

        // A new shadow is set up and added to the overlay on every enter; handleHoverExit removes
        // it again.
        initHoverView(x, y);
        mHoverView.setExit(false);
        mCurrentStatus = Status.NONE;

        if (isCursorInAnyTarget(x, y)) {
            layoutHoverViewToTarget(x, y);
            mCurrentStatus = Status.TARGET;
            mTargetHelper.enter(mCurrentTarget);
            LogUtils2.d("layout to target: " + mCurrentTarget.getTargetView());
        }
    }

    @Override
    public void handleHoverExit(float rX, float rY) {
        LogUtils2.d("exit");
        // Gives pointer icon control back and restores the system arrow.
        ReflectionUtils.interceptPointerIcon(mDecor, false);
        mDecor.setPointerIcon(PointerIcon.getSystemIcon(mContext, PointerIcon.TYPE_ARROW));
        if (mCurrentTarget != null) {
            // If the target view's alpha is no longer its original alpha, the target is still in a
            // pressed state, so it is restored through actionUpWithExit instead of a plain exit.
            if (mCurrentTarget.getOriginAlpha() != mCurrentTarget.getTargetView().getAlpha()) {
                mTargetHelper.actionUpWithExit(mCurrentTarget);
                LogUtils2.d("actionUpWithExit target: " + mCurrentTarget.getTargetView());
            } else {
                mTargetHelper.exit(mCurrentTarget);
                LogUtils2.d("target: " + mCurrentTarget.getTargetView() + " out");
            }
            mCurrentTarget = null;
            mCurrentStatus = Status.NONE;
            mInTarget = null;
            mOutTarget = null;
        }
        if (mHoverView != null) {
            mHoverView.setExit(true);
            if (mHoverView.isInAnimation()) {
                mHoverView.endAnimator();
                LogUtils2.d("hover view end animator");
            }
            mHoverView.setVisibility(View.INVISIBLE);
            // Removing the shadow from the overlay here pairs with the add in initHoverView, so
            // repeated enter and exit cycles do not stack shadows.
            mDecorOverlay.remove(mHoverView);
            mHoverView.setTranslationX(0);
            mHoverView.setTranslationY(0);

            mHoverView.removeCallback();
        }
    }

    @Override
    public void handleHoverMove(float rX, float rY, float rDX, float rDY) {
        int x = Math.round(rX);
        int y = Math.round(rY);
        mCurrentX = x;
        mCurrentY = y;
        mHoverView.setCurrentX(x);
        mHoverView.setCurrentY(y);

        // Deltas are rounded separately from the position, so the region offsets are whole pixels.
        int ofX = Math.round(rDX);
        int ofY = Math.round(rDY);

        switch (mCurrentStatus) {
            case TARGET:
                // Leaving the scene region ends hover entirely. The target exit happens below
                // through mOutTarget, and mCurrentTarget is cleared there because the status is
                // now NONE.
                if (!mSceneContext.isCursorInRegion(x, y, getCurrentScene())) {
                    layoutHoverViewOut(x, y, false);
                    mOutTarget = mCurrentTarget;
                    LogUtils2.d("TARGET: layout out target");

                } else if (!isCursorInTarget(mCurrentTarget, x, y)) {
                    // Recorded before isCursorInAnyTarget runs, because that call replaces
                    // mCurrentTarget if the cursor is over another target.
                    mOutTarget = mCurrentTarget;

                    if (!isCursorInAnyTarget(x, y)) {
                        mCurrentStatus = Status.REGION;
                        // No target was hit, so mCurrentTarget is still the target just left. Its
                        // size becomes the start size for the next move.
                        mLastWidth = mCurrentTarget.getWidth();
                        mLastHeight = mCurrentTarget.getHeight();
                        LogUtils2.d("TARGET: move to region");
                    } else {
                        // mCurrentTarget now holds the newly hit target. The start size comes from
                        // the target being left.
                        mInTarget = mCurrentTarget;
                        mLastWidth = mOutTarget.getWidth();
                        mLastHeight = mOutTarget.getHeight();
                        moveHoverViewToAnotherTarget();
                        LogUtils2.d("TARGET: move to another target");
                    }
                } else if (!inAnimation) {
                    // Drift only runs once the shadow's own enter animation has finished, so the
                    // two do not fight over the layout.
                    if (!mHoverView.isInAnimation()) {
                        mSceneContext.offsetHoverRegion(ofX, ofY, x, y, mHoverRegion, mCurrentTarget, mHoverView);

                        // The target is moved with the scene's coefficients for the current
                        // target, using the same rounded delta as the shadow.
                        float[] coefficient = mSceneContext.getCurrentMoveCoefficient(mCurrentTarget);
                        mTargetHelper.move(mCurrentTarget, ofX, ofY, x, y, coefficient[0], coefficient[1]);
                    }
                }
                break;
            case REGION:
                if (isCursorInAnyTarget(x, y)) {
                    mCurrentStatus = Status.TARGET;
                    // mOutTarget was already notified when the cursor entered REGION, so only the
                    // enter is pending. The animation starts from mLastWidth and mLastHeight.
                    mInTarget = mCurrentTarget;
                    moveHoverViewToAnotherTarget();
                    LogUtils2.d("REGION: move to another target");
                } else if (!mSceneContext.isCursorInRegion(x, y, getCurrentScene())) {
                    layoutHoverViewOut(x, y, false);
                    mOutTarget = mCurrentTarget;
                    LogUtils2.d("REGION: layout out target");
                } else {
                    mSceneContext.offsetHoverRegion(ofX, ofY, x, y, mHoverRegion, mCurrentTarget, mHoverView);
                    float[] coefficient = mSceneContext.getCurrentMoveCoefficient(mCurrentTarget);
                    mTargetHelper.move(mCurrentTarget, ofX, ofY, x, y, coefficient[0], coefficient[1]);
                    LogUtils2.d("REGION: move hover view");
                }
                break;
            case NONE:
                if (isCursorInAnyTarget(x, y)) {
                    // While a forced checkout is still animating out, a hit is ignored, and the
                    // state that isCursorInAnyTarget set is undone.
                    if (mCheckoutTarget == null) {
                        layoutHoverViewToTarget(x, y);
                        mCurrentStatus = Status.TARGET;
                        mInTarget = mCurrentTarget;
                        LogUtils2.d("NONE: layout to target");
                    } else {
                        mCurrentTarget = null;
                        mCurrentStatus = Status.NONE;
                    }
                } else {
                    // With no target, the circle simply follows the cursor by the rounded delta.
                    mHoverRegion.offset(ofX, ofY);
                    mHoverView.updateLayout(mHoverRegion.left, mHoverRegion.top, mHoverRegion.right,
                            mHoverRegion.bottom);
                }
                break;
            default:
                break;
        }

        // Exit is sent before enter so the old target is restored before the new one reacts.
        if (mOutTarget != null) {
            mTargetHelper.exit(mOutTarget);
            LogUtils2.d("target: " + mOutTarget.getTargetView() + " out");
            mOutTarget = null;

            if (mCurrentStatus == Status.NONE && mCurrentTarget != null) {
                mCurrentTarget = null;
            }
        }
        if (mInTarget != null) {
            mTargetHelper.enter(mInTarget);
            LogUtils2.d("target: " + mInTarget.getTargetView() + " in");
            mInTarget = null;
        }
    }

    @Override
    public void resetPointer(boolean focus) {
        if (!focus) {
            LogUtils2.d("lost focus");
            if (mCurrentTarget != null && mCurrentStatus != Status.NONE) {
                LogUtils2.d("layout out target: " + mCurrentTarget.getTargetView());
                layoutHoverViewOut(mCurrentX, mCurrentY, true);
            }
        }
    }

    @Override
    protected void updateHoverEffectRegion() {
        if (mCurrentTarget != null) {
            // A target whose hot spot has become empty cannot be hovered, so it is exited before
            // the scene regions are rebuilt from mTargetInformation.
            if (mCurrentTarget.getHotSpot().isEmpty()) {
                LogUtils2.d("update hover region, layout out target");
                layoutHoverViewOut(mCurrentX, mCurrentY, true);
            }
        }

        mSceneContext.setEffectSceneAndRegion(mTargetInformation);
    }

    enum Status {
        TARGET, REGION, NONE
    }
}
