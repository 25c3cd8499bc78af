/*
 * Draws a divider line whose thickness in pixels is fixed along the cross axis, laid out
 * horizontally or vertically. The constructor reads color, thickness and orientation from styled
 * attributes with library defaults. It also looks up a global theme drawable id, which wins over
 * every color when found. updateBackground resolves the background at construction, on
 * configuration changes, when the view becomes visible and from setFollowColor. setDividerColor
 * paints its color directly.
 */
package com.torviria.widget.components.divider;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.components.R;

public class VDivider extends View {
    private final Context mContext;
    private int mColor;
    /**
     * Set only by setDividerColor; 0 counts as unset in updateBackground.
     */
    private int mCustomColor;
    /**
     * Compared in onConfigurationChanged so the attribute color is re-read only when uiMode
     * changes.
     */
    private int mCurrentUiMode;
    private int mHeight;
    private int mOrientation;
    private boolean followColor = true;
    private final static int VERTICAL = 1;
    private final static int HORIZONTAL = 0;
    private boolean isApplyGlobalTheme = false;
    /**
     * 0 means no global theme drawable; it is also the starting value passed to the lookup.
     */
    private int globalThemeDividerResId = 0;

    public VDivider(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VDivider(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        VLogUtils.d("vcomponents_4.1.0.2", "new instance");
        VReflectionUtils.setNightMode(this, 0);
        this.mCurrentUiMode = getResources().getConfiguration().uiMode;
        this.mContext = context;
        TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.VDivider, 0, R.style.VDivider_Default);
        // The resource default applies when neither the layout nor the default style sets the
        // attribute.
        this.mColor = typedArrayObtainStyledAttributes.getColor(R.styleable.VDivider_dividerColor, context.getResources().getColor(R.color.torviria_divider_default_rom13_0));
        this.mHeight = typedArrayObtainStyledAttributes.getDimensionPixelOffset(R.styleable.VDivider_dividerHeight, context.getResources().getDimensionPixelOffset(R.dimen.torviria_divider_default_height_rom13_0));
        // onMeasure treats 0 as horizontal and any other value as vertical.
        this.mOrientation = typedArrayObtainStyledAttributes.getInt(R.styleable.VDivider_android_orientation, HORIZONTAL);
        typedArrayObtainStyledAttributes.recycle();
        isApplyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        globalThemeDividerResId = VGlobalThemeUtils.getGlobalIdentifier(context, globalThemeDividerResId, isApplyGlobalTheme, "vigour_linear_view_divider_light", "drawable", "vivo");
        updateBackground();
    }

    // Priority: global theme drawable, then custom color, then non-default attribute color, then system color.
    private void updateBackground() {
        if (globalThemeDividerResId != 0) {
            setBackground(VResUtils.getDrawable(getContext(), globalThemeDividerResId));
            return;
        }
        if (this.mCustomColor != 0) {
            setBackgroundColor(this.mCustomColor);
            return;
        }
        // An attribute color equal to the default resource color falls through to the system color
        // path.
        if (this.mColor != this.mContext.getResources().getColor(R.color.torviria_divider_default_rom13_0)) {
            setBackgroundColor(this.mColor);
            return;
        }
        // The helper picks one of these callbacks; the day and night arrays are read at fixed
        // positions.
        VThemeIconUtils.setSystemColorOS4(getContext(), this.followColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorRom13AndLess(float alpha) {
                setViewDefaultColor();
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] color) {
                VDivider.this.setBackgroundColor(color[12]);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] color) {
                VDivider.this.setBackgroundColor(color[6]);
            }

            @Override
            public void setViewDefaultColor() {
                VDivider vDivider = VDivider.this;
                vDivider.setBackgroundColor(vDivider.mColor);
            }
        });
    }

    @Override // android.view.View
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.mCurrentUiMode != configuration.uiMode) {
            this.mCurrentUiMode = configuration.uiMode;
            // A null attribute set and no default style mean the color comes from the context
            // theme alone, so a color set in the layout is not reapplied after the uiMode change.
            TypedArray typedArrayObtainStyledAttributes = this.mContext.obtainStyledAttributes(null, R.styleable.VDivider, 0, 0);
            this.mColor = typedArrayObtainStyledAttributes.getColor(R.styleable.VDivider_dividerColor, this.mContext.getResources().getColor(R.color.torviria_divider_default_rom13_0));
            typedArrayObtainStyledAttributes.recycle();
        }
        // Runs on every configuration change, not only when uiMode differs.
        updateBackground();
    }

    @Override // android.view.View
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        // Example: horizontal with a width spec size of 720 and mHeight 2 measures 720 by 2.
        // Vertical gives 2 by the height spec size. Spec modes are ignored.
        if (this.mOrientation == 0) {
            setMeasuredDimension(View.MeasureSpec.getSize(i), this.mHeight);
        } else {
            setMeasuredDimension(this.mHeight, View.MeasureSpec.getSize(i2));
        }
    }

    @Override // android.view.View
    protected void onVisibilityChanged(View view, int i) {
        super.onVisibilityChanged(view, i);
        // 0 is View.VISIBLE, so the background is re-resolved only when the view is shown.
        if (i == 0) {
            updateBackground();
        }
    }

    public void setDividerColor(int i) {
        if (this.mCustomColor != i) {
            this.mCustomColor = i;
            // This bypasses updateBackground and so also covers a global theme drawable. The next
            // updateBackground call restores that drawable.
            setBackgroundColor(this.mCustomColor);
        }
    }

    public void setDividerHeight(int i) {
        if (this.mHeight != i) {
            this.mHeight = i;
            // The new thickness takes effect in the next onMeasure.
            requestLayout();
        }
    }

    public void setFollowColor(boolean z) {
        this.followColor = z;
        updateBackground();
    }

    public void setOrientation(int i) {
        if (this.mOrientation != i) {
            this.mOrientation = i;
            // The swapped axes take effect in the next onMeasure.
            requestLayout();
        }
    }
}
