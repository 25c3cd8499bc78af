/*
 * Bottom panel that inflates a fixed frame holding a title row plus left and right buttons, then
 * hosts one swappable content layout pinned to its bottom. Content can be replaced instantly or
 * with a 300 ms cross-fade; during a fade the outgoing view stays attached in exitingView until
 * its exit animation ends. The initial content and the id behavior come from styled attributes
 * read in the constructor before the views are built.
 */
package com.vivo.smartshot.edit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.vivo.smartshot.R;
import com.vivo.smartshot.edit.EditMarker;
import com.vivo.smartshot.utils.NightModeManager;

public class PeBottomLayout extends RelativeLayout {
    private ViewGroup contentView;
    private PeBottomTitleLayout titleContainer;
    private Button leftButton;
    private Button rightButton;
    private int layoutResId;
    /**
     * Shared by all instances: generated once when the class loads, handed to instances that have
     * no id, and overwritten by the id of any instance that has one and is not marked fixed.
     */
    public static int defaultViewId = View.generateViewId();
    private ViewGroup exitingView;
    /**
     * Read from styled attributes; when true, this instance's own id does not replace
     * defaultViewId.
     */
    private boolean fixedId = false;

    public PeBottomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        NightModeManager.getInstance().clearViewNightMode(this);
        // Read before readAttributes so it reflects the id from the XML tag; -1 (View.NO_ID) means
        // none was set.
        int origId = getId();
        this.readAttributes(context, attrs);
        if (origId == -1) {
            setId(defaultViewId);
        } else if (!this.fixedId) {
            defaultViewId = origId;
        }

        // Runs after readAttributes because initViews inflates layoutResId as the first content.
        this.initViews(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PeBottomLayout);
        if (typedArray != null) {
            // Attribute index 0 supplies the initial layout and index 1 the fixed-id flag; -1
            // means no initial content, and setContentWithAnim then does nothing.
            this.layoutResId = typedArray.getResourceId(0, -1);
            this.fixedId = typedArray.getBoolean(1, false);
            typedArray.recycle();
        }
    }

    private void initViews(Context context) {
        inflate(context, R.layout.island_panel, this);
        this.titleContainer = this.findViewById(R.id.views_pe_title_container);
        this.leftButton = this.findViewById(R.id.view_pe_bottom_left_button);
        this.rightButton = this.findViewById(R.id.view_pe_bottom_right_button);
        this.setContentView(this.layoutResId);
    }

    /**
     * First drops any view still fading out from an earlier swap, so at most one exiting view
     * exists. The current content is then removed at once when there is no exit animation, or
     * animated and parked in exitingView to be removed in onAnimationEnd.
     */
    private void removeExitingView(Animation exitAnim) {
        if (this.exitingView != null) {
            this.exitingView.clearAnimation();
            this.removeView(this.exitingView);
            this.exitingView = null;
        }

        if (this.contentView != null) {
            if (exitAnim == null) {
                this.removeView(this.contentView);
            } else {
                exitAnim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        // The null check is needed because a later swap may already have removed
                        // and cleared the exiting view before this animation ended.
                        if (PeBottomLayout.this.exitingView != null) {
                            PeBottomLayout.this.exitingView.clearAnimation();
                            PeBottomLayout.this.removeView(PeBottomLayout.this.exitingView);
                            PeBottomLayout.this.exitingView = null;
                        }

                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }
                });
                this.contentView.startAnimation(exitAnim);
                this.exitingView = this.contentView;
            }
        }

    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

     public void setOnDispatchTouchEventListener(PeBottomLayout.OnDispatchTouchEventListener listener) {
     }

    /**
     * An id of -1 is ignored and the current content stays. Otherwise the new content is added
     * while the old one may still be fading, so enter and exit animations overlap.
     */
    public void setContentWithAnim(@LayoutRes int id, Animation enterAnim, Animation exitAnim) {
        this.layoutResId = id;
        if (-1 != this.layoutResId) {
            this.removeExitingView(exitAnim);
            // Inflated against this layout as root but not attached, so it receives RelativeLayout
            // params from this layout; the cast below relies on that.
            this.contentView = (ViewGroup) LayoutInflater.from(this.getContext()).inflate(this.layoutResId, this, false);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.contentView.getLayoutParams();
            // Rule 12 is RelativeLayout.ALIGN_PARENT_BOTTOM, which keeps the content at the bottom
            // of the panel.
            layoutParams.addRule(12);
            this.contentView.setLayoutParams(layoutParams);
            // The tag records which layout resource this content was inflated from.
            this.contentView.setTag(id);
            this.addView(this.contentView);
            if (enterAnim != null) {
                this.contentView.startAnimation(enterAnim);
            }
        }
    }

    public void setTitleClickListener(EditMarker listener) {
        this.titleContainer.setTitleClickListener(listener);
    }

    public void setTitleText(@StringRes int resId) {
        this.titleContainer.setTitleText(resId);
    }

    public void setTitles(int[] resIds, int selectedIndex) {
        this.titleContainer.setTitles(resIds, selectedIndex);
    }

    public void setTitleViewVisibility(int visibility) {
        this.titleContainer.setVisibility(visibility);
    }

    public ViewGroup getContentView() {
        return this.contentView;
    }

    public PeBottomTitleLayout getTitleContainer() {
        return this.titleContainer;
    }

    /**
     * Shows or hides the title row and both buttons together; the content view is unaffected.
     */
    public void setContainerVisibility(int visibility) {
        this.titleContainer.setVisibility(visibility);
        this.leftButton.setVisibility(visibility);
        this.rightButton.setVisibility(visibility);
    }

    public void setContentView(@LayoutRes int layoutResId) {
        this.setContentWithAnim(layoutResId, null, null);
    }

    /**
     * Both fades last 300 ms and share one PathInterpolator with control points (0.4, 0) and (0.6,
     * 1), so the old content fades out while the new content fades in.
     */
    public void setContentViewWithAnim(@LayoutRes int layoutResId) {
        PathInterpolator interpolator = new PathInterpolator(0.4F, 0.0F, 0.6F, 1.0F);
        Animation enterAnim = new AlphaAnimation(0.0F, 1.0F);
        enterAnim.setDuration(300L);
        enterAnim.setInterpolator(interpolator);
        Animation exitAnim = new AlphaAnimation(1.0F, 0.0F);
        exitAnim.setDuration(300L);
        exitAnim.setInterpolator(interpolator);
        this.setContentWithAnim(layoutResId, enterAnim, exitAnim);
    }

    public interface OnDispatchTouchEventListener {
    }
}
