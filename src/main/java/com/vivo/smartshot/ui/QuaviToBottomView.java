/*
 * Inflates its layout into itself and, only on devices that are neither foldable nor tablet,
 * resizes the child with id parent. The width starts from the real screen width minus two margins
 * and two more dimension values, less the navigation bar in landscape. That is divided by 1.5 plus
 * the screen width in hundreds of dp, and the height is set from a fixed dimension.
 */
package com.vivo.smartshot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.R;

public class QuaviToBottomView extends RelativeLayout {
    private Context context;

    public QuaviToBottomView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    private void initView(Context context2) {
        this.context = context2;
        ((LayoutInflater) context2.getSystemService("layout_inflater")).inflate(2131492921, this);
        if (!FensaBexUtil.isFoldable() && !FensaBexUtil.isTablet()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.findViewById(R.id.parent).getLayoutParams();
            int width = FensaBexUtil.getRealScreenSize(this.context).x - (FensaBexUtil.getDimensionPixelSize2(this.context, 2131165321) * 2);
            int dimensionPixelSize = FensaBexUtil.getDimensionPixelSize2(this.context, 2131165401) * 2;
            // Integer division drops the remainder first: a screenWidthDp of 411 gives 4, so the
            // divisor becomes 5.5 and 900 px of usable width yields 163 px.
            float configuration = (float) (this.getResources().getConfiguration().screenWidthDp / 100);
            int navigationBarHeight = width - dimensionPixelSize;
            if (FensaBexUtil.isLandscape(this.context)) {
                navigationBarHeight -= FensaBexUtil.getNavigationBarHeight(this.context);
            }
            layoutParams.width = (int) (((float) navigationBarHeight) / (1.5f + configuration));
            layoutParams.height = FensaBexUtil.getDimensionPixelSize2(this.context, 2131165275);
        }
    }

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
    }
}
