/*
 * Row of tab titles built from string resources, each an underlined text view tagged with its
 * position. setTitles builds several tabs and setTitleText builds one wrap-width tab;
 * selectedIndex tracks the highlighted child. A tap moves the highlight unless it is a rapid
 * repeat or lands on the already selected tab.
 */
package com.vivo.smartshot.edit.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.vivo.smartshot.R;
import com.vivo.smartshot.edit.ClickThrottle;
import com.vivo.smartshot.edit.EditMarker;
import com.vivo.smartshot.utils.FontUtils;
import log.FensaBexLog;

public class PeBottomTitleLayout extends LinearLayout implements View.OnClickListener {

    private Context context;
    /**
     * Stays -1 until titles are set; after that it is the child index of the highlighted title.
     */
    private int selectedIndex = -1;
    private static final String TAG = PeBottomTitleLayout.class.getSimpleName();

    public PeBottomTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeBottomTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private TextView createTitleView(@StringRes int resId, boolean isSelected, int index) {
        return this.createTitleView(resId, isSelected, index, false);
    }

    /**
     * A single title wraps its text, while tabs in a row share one fixed width; all get the same
     * fixed height and bottom margin. Gravity 17 is Gravity.CENTER. The tag is read back in
     * onClick as the tab index, and setting the selection here already starts that view's select
     * or unselect animation.
     */
    private TextView createTitleView(@StringRes int resId, boolean isSelected, int index, boolean isSingleTitle) {
        PeUnderlinedTextView titleText = new PeUnderlinedTextView(this.getContext());
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleText.setMarqueeRepeatLimit(-1);
        titleText.setSingleLine();
        titleText.setGravity(17);
        titleText.setSelected(isSelected);
        titleText.setText(resId);
        titleText.setTag(index);
        titleText.setOnClickListener(this);
        LayoutParams param = new LayoutParams(isSingleTitle ? LayoutParams.WRAP_CONTENT : this.getResources().getDimensionPixelOffset(R.dimen.ue_margin_250), this.getResources().getDimensionPixelOffset(R.dimen.ue_margin_200));
        param.bottomMargin = this.getResources().getDimensionPixelSize(R.dimen.ue_margin_80);
        titleText.setLayoutParams(param);
        return titleText;
    }

    /**
     * Out-of-range indexes are logged and ignored. The new title is selected before the old one is
     * cleared, and clearing is skipped when selectedIndex falls outside the current children.
     */
    public void selectTitle(int index) {
        int viewCount = this.getChildCount();
        if (index < viewCount && index >= 0) {
            TextView textView = (TextView) this.getChildAt(index);
            textView.setSelected(true);
            if (this.selectedIndex >= 0 && this.selectedIndex < viewCount) {
                TextView lastSelectedTv = (TextView) this.getChildAt(this.selectedIndex);
                lastSelectedTv.setSelected(false);
            }

            this.selectedIndex = index;
        } else {
            FensaBexLog.warn(TAG, "selectTitle with illegal position: " + index);
        }
    }

    public void setTitleClickListener(EditMarker listener) {
    }

    /**
     * Null or empty input only logs an error and keeps the existing titles, and a single id goes
     * through setTitleText. Otherwise every child is replaced and selectedIndex is stored
     * unchecked, so a value outside 0..length-1 leaves no tab selected.
     */
    public void setTitles(int[] resIds, int selectedIndex) {
        if (resIds != null && resIds.length != 0) {
            if (resIds.length == 1) {
                this.setTitleText(resIds[0]);
            } else {
                this.removeAllViews();

                for (int n = 0; n < resIds.length; ++n) {
                    TextView textView = this.createTitleView(resIds[n], n == selectedIndex, n);
                    FontUtils.applyTextSize(this.context, textView, 5);
                    this.addView(textView);
                }

                this.selectedIndex = selectedIndex;
            }
        } else {
            FensaBexLog.error(TAG, "NullPointerException: setTitle with null resIds");
        }
    }

    public void onClick(View v) {
        if (ClickThrottle.isRapidClick()) {
            FensaBexLog.debug(TAG, "--onClick-- isFastDoubleClick");
            return;
        }
        // The tag holds the Integer index set in createTitleView.
        int newIndex = (Integer) v.getTag();
        if (newIndex == this.selectedIndex) {
            FensaBexLog.info(TAG, "select the same title: " + newIndex);
        } else {
            this.selectTitle(newIndex);
        }

    }

    /**
     * Replaces all children with one selected title and resets selectedIndex to 0.
     */
    public void setTitleText(@StringRes int resId) {
        this.removeAllViews();
        TextView textView = this.createTitleView(resId, true, 0, true);
        FontUtils.applyTextSize(this.context, textView, 5);
        textView.setSelected(true);
        this.addView(textView);
        this.selectedIndex = 0;
    }
}
