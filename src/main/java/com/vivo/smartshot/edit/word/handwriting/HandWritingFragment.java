/*
 * Drives the handwriting bottom panel inside a host activity, which must implement
 * PenEditorCallback. init binds the panel's views and listeners once, show and close toggle its
 * visibility, and closing hands the preview's stroke chain back to the host. Finished pad strokes
 * and the fixed symbol buttons turn into bitmaps that are added to the preview text view. After
 * each tool click, the host's eraser mode is set from whether the preview holds handwriting.
 * setPreviewTextView has to be called before any tool button, write-finish callback or close runs,
 * because each of them uses the preview without a null check.
 */
package com.vivo.smartshot.edit.word.handwriting;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.brush.PenEditorCallback;

import color.ColorItem;

import com.vivo.smartshot.R;
import com.vivo.smartshot.edit.BitmapUtils;
import com.vivo.smartshot.edit.view.PeBottomLayout;
import com.vivo.smartshot.editor.bean.WordColor;
import com.vivo.smartshot.editor.view.FrameSelector;
import com.vivo.smartshot.editor.view.PreviewTextView;
import com.vivo.smartshot.utils.AccessibilityUtils;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.NightModeManager;
import com.vivo.smartshot.utils.FensaBexUtil;

import java.util.Locale;

public class HandWritingFragment {
    private Activity activity;
    private PeBottomLayout bottomLayout;
    private HandWritingView handWritingView;
    private FrameSelector colorPicker;
    private PreviewTextView previewTextView;
    /**
     * The activity itself, cast in init; a ClassCastException is thrown there if the activity does
     * not implement PenEditorCallback.
     */
    private PenEditorCallback host;
    private View clearButton;

    /**
     * Created last in init; its callback clicks the clear button, so clearButton must already be
     * bound when the timer fires.
     */
    private DelayedTimer repeatHandler;

    private RelativeLayout contentLayout;

    private ImageView toggleView;

    /**
     * The preview's head snapshot goes to the host on every hide, so the host receives the current
     * stroke chain whether closing came from close() or the completed button.
     */
    private void hide() {
        bottomLayout.setVisibility(View.GONE);
        host.setSnapshot(previewTextView.getHeadHandWriting());
    }

    /**
     * Looks up the platform dimension navigation_bar_height by name; getIdentifier returns 0 when
     * no such resource exists, and the method then yields 0 so the panel gets no extra inset.
     */
    private int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private void initBottomLayout() {
        bottomLayout = activity.findViewById(R.id.pe_bottom_layout);
        bottomLayout.setTitles(new int[]{R.string.overwrite_text}, 0);
        // Must come before the findViewById calls for the pad and content layout, since those
        // views come from this inflated panel layout.
        bottomLayout.setContentView(R.layout.activity_handwriting_layout);
        handWritingView = activity.findViewById(R.id.hand_writing_view);
        contentLayout = activity.findViewById(R.id.relative_layout);
        // Reads contentLayout's layout params, so it has to run after contentLayout is found on
        // the line above.
        adjustBottomLayoutMargin();
        bottomLayout.findViewById(R.id.button_delete).setVisibility(View.GONE);
        bottomLayout.findViewById(R.id.button_completed).setOnClickListener(this::onCloseClicked);
        View tabContent = bottomLayout.findViewById(R.id.tab_contents);
        // A foldable inner screen takes priority over the tablet check; on other devices the tab
        // content keeps its layout width.
        if (FensaBexUtil.isFoldableInnerScreen(activity.getApplicationContext())) {
            ViewGroup.LayoutParams layoutParams = tabContent.getLayoutParams();
            layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.preview_width_fold);
            tabContent.setLayoutParams(layoutParams);
        } else if (FensaBexUtil.isTablet()) {
            ViewGroup.LayoutParams layoutParams = tabContent.getLayoutParams();
            layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.preview_width_pad);
            tabContent.setLayoutParams(layoutParams);
        }
    }

    private void initColorPicker() {
        RecyclerView colorRecycler = activity.findViewById(R.id.top_color_list);
        // The third argument is false only on tablets. The initial selection uses the host's
        // current word color id, so host must already be set, which init does before calling here.
        colorPicker = new FrameSelector(activity.getApplicationContext(), colorRecycler, !FensaBexUtil.isTablet());
        colorPicker.setSelectListener(this::onColorSelected);
        colorPicker.selectPosition(host.getWordColor2().getColorId());
    }

    /**
     * Shared by the clear, pen, pause and four symbol buttons; each case forwards to the preview
     * or loads a symbol bitmap.
     */
    private final View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays null for the clear, pen and pause buttons and for any other id, so only the
            // four symbol buttons add an image.
            Bitmap image = null;
            switch (v.getId()) {
                case R.id.clear_button:
                    previewTextView.finishHandWriting();
                    break;

                case R.id.button_pen:
                    previewTextView.startHandWriting();
                    break;

                case R.id.pause_button:
                    previewTextView.pauseHandWriting();
                    break;

                case R.id.quotation_marks:
                    image = BitmapUtils.loadBitmap(activity, R.drawable.pe_quotation_marks);
                    break;

                case R.id.bracket:
                    image = BitmapUtils.loadBitmap(activity, R.drawable.pe_bracket);
                    break;

                case R.id.ellipsis:
                    image = BitmapUtils.loadBitmap(activity, R.drawable.pe_ellipsis);
                    break;

                case R.id.number:
                    image = BitmapUtils.loadBitmap(activity, R.drawable.pe_number);
                    break;
                default:
                    break;
            }

            // A symbol is inserted into the preview the same way a finished stroke is, and the pad
            // is re-armed for touch input.
            if (image != null) {
                previewTextView.addImage(image);
                handWritingView.setHwTouchEvent(true);
            }

            previewTextView.invalidate();
            // Runs for every id: eraser mode turns on when the preview holds no handwriting and
            // off when it does.
            host.setEraserMode(!previewTextView.hasHandWriting());
        }
    };

    /**
     * callOnClick runs toolClickListener directly, taking the clear_button case that finishes the
     * preview's handwriting.
     */
    private void performClearClick() {
        clearButton.callOnClick();
    }

    private void initRepeatHandler() {
        repeatHandler = new DelayedTimer(this::performClearClick);
    }

    /**
     * Called by the pad when a written word is complete: the pad bitmap is added to the preview
     * before the pad is reset and made ready for the next word. postInvalidate schedules the
     * redraw so it also works off the UI thread.
     */
    private final HandWritingView.OnWriteFinishListener writeFinishListener = new HandWritingView.OnWriteFinishListener() {
        @Override
        public void onWriteFinish() {
            host.setEraserMode(true);
            previewTextView.addImage(handWritingView.getBitmap());
            previewTextView.postInvalidate();
            handWritingView.reset();
            handWritingView.setHwTouchEvent(true);
        }
    };

    public void setPreviewTextView(PreviewTextView textView) {
        previewTextView = textView;
    }

    public void close() {
        hide();
    }

    /**
     * bottomLayout is only assigned in init, so calling this earlier throws a
     * NullPointerException.
     */
    public boolean isBottomLayoutShowing() {
        return bottomLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Order matters: host and activity feed every later step, the bottom layout inflates the views
     * the color picker and listeners look up, and the timer is created last.
     */
    public void init(Activity act) {
        host = (PenEditorCallback) act;
        activity = act;
        initBottomLayout();
        initColorPicker();
        initListeners();
        initRepeatHandler();
    }

    public void onDestroy() {
        LogUtils2.debug("HandWritingFragment", "onDestroy: ");
        // The timer exists only after init, so the listener is cleared only when init has run.
        if (repeatHandler != null) {
            repeatHandler.clearListener();
        }
    }

    public void show() {
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Empties the writing pad.
     */
    public void clearCanvas() {
        handWritingView.clearCanvas();
    }

    /**
     * Lets the pad take strokes.
     */
    public void startWriting() {
        handWritingView.setHwTouchEvent(true);
    }

    private void initListeners() {
        handWritingView.setWriteFinishListener(writeFinishListener);
        View clearHandWritingButton = activity.findViewById(R.id.clear_hand_writing_button);
        NightModeManager.getInstance().clearViewNightMode(clearHandWritingButton);
        clearButton = activity.findViewById(R.id.clear_button);
        clearButton.setOnClickListener(toolClickListener);
        // Pressing starts the timer; a release after it is ready counts as one more click
        clearButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, so the view's own tap handling never fires
                // the click listener; clicks from this button come only from the timer callback or
                // the ready check on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    repeatHandler.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    boolean longClick = repeatHandler.isReady();
                    if (longClick) {
                        clearButton.callOnClick();
                    }
                    repeatHandler.stop();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    repeatHandler.stop();
                }

                return true;
            }
        });
        toggleView = activity.findViewById(R.id.button_ignore_touch_select);
        AccessibilityUtils.setButtonAccessibility(toggleView);
        toggleView.setOnClickListener(this::onLanguageToggled);
        // Only the language code is compared, so every Chinese locale variant gets the first icon.
        String language = Locale.getDefault().getLanguage();

        if ("zh".equals(language)) {
            toggleView.setImageResource(R.drawable.pe_tool_eraser);
        } else {
            toggleView.setImageResource(R.drawable.pe_tool_eraser2);
        }
        // The toggle's selected state starts out matching the host's eraser mode.
        toggleView.setSelected(host.isEraserMode());
        activity.findViewById(R.id.button_pen).setOnClickListener(toolClickListener);
        activity.findViewById(R.id.pause_button).setOnClickListener(toolClickListener);
        activity.findViewById(R.id.quotation_marks).setOnClickListener(toolClickListener);
        activity.findViewById(R.id.number).setOnClickListener(toolClickListener);
        activity.findViewById(R.id.ellipsis).setOnClickListener(toolClickListener);
        activity.findViewById(R.id.bracket).setOnClickListener(toolClickListener);
    }

    private void onCloseClicked(View view) {
        hide();
    }

    private void onColorSelected(ColorItem item) {
        host.setWordColor3(new WordColor(item));
    }

    /**
     * Flips the toggle's selected state and passes it to the host as the pen-enabled flag; the
     * accessibility setup is reapplied after the change.
     */
    private void onLanguageToggled(View view) {
        boolean selected = !view.isSelected();
        view.setSelected(selected);
        host.setPenEnabled(selected);
        AccessibilityUtils.setButtonAccessibility(toggleView);
    }

    /**
     * Re-reads eraser mode and word color from the host so the panel matches state changed
     * elsewhere; needs init to have run.
     */
    public void updateState() {
        boolean isEraser = host.isEraserMode();
        WordColor wordColor2 = host.getWordColor2();
        toggleView.setSelected(isEraser);
        colorPicker.selectPosition(wordColor2.getColorId());
    }

    /**
     * The panel's height grows by the navigation bar height while the inner content gets that same
     * value as its bottom margin, so the controls sit above the bar. Example: a 200 px panel
     * dimension with a 48 px bar gives height 248 and a content margin of 48. Does nothing before
     * init has found the panel.
     */
    public void adjustBottomLayoutMargin() {
        if (bottomLayout != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams =  (ViewGroup.MarginLayoutParams)bottomLayout.getLayoutParams();
            ViewGroup.MarginLayoutParams relativeLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
            marginLayoutParams.bottomMargin = 0;
            marginLayoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.preview_bottom_height) + getNavigationBarHeight(activity);
            relativeLayoutParams.bottomMargin = getNavigationBarHeight(activity);
            contentLayout.setLayoutParams(relativeLayoutParams);
            bottomLayout.setLayoutParams(marginLayoutParams);
        }
    }
}
