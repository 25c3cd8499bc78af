/*
 * Lists fonts from a FontList in a grid, one row per FontItem, and lets the user pick one with a
 * 250 ms cross-fade of the selection stroke. selectedIndex drives the bound selected state and
 * accessibility. lastIndex drives the indicator highlight and is the index reported to
 * OnFontSelectListener; a click sets lastIndex, and then animateSelection sets both. setLocked
 * blocks selection and stashes the index, and setCompactMode disables the last row; both rebind
 * every row. Rows of type 4 show their name, and other rows show a sample string in their own
 * typeface.
 */
package app.editor.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.framework.themeicon.ThemeIconManager;
import com.vivo.smartshot.R;
import com.vivo.smartshot.listener.TalkBackListener;
import com.vivo.smartshot.utils.FontUtils;
import com.vivo.smartshot.utils.FensaBexUtil;
import log.FensaBexLog;
import com.vivo.smartshot.utils.ToastUtils;
import com.vivo.smartshot.utils.NightModeManager;

import font.FontItem;
import font.FontList;

import java.util.List;

public class FontListAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    private final FontList typefaceProvider;
    private final OnFontSelectListener listener;
    /**
     * Index bound as selected and read by the accessibility delegate; it is -1 while locked, so no
     * row matches.
     */
    private int selectedIndex = 0;
    private View selectedView;
    /**
     * Index that bindTextStyle highlights, the index passed to onFontSelected, and the place where
     * setLocked keeps the selection while locked.
     */
    private int lastIndex;
    private boolean locked = false;
    /**
     * False in compact mode. The last row is then greyed, never highlighted and ignores taps, and
     * taps on type 4 rows are ignored.
     */
    private boolean selectable = true;
    private boolean compactMode = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFontItem((FontViewHolder) holder, position);
    }

    /**
     * Payload binds come from updateSelectedIndex, which passes the updateAction as the payload.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindFontItemPayload((FontViewHolder) holder, position, payloads);
    }

    public FontListAdapter(Activity activity, OnFontSelectListener listener, FontList typefaceProvider) {
        this.activity = activity;
        this.listener = listener;
        this.typefaceProvider = typefaceProvider;
    }

    private void setSelectedView(View view, boolean selected) {
        view.setSelected(selected);
        if (selected) {
            selectedView = view;
        }
    }

    /**
     * The delegate reads selectedIndex when the node is built, not at bind time, so a row reports
     * the current selection. The selected row loses its click action and the others keep it. Rows
     * are exposed as non-clickable text named after the font.
     */
    private void setAccessibilityInfo(View view, FontItem fontItem, int position) {
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(TextView.class.getName());
                info.setClickable(false);
                info.setContentDescription(fontItem.getName());
                if (selectedIndex == position) {
                    info.setSelected(true);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                } else {
                    info.setSelected(false);
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                }
            }
        });
    }

    /**
     * Reports the font to the listener first, then animates to lastIndex.
     */
    private void notifyItemSelected(int position, int updateAction, View view) {
        listener.onFontSelected(position);
        animateSelection(lastIndex, updateAction, view);
    }

    private ValueAnimator createSelectAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(250L);
        animator.setInterpolator(new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f));
        return animator;
    }

    /**
     * Uses lastIndex rather than a parameter, so the tapped row must already be stored in
     * lastIndex; the click handler sets it just before this call.
     */
    private void onFontClicked(View view) {
        notifyItemSelected(lastIndex, 1, view);
    }

    /**
     * Only the last row in compact mode gets the disabled colour.
     */
    private int getTextColorRes(int position) {
        return isLastItem(position) && !selectable
                ? R.color.disable_color : R.color.selection_color;
    }

    private int getTextSize(int position) {
        return 16;
    }

    private List getTypefaceList() {
        return typefaceProvider.getFonts();
    }

    private boolean isLastItem(int position) {
        return position == getItemCount() - 1;
    }

    /**
     * At progress f the old selectedView's stroke alpha is 1 - f and the tapped indicator's is f,
     * so at 0.25 they are 0.75 and 0.25.
     */
    private void onSelectAnimationUpdate(View view, ValueAnimator animation) {
        float f10 = (Float) animation.getAnimatedValue();
        applyStrokeAlpha(selectedView, 1.0f - f10);
        applyStrokeAlpha(view, f10);
    }

    /**
     * Changes only state drawable 1; a null view or a background that is not a StateListDrawable
     * is skipped.
     */
    private void applyStrokeAlpha(View view, float alpha) {
        GradientDrawable drawable = null;
        if (view != null && view.getBackground() instanceof StateListDrawable) {
            drawable = (GradientDrawable) ((StateListDrawable) view.getBackground()).getStateDrawable(1);
        }
        if (drawable != null) {
            drawable.setStroke(this.activity.getResources().getDimensionPixelOffset(R.dimen.edit_bottom_menu_stroke_width), FensaBexUtil
                    .withAlpha(alpha, this.activity.getColor(R.color.func_menu_user_outline)));
        }
    }

    /**
     * A row is highlighted when it is lastIndex, unless it is the last row in compact mode;
     * highlighted rows get elevation 14 and a selected indicator, and others get 0. This runs
     * after setSelectedView in bindFontItem, so the indicator's final selected flag follows
     * lastIndex, not selectedIndex.
     */
    private void bindTextStyle(FontViewHolder holder, int position) {
        int textColorRes = getTextColorRes(position);
        int visibility = lastIndex == position ? View.VISIBLE : View.GONE;
        if (isLastItem(position) && !selectable) {
            visibility = View.GONE;
        }
        if (visibility == View.VISIBLE) {
            holder.itemView.setElevation(14.0F);
        } else {
            holder.itemView.setElevation(0.0F);
        }
        holder.indicator.setSelected(visibility == View.VISIBLE);
        // Unit 2 is scaled pixels (TypedValue.COMPLEX_UNIT_SP).
        holder.label.setTextSize(2, (float) getTextSize(position));
        holder.label.setTextColor(this.activity.getColor(textColorRes));
        FontUtils.applyTextSize(this.activity.getApplicationContext(), holder.label, 3);
        FensaBexUtil.setMarqueeText(holder.label);
    }

    /**
     * Moves the selection without animation by rebinding the old and new rows with the
     * updateAction payload. Indexes outside the font list, such as -1, are not notified. Moving
     * from 2 to 5 notifies rows 2 and 5, and an unchanged index is notified twice.
     */
    public void updateSelectedIndex(int index, int updateAction) {
        int lastIndex = selectedIndex;
        selectedIndex = index;
        this.lastIndex = index;
        if (lastIndex >= 0 && lastIndex < getTypefaceList().size()) {
            notifyItemChanged(lastIndex, updateAction);
        }
        if (selectedIndex >= 0 && selectedIndex < getTypefaceList().size()) {
            notifyItemChanged(selectedIndex, updateAction);
        }
    }

    /**
     * Sets both indexes and starts the cross-fade. At start the new view is marked selected with
     * an invisible stroke, so the update listener can fade it in. At the end the old view is
     * deselected with its stroke reset to full alpha, and the new view becomes selectedView. Other
     * rows are not rebound here.
     */
    public void animateSelection(int index, int updateAction, View view) {
        selectedIndex = index;
        lastIndex = index;
        ValueAnimator animator = createSelectAnimator();
        animator.addUpdateListener(animation -> {
            FontListAdapter.this.onSelectAnimationUpdate(view, animation);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator1) {
                super.onAnimationEnd(animator1);
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                applyStrokeAlpha(selectedView, 1.0f);
                view.setSelected(true);
                selectedView = view;
            }

            @Override
            public void onAnimationStart(Animator animator1) {
                super.onAnimationStart(animator1);
                applyStrokeAlpha(view, 0.0f);
                view.setSelected(true);
            }
        });
        animator.start();
    }

    public int getItemCount() {
        return this.getTypefaceList().size();
    }

    /**
     * Type 1 marks the last row, so onCreateViewHolder can add bottom spacing.
     */
    @Override
    public int getItemViewType(int position) {
        return isLastItem(position) ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The click listeners capture the bound position. Type 4 rows always call onBeforeSelect, then
     * stop when locked or in compact mode; otherwise they only animate and do not call
     * onFontSelected.
     */
    public void bindFontItem(FontViewHolder holder, int position) {
        FontItem item = (FontItem) getTypefaceList().get(position);
        setAccessibilityInfo(holder.itemView, item, position);
        holder.icon.setVisibility(View.GONE);
        setSelectedView(holder.indicator, selectedIndex == position);
        if (holder.indicator.getBackground() instanceof StateListDrawable) {
            StateListDrawable background = (StateListDrawable) holder.indicator.getBackground();
            GradientDrawable unselected = (GradientDrawable) background.getStateDrawable(0);
            GradientDrawable selected = (GradientDrawable) background.getStateDrawable(1);
            FensaBexUtil.setMenuCornerRadius(this.activity, unselected, R.dimen.edit_bottom_menu_corner_radius,
                    ThemeIconManager.getInstance().getSystemFilletLevel());
            FensaBexUtil.setMenuCornerRadius(this.activity, selected, R.dimen.edit_bottom_menu_corner_radius,
                    ThemeIconManager.getInstance().getSystemFilletLevel());
        }
        if (item.getType() == 4) {
            holder.icon.setVisibility(View.GONE);
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(item.getName());
            holder.label.setTextColor(this.activity.getColor(getTextColorRes(position)));
            bindTextStyle(holder, position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onBeforeSelect();
                        if (!selectable || FontListAdapter.this.locked) {
                            return;
                        }
                        FontListAdapter.this.lastIndex = position;
                        animateSelection(position, 1, holder.indicator);
                    }
                }
            });
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(R.string.version_max);
            bindTextStyle(holder, position);
            // Previews the font by drawing the sample string in the row's own typeface.
            holder.label.setTypeface(item.getTypeface());
            holder.label.setSelected(selectedIndex == position);
            holder.label.setTextColor(this.activity.getColor(getTextColorRes(position)));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stale positions are only logged, a locked list shows a hint toast, and the
                    // disabled last row is ignored. Only then are lastIndex set and the listener
                    // notified.
                    if (position >= 0 && position < FontListAdapter.this.getTypefaceList().size()) {
                        if (FontListAdapter.this.locked) {
                            ToastUtils.show(FontListAdapter.this.activity, FontListAdapter.this.activity.getString(R.string.text_hint));
                            return;
                        }
                        if (isLastItem(position) && !selectable) {
                            return;
                        }
                        if (FontListAdapter.this.listener != null) {
                            FensaBexLog.debug("FontListAdapter", "onClick: mCurrIndex = " + FontListAdapter.this.selectedIndex + "   mClickIndex = " + position);
                            FontListAdapter.this.lastIndex = position;
                            FontListAdapter.this.onFontClicked(holder.indicator);
                            if (TalkBackListener.Companion.isTalkBackEnabled()) {
                                holder.itemView.announceForAccessibility(item.getName());
                            }
                        }
                    } else {
                        FensaBexLog.debug("FontListAdapter", "index = " + position + "  mTypefaceList.size() = " + FontListAdapter.this.getTypefaceList().size());
                    }
                }
            });
        }
    }

    /**
     * An empty payload list means a full bind. A non-empty one is logged with its first element
     * read as an Integer, and the row is then also fully rebound.
     */
    public void bindFontItemPayload(FontViewHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
            this.bindFontItem(holder, position);
        } else {
            if (holder.label == null) {
                return;
            }
            FensaBexLog.debug("FontListAdapter", "onBindViewHolder: updateAction = " + ((Integer) payloads.get(0)).intValue() + "  position = " + position + "  mCurrIndex = " + selectedIndex);
            this.bindFontItem(holder, position);
        }
    }

    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.activity)
                .inflate(R.layout.item_font_list, parent, false);
        // The last row gets an extra bottom margin; the cast needs GridLayoutManager layout
        // params.
        if (viewType == 1) {
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, this.activity.getResources().getDimensionPixelSize(R.dimen.last_margin_bottom));
            itemView.setLayoutParams(layoutParams);
        }

        return new FontViewHolder(itemView);
    }

    /**
     * Setting the same value again does nothing. Locking moves selectedIndex into lastIndex and
     * sets it to -1, and unlocking restores it: with 2 selected, locking gives lastIndex 2 and
     * selectedIndex -1, and unlocking gives 2 again. Because bindTextStyle uses lastIndex, row 2
     * stays highlighted while locked.
     */
    public void setLocked(boolean locked) {
        if (locked == this.locked) {
            return;
        }
        this.locked = locked;
        if (locked) {
            lastIndex = selectedIndex;
            selectedIndex = -1;
        } else {
            selectedIndex = lastIndex;
        }

        notifyDataSetChanged();
    }

    /**
     * Ignores an unchanged value. Compact mode clears selectable and rebinds all rows, so the last
     * row is greyed and disabled.
     */
    public void setCompactMode(boolean compactMode) {
        if (this.compactMode == compactMode) {
            return;
        }
        this.compactMode = compactMode;
        selectable = !compactMode;

        notifyDataSetChanged();
    }

    public interface OnFontSelectListener {
        void onFontSelected(int index);

        void onBeforeSelect();
    }

    /**
     * Holds the row's label, icon and indicator; the icon is hidden on every bind.
     */
    static class FontViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView label;
        ImageView icon;
        View indicator;

        FontViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            NightModeManager.getInstance().clearViewNightMode(itemView);
            this.label = itemView.findViewById(R.id.label);
            this.icon = itemView.findViewById(R.id.icon);
            this.indicator = itemView.findViewById(R.id.indicator);
        }
    }
}
