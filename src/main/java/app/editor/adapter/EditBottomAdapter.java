/*
 * Shows one row per entry of a list of types for mosaic, shape or word editing (mode 2, 4 or 5),
 * with one row selected at a time. Tapping a row notifies OnItemSelectedListener and updates
 * accessibility labels for the old and new rows. It also starts a 250 ms cross-fade of the
 * selection stroke and saves the chosen type name to preferences on a thread pool.
 * SelectAnimatorListener finishes the swap by replacing selectedView when the animation ends, so
 * selectedView is shared between the adapter, its click lambdas and that listener. In mode 2 the
 * first row is a toggle that flips the static DeviceConfig2.isCompleted flag, and the second only
 * shows an image.
 */
package app.editor.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.utils.VTextWeightUtils;
import com.vivo.framework.themeicon.ThemeIconManager;
import com.vivo.smartshot.R;
import com.vivo.smartshot.edit.view.BottomTabMosaicView;
import com.vivo.smartshot.edit.view.BottomTabShapeView;
import com.vivo.smartshot.edit.view.BottomTabWordView;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.utils.ThreadPoolUtils;
import com.vivo.smartshot.utils.FensaBexUtil;
import log.FensaBexLog;
import com.vivo.smartshot.utils.AccessibilityUtils;
import app.config.DeviceConfig2;
import prefs.FensaBexPrefs;

import java.util.List;

public class EditBottomAdapter extends RecyclerView.Adapter {
    private static final String TAG = "EditBottomRecyclerViewAdapter";
    /**
     * Index of the selected type, not of the adapter row: in mode 2 it leaves out the two leading
     * buttons, so adapter row 4 is stored as 2. It indexes the name arrays and is compared in
     * bindItem.
     */
    private int selectedPosition;
    /**
     * Row view currently drawn as selected; it is package-private because SelectAnimatorListener
     * replaces it when the selection animation ends. It can be null, for example after
     * setSelectedPosition, and then only the new view is animated.
     */
    View selectedView;
    private final Context context;
    private OnItemSelectedListener itemClickListener;
    /**
     * Loaded from R.array.options on first use and indexed by mosaic index, which is the row minus
     * 2.
     */
    private String[] mosaicNames = null;
    private OnSelectListener selectListener;
    private String[] shapeNames = null;
    // 2 = mosaic, 4 = shape, 5 = word; in mosaic mode the first two items are extra buttons
    private final int mode;
    /**
     * Rows other than the mode-2 toggle read their entry as an Integer drawable resource id for
     * their ImageView.
     */
    private final List items;

    public EditBottomAdapter(Context context, List items, int mode, int selectPos) {
        this.items = items;
        this.context = context;
        this.mode = mode;
        this.selectedPosition = selectPos;
    }

    /**
     * Builds the 0-to-1 progress animator used for every selection change, lasting 250 ms; the
     * update listener turns the progress into stroke alpha.
     */
    private ValueAnimator createSelectAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(250L);
        animator.setInterpolator(new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f));
        return animator;
    }

    /**
     * Builds the seven shape labels once and keeps them; in mode 4 they are indexed directly by
     * row position.
     */
    private String[] getShapeNames() {
        if (shapeNames == null) {
            shapeNames = new String[]{
                    context.getString(R.string.shape_pen), context.getString(R.string.shape_line),
                    context.getString(R.string.shape_rect), context.getString(R.string.shape_cir),
                    context.getString(R.string.shape_oval), context.getString(R.string.shape_mark),
                    context.getString(R.string.shape_eraser)};
        }
        return shapeNames;
    }

    /**
     * Handles the mode-2 toggle row. It hands the listener a callback bound to the row's
     * setSelected, so the listener sets the visual state. It then flips the static
     * DeviceConfig2.isCompleted flag and rebuilds the row's accessibility text from it. Without a
     * selectListener the tap does nothing.
     */
    private void onToggleClick(EditBottomViewHolder holder, View v) {
        if (selectListener != null) {
            selectListener.onSelectionChanged(holder.contentView::setSelected);
            DeviceConfig2.isCompleted = !DeviceConfig2.isCompleted;
            updateAccessibility(holder.contentView);
        }
    }

    /**
     * At progress 0.3 the old selectedView's stroke has alpha 0.7 and the tapped view's stroke has
     * 0.3. selectedView is still the old view here because SelectAnimatorListener only replaces it
     * at the end.
     */
    private void onSelectAnimationUpdate(EditBottomViewHolder holder, ValueAnimator animation) {
        float f10 = (Float) animation.getAnimatedValue();
        applyStrokeAlpha(this.selectedView, 1.0f - f10);
        applyStrokeAlpha(holder.contentView, f10);
    }

    /**
     * Runs off the UI thread with the adapter row position; mode 2 subtracts the two button rows,
     * so row 2 maps to mosaics[0]. The mode picks which enum array and preference key receive the
     * type name.
     */
    private void saveSelectedType(int position) {
        if (mode == 2) {
            FensaBexPrefs.putString2(context, "key_edit_mosaic_type", BottomTabMosaicView.mosaics[position - 2].name());
        }
        if (mode == 4) {
            FensaBexPrefs.putString2(context, "key_edit_shape_type", BottomTabShapeView.shapes[position].name());
        }
        if (mode == 5) {
            FensaBexPrefs.putString2(context, "key_edit_word_type", BottomTabWordView.wordTypes[position].name());
        }
    }

    /**
     * Ignores a tap on the view that is already selected, and does nothing at all when no
     * itemClickListener is set. Otherwise the listener gets the type index, which is the row minus
     * 2 in mode 2, so row 3 reports 1.
     */
    private void onEditItemClick(int position, EditBottomViewHolder holder, View v) {
        if (selectedView == v) {
            FensaBexLog.debug(TAG, "onClick: view is mSelectedView");
            return;
        }
        FensaBexLog.debug(TAG, "position :" + (mode == 2 ? position - 2 : position));
        if (itemClickListener != null) {
            itemClickListener.onPositionSelected(mode == 2 ? position - 2 : position);
            // Accessibility is updated before selectedPosition changes, so the old view is
            // labelled with the previous index and the tapped view with the new one.
            if (mode == 2) {
                if (position > 1) {
                    if (mosaicNames == null) {
                        mosaicNames = context.getResources().getStringArray(R.array.options);
                    }
                    if (selectedView != null) {
                        AccessibilityUtils.setSelectableWithHint(selectedView, false, mosaicNames[selectedPosition]);
                    }
                    AccessibilityUtils.setSelectableWithHint(holder.contentView, true, mosaicNames[position - 2]);
                }
            } else {
                if (mode == 4) {
                    if (selectedView != null) {
                        AccessibilityUtils.setCheckableWithDescription(selectedView, false, getShapeNames()[selectedPosition]);
                    }
                    AccessibilityUtils.setCheckableWithDescription(holder.contentView, true, getShapeNames()[position]);
                } else if (mode == 5) {
                    AccessibilityUtils.setSelectableWithDescription(selectedView, false);
                    AccessibilityUtils.setSelectableWithDescription(holder.contentView, true);
                }
            }
            // The animation only fades strokes; SelectAnimatorListener swaps the selected flags
            // and selectedView at its start and end.
            ValueAnimator animator = createSelectAnimator();
            animator.addUpdateListener(animation -> {
                EditBottomAdapter.this.onSelectAnimationUpdate(holder, animation);
            });
            animator.addListener(new SelectAnimatorListener(this, holder));
            animator.start();
            // Set after the animator starts. The save task below captures the row position, not
            // this field, so later taps cannot change what it writes.
            selectedPosition = mode == 2 ? position - 2 : position;
            FensaBexLog.info("mSelectedPosition : " + selectedPosition);

            ThreadPoolUtils.getSingleThreadPool().execute(() -> saveSelectedType(position));
        }
    }

    /**
     * Labels the mode-2 toggle from the current DeviceConfig2.isCompleted value: when the flag is
     * set the label is the completed text plus the click text, otherwise only the click text.
     */
    private void updateAccessibility(View view) {
        if (DeviceConfig2.isCompleted) {
            view.setContentDescription(FensaBexApp.getInstance().getString(R.string.completed_btn_description) + ","
                    + FensaBexApp.getInstance().getString(R.string.text_click));
        } else {
            view.setContentDescription(FensaBexApp.getInstance().getString(R.string.text_click));
        }
        // The delegate reads the flag each time the node is built. It presents the row as an
        // unchecked, unselected Button, and replaces the default click action with one carrying
        // the invert label while the flag is set.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                info.setChecked(false);
                info.setSelected(false);
                info.setClassName(Button.class.getName());
                if (DeviceConfig2.isCompleted) {
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK,
                            FensaBexApp.getInstance().getString(R.string.invert_description)));
                } else {
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                }
            }
        });
    }

    /**
     * Recolours only state drawable 1, which bindItem treats as the selected look, using the
     * outline colour at the given alpha and the fixed stroke width. A null view or a background
     * that is not a StateListDrawable is skipped.
     */
    final void applyStrokeAlpha(View view, float alpha) {
        GradientDrawable drawable = null;
        if (view != null && view.getBackground() instanceof StateListDrawable) {
            drawable = (GradientDrawable) ((StateListDrawable) view.getBackground()).getStateDrawable(1);
        }
        if (drawable != null) {
            drawable.setStroke(this.context.getResources().getDimensionPixelOffset(R.dimen.edit_bottom_menu_stroke_width), FensaBexUtil
                    .withAlpha(alpha, this.context.getColor(R.color.func_menu_user_outline)));
        }
    }

    /**
     * Sets the selected flag, records the view as selectedView when selected, and applies the
     * mode's accessibility label. Mode 2 needs a row position of at least 2 because it indexes
     * mosaicNames with position minus 2.
     */
    private void setSelectedState(View view, boolean selected, int position) {
        view.setSelected(selected);
        if (selected) {
            this.selectedView = view;
        }
        if (mode == 2) {
            if (mosaicNames == null) {
                mosaicNames = context.getResources().getStringArray(R.array.options);
            }
            AccessibilityUtils.setSelectableWithHint(view, selected, mosaicNames[position - 2]);
        } else if (mode == 4) {
            AccessibilityUtils.setCheckableWithDescription(view, selected, getShapeNames()[position]);
        } else if (mode == 5) {
            AccessibilityUtils.setSelectableWithDescription(view, selected);
        }
    }

    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Returns a layout resource id that onCreateViewHolder inflates directly. In mode 2, row 0
     * uses the remove layout and row 1 the select layout; every other row uses the text view
     * layout.
     */
    public int getItemViewType(int position) {
        if (position == 0 && mode == 2) {
            return R.layout.item_edit_bottom_remove;
        }
        if (position == 1 && mode == 2) {
            return R.layout.item_edit_bottom_select;
        }
        return R.layout.item_edit_bottom_text_view;
    }

    /**
     * Selection is compared in type indexes, so in mode 2 rows 0 and 1 are never marked selected,
     * and row 4 matches selectedPosition 2.
     */
    public void bindItem(EditBottomViewHolder holder, int position) {
        if (mode != 2) {
            setSelectedState(holder.contentView, selectedPosition == position, position);
        }
        if (mode == 2 && position > 1) {
            setSelectedState(holder.contentView, selectedPosition == position - 2, position);
        }
        // Margins are restored from the values captured when the holder was created, so a recycled
        // view gets its layout's own margins back.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.contentView.getLayoutParams();
        layoutParams.setMarginStart(holder.startMargin);
        layoutParams.setMarginEnd(holder.endMargin);
        ViewGroup.MarginLayoutParams holderLayoutParams = holder.indicatorView != null
                ? (ViewGroup.MarginLayoutParams) holder.indicatorView.getLayoutParams()
                : null;
        if (holderLayoutParams != null) {
            holderLayoutParams.setMarginStart(holder.startMargin);
            holderLayoutParams.setMarginEnd(holder.endMargin);
        }
        if (mode == 5) {
            holder.contentView.setBackgroundResource(R.drawable.edit_bottom_highlight_indicator_bg);
        }
        if (holder.indicatorView != null) {
            holder.indicatorView.setBackgroundResource(mode == 5 ? R.drawable.edit_bottom_menu_background_selected : R.drawable.edit_bottom_menu_background);
        }
        FensaBexUtil.setContainerMenuBackground(this.context, holder.indicatorView,
                R.dimen.edit_bottom_menu_corner_radius, ThemeIconManager.getInstance().getSystemFilletLevel());
        // Both state drawables get the same corner radius for the current system fillet level.
        if (holder.contentView.getBackground() instanceof StateListDrawable) {
            StateListDrawable background = (StateListDrawable) holder.contentView.getBackground();
            GradientDrawable unselected = (GradientDrawable) background.getStateDrawable(0);
            GradientDrawable selected = (GradientDrawable) background.getStateDrawable(1);
            FensaBexUtil.setMenuCornerRadius(this.context, unselected, R.dimen.edit_bottom_menu_corner_radius,
                    ThemeIconManager.getInstance().getSystemFilletLevel());
            FensaBexUtil.setMenuCornerRadius(this.context, selected, R.dimen.edit_bottom_menu_corner_radius,
                    ThemeIconManager.getInstance().getSystemFilletLevel());
        }
        // The mode-2 button rows return early, so they get no onEditItemClick listener. Row 0
        // becomes the toggle with heavier text, and row 1 only shows its image.
        if (mode == 2) {
            if (position == 0) {
                if (holder.contentView instanceof TextView) {
                    VTextWeightUtils.setTextWeight65((TextView) holder.contentView);
                }
                holder.contentView.setOnClickListener(v -> {
                    onToggleClick(holder, v);
                });
                updateAccessibility(holder.contentView);
                return;
            }
            if (position == 1) {
                if (holder.contentView instanceof ImageView) {
                    ((ImageView) holder.contentView).setImageResource((Integer) items.get(position));
                }
                return;
            }
        }
        if (holder.contentView instanceof ImageView) {
            ((ImageView) holder.contentView).setImageResource((Integer) items.get(position));
        }
        // The click uses the position captured at bind time.
        holder.contentView.setOnClickListener(v -> {
            onEditItemClick(position, holder, v);
        });
    }

    public EditBottomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EditBottomViewHolder(LayoutInflater.from(this.context).inflate(viewType, parent, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EditBottomViewHolder) holder, position);
    }

    public void setItemClickListener(OnItemSelectedListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Clears selectedView, so the next selection animation has no old view to fade or deselect.
     * Rows show the new index only after they are rebound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        selectedView = null;
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnItemSelectedListener {
        void onPositionSelected(int position);
    }

    public interface OnSelectListener {
        void onSelectionChanged(OnStateChangeListener stateChangeListener);
    }

    public interface OnStateChangeListener {
        void onToggle(boolean newState);
    }

    /**
     * Caches the content view, the optional indicator container (null if the layout lacks it), and
     * the content view's original start and end margins, which bindItem reapplies on each bind.
     */
    static class EditBottomViewHolder extends RecyclerView.ViewHolder {
        final View contentView;
        private final View indicatorView;
        private final int startMargin;
        private final int endMargin;

        public EditBottomViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.ivEditBottom);
            indicatorView = itemView.findViewById(R.id.edit_bottom_item_container);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            startMargin = layoutParams.getMarginStart();
            endMargin = layoutParams.getMarginEnd();
        }
    }
}
