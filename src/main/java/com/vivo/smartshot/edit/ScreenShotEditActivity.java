/*
 * Hosts the screenshot editor: it reads a screenshot URI and type from the launching intent,
 * measures the image, and places either a LongShotEditView (for images taller than the screen's
 * longer side) or an ImageEditView in the edit container. It then wires the five bottom tool tabs
 * (doodle, mosaic, eraser, shape, word) to setters on that edit view. The bottom buttons and tabs
 * all go through onClick, which hands save, share, identify, delete, undo and redo to the
 * presenter or edit view, and reports a click event unless a guard returns early. For long shots,
 * a zoom button toggles the view between modes 11 and 12, linking a ViewfinderView to the edit
 * view for clip dragging and visible-area tracking. An optional enter transition arrives as a
 * binder, and its start and stop come back through EventBus as EditInvalidateEvent types 1 and 2,
 * which fade the content in and then offer the zoom tip.
 */
package com.vivo.smartshot.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.widget.TextViewCompat;

import app.accessibility.ViewIdAllocator;

import app.editor.adapter.EditBottomAdapter;

import app.analytics.EventReporter;

import color.ColorItem;

import com.torviria.widget.button.VButton;
import com.vivo.smartshot.R;
import com.torviria.widget.dialog.AlertDialogBuilder;
import com.vivo.aisdk.cv.CVFrame;
import com.vivo.smartshot.edit.view.BaseBottomTab;
import com.vivo.smartshot.edit.view.BottomTabDoodleView;
import com.vivo.smartshot.edit.view.BottomTabEraserView;
import com.vivo.smartshot.edit.view.BottomTabMosaicView;
import com.vivo.smartshot.edit.view.BottomTabShapeView;
import com.vivo.smartshot.edit.view.BottomTabWordView;
import com.vivo.smartshot.edit.view.ShowHideable;
import com.vivo.smartshot.editor.bean.WordColor;
import com.vivo.smartshot.editor.presenter.MosaicPresenter;
import com.vivo.smartshot.editor.presenter.ShapePresenter;
import com.vivo.smartshot.editor.presenter.TextPresenter;
import com.vivo.smartshot.editor.view.AttributePanelLayout;
import com.vivo.smartshot.editor.view.ViewfinderView;
import com.vivo.smartshot.editor.view.WordEditActivity;
import com.vivo.smartshot.event.EditInvalidateEvent;
import com.vivo.smartshot.listener.TalkBackListener;
import com.vivo.smartshot.manager.ColorModeManager;
import com.vivo.smartshot.utils.AccessibilityUtils;
import com.vivo.smartshot.utils.ThreadPoolUtils;
import com.vivo.smartshot.utils.ClickFilter;
import com.vivo.smartshot.utils.FontUtils;
import com.vivo.smartshot.utils.Interpolators;
import com.vivo.smartshot.utils.SettingsUtils;
import log.FensaBexLog;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.ToastUtils;
import com.vivo.smartshot.utils.NightModeManager;
import com.vivo.vdc.FensaBexEventParams;

import decoder.BitmapDecoder;
import decoder.DefaultBitmapDecoder;

import app.editor.history.ShadowCircleDrawable;

import app.drawing.model.HandWritingBag;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import kotlin.Unit;

import fensabex.mosaic.SmartMosaicHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.editor.overlay.Overlay;
import app.editor.overlay.ShapeOverlay;
import app.editor.overlay.TextOverlay;

import prefs.FensaBexPrefs;

import session.EditSession;

import app.widget.BubbleTip;
import app.widget.ItemViewHolder;

import app.listener.AlphaTouchListener;
import app.listener.TouchScaleListener;

import transition.AnimationCallback;
import transition.ITransition;

public class ScreenShotEditActivity extends Activity
        implements View.OnClickListener, ScreenShotEditPresenter.EditView,
        BaseEditView.ViewCallback, AttributePanelLayout.PanelCallback, ViewfinderView.Callback {
    private static final String TAG = "ScreenShotEditActivity";
    /**
     * Intent extra keys read by getScreenShotType and getExtendInfo; onCreate finishes when the
     * type extra is missing.
     */
    private static final String SCREEN_SHOT_TYPE = "screenShotType";
    private static final String SCREEN_SHOT_EXTEND_INFO = "screenShotExtendInfo";

    // Enter transition
    static final String KEY_ENTER_TRANSITION_BINDER = "key-transition-binder";
    /**
     * Saved-state flag written in onSaveInstanceState; when it is set, getTransitionBinder returns
     * null, so a recreated activity does not replay the enter transition.
     */
    private static final String KEY_ENTER_ANIMATION_COMPLETED = "enter_animation_completed";

    /**
     * Request code shared by openTextEdit and onActivityResult to recognize results coming back
     * from WordEditActivity.
     */
    private static final int REQUEST_CODE_EDIT_TEXT = 1;

    /**
     * Static binder callback handed to the remote transition in sendTransition. It holds no
     * activity reference; instead it posts EditInvalidateEvent on EventBus, and editInvalidate in
     * the registered, resumed activity does the UI work on the main thread.
     */
    private static final AnimationCallback thumbnailAnimationListener
            = new AnimationCallback.Stub() {

        // Event type 1 carries the elapsedRealtime at which the transition started, so the
        // receiver can shorten its fade-in delay by the time already spent delivering the event.
        private static void postInvalidate(long invalidateStart) {
            EditInvalidateEvent event = new EditInvalidateEvent(1);
            event.data = invalidateStart;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onStart() {
            FensaBexLog.info(TAG, "IThumbnailAnimationListener: onStart");

            // Captured before handing off to the pool, so time spent queued on the single-thread
            // pool counts against the 150 ms delay computed in editInvalidate.
            long invalidateStart = SystemClock.elapsedRealtime();
            ThreadPoolUtils.getSingleThreadPool().execute(() ->
                    postInvalidate(invalidateStart));
        }

        @Override
        public void onStop() {
            FensaBexLog.info(TAG, "IThumbnailAnimationListener: onStop");
            // Type 2 carries no data; editInvalidate then stops any fade, forces the content fully
            // opaque and may show the zoom tip.
            EventBus.getDefault().post(new EditInvalidateEvent(2));
        }
    };

    /**
     * Set to this in onCreate; the smart-mosaic callbacks check its destroyed and finishing state
     * before touching the UI.
     */
    private Activity hostActivity;
    /**
     * True between onResume and onPause; editInvalidate ignores transition events while it is
     * false.
     */
    private boolean resumed;
    /**
     * Main-looper handler for the smart-mosaic outcome messages sent by sendDelayedMessage: 404
     * dismisses the progress dialog and shows the failure toast, 405 dismisses it and shows the
     * success toast, 406 only dismisses it. onDestroy removes any still-pending messages of these
     * kinds.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 404:
                    if ((progressDialog != null) && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.show(getApplicationContext(),
                            getString(R.string.intelligent_mosaic_failed));
                    break;
                case 405:
                    if ((progressDialog != null) && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.show(getApplicationContext(),
                            getString(R.string.intelligent_mosaic_succeeded));
                    break;
                case 406:
                    if ((progressDialog != null) && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Tool panels indexed in the same order as tabButtonIds (doodle, mosaic, eraser, shape, word).
     * switchTab uses that index both here and in BaseEditView.MODE_VALUES, so the three orders
     * have to stay aligned.
     */
    private ShowHideable[] tabViews = new ShowHideable[5];

    private BottomTabDoodleView doodleTab;
    private BottomTabMosaicView mosaicTab;
    private BottomTabEraserView eraserTab;
    private BottomTabShapeView shapeTab;
    private BottomTabWordView wordTab;

    private ConstraintLayout bottomPanel;
    private ConstraintLayout stableParentLayout;
    private TextView doodleTabText;
    private TextView mosaicTabText;
    private TextView shapeTabText;
    private TextView eraserTabText;
    private TextView wordTabText;

    private TextView identifyText;
    private View blockView;

    /**
     * Resource id of the selected tab. setupTabs sets it to the first id in tabButtonIds, and only
     * switchTab changes it afterwards.
     */
    private int currentTabId;

    /**
     * Wall-clock time the progress dialog was last shown; sendDelayedMessage uses it to keep the
     * dialog up for at least one second.
     */
    private long dialogShowTime;
    private ScreenShotEditPresenter presenter;
    private BaseEditView editView;
    private FrameLayout editContainer;
    private View toolbarView;

    // snippet view, viewfinder
    private ViewfinderView viewfinderView;

    private Uri uri;
    /**
     * Set by loadImage. It decides which edit view is built, and refreshEditView clears the
     * viewfinder only when it is true.
     */
    private boolean isLongShot = false;
    /**
     * Set by onShareDone; when it is true, onResume finishes the activity instead of resuming
     * editing.
     */
    private boolean isFinished;

    /**
     * Report map shared by saveAndReport and reportSaveStats, each of which clears it before
     * filling it.
     */
    HashMap editStats = new HashMap();

    private String screenShotType;
    private HashMap extendInfo;
    /**
     * The last seen orientation and screen aspect type; onConfigurationChanged compares new values
     * against these to react only to real changes.
     */
    private int lastOrientation;
    private int lastUiMode;

    /**
     * Created once by showZoomTipPopup; a non-null value also keeps that method from building a
     * second bubble.
     */
    private BubbleTip zoomTipPopup;
    private ItemViewHolder zoomTipAnchor;
    private View zoomButton;

    /**
     * Colors read in onCreate; colorNormal and colorSelected are the endpoints of the tab color
     * animations in setupTabs and animateTabSwitch.
     */
    private int colorNormal;
    private int color2;
    private int colorSelected;

    private AttributePanelLayout attributePanel;
    /**
     * Mosaic tab callback stored by the first smart-mosaic request; notifyMosaicResult uses it
     * after undo and redo.
     */
    private EditBottomAdapter.OnStateChangeListener mCallbackImgRedoChange;

    private Dialog progressDialog;
    /**
     * Numeric type code from screenShotTypeToCode, added to every report map and published to
     * EditSession.
     */
    private String screemShotTypeCode;

    private TextView gestureintroduction;
    /**
     * Starts at 0. It becomes 1 while the tip fades out on scroll start and 2 while it fades in on
     * scroll end, so repeated callbacks of the same kind do not restart the animation.
     */
    private int gestureintroductionState;

    /**
     * Bottom action buttons that setupButtons wires to onClick.
     */
    private final int[] bottomButtonIds = new int[]{
        R.id.img_save, R.id.undo, R.id.redo,
            R.id.button_delete, R.id.img_share};

    /**
     * The order of this array defines the index used for tabViews and MODE_VALUES, and its first
     * entry is the tab selected at start.
     */
    private final int[] tabButtonIds = new int[]{
            R.id.tab_painter, R.id.tab_mosaic, R.id.tab_eraser, R.id.tab_shape, R.id.tab_word};

    /**
     * Reused for every click and cleared at the start of onClick.
     */
    private HashMap clickStats = new HashMap();

    /**
     * Catches any exception from reading the extra and returns null; onCreate and onNewIntent
     * treat null as a missing type.
     */
    private String getScreenShotType(Intent intent) {
        String type = null;
        try {
            type = intent.getStringExtra(SCREEN_SHOT_TYPE);
        } catch (Exception e) {
            FensaBexLog.error(TAG, "Exception: " + e);
        }
        return type;
    }

    /**
     * Scales the label text through the font helper, adds an AlphaTouchListener, then sets the
     * click listener; both the tabs and the identify button use this.
     */
    private void setTabClickListener(TextView tabText, View.OnClickListener listener) {
        FontUtils.applyTextSize(hostActivity,
                tabText, 4);

        tabText.setOnClickListener(listener);
        tabText.setOnTouchListener(new AlphaTouchListener());
    }

    /**
     * Adapter for the viewfinder's scroll-to-stamp callback that forwards to the captured
     * long-shot view.
     */
    private static Unit applyScrollToStamp(LongShotEditView longShotEditView, Integer index,
                                               Integer offset, Float anchor, Float animated) {
        longShotEditView.scrollToStamp(index, offset, anchor, animated);
        return null;
    }

    /**
     * Returns the enter-transition binder, or null when the intent has no extras or the saved
     * state shows the enter animation has already finished. onNewIntent passes null state, so a
     * new intent can always bring its own transition.
     */
    private IBinder getTransitionBinder(Intent data, Bundle savedInstanceState) {
        Bundle extras = data.getExtras();
        if (extras == null) {
            return null;
        }

        if (savedInstanceState != null &&
                savedInstanceState.getBoolean(KEY_ENTER_ANIMATION_COMPLETED, false)) {
            // Animation completed
            return null;
        }
        return extras.getBinder(KEY_ENTER_TRANSITION_BINDER);
    }

    /**
     * Busy flag stored in a view tag and read back by isViewClicked. It blocks repeated delete and
     * identify presses until the dialog closes or the activity resumes.
     */
    private void setViewClicked(View v, boolean pressed) {
        v.setTag(R.id.tag_is_view_clicked, pressed);
    }

    /**
     * Space the viewfinder keeps clear at the bottom: the bar's top padding plus the zoom button's
     * height and bottom margin. Example: padding 24, height 48 and margin 120 give 192 px.
     */
    private float getBottomPanelHeight() {
        ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams)
                zoomButton.getLayoutParams();
        return getResources().getDimensionPixelOffset(R.dimen.padding_edit_bottombar_top)
                +lp.height + lp.bottomMargin;
    }


    /**
     * Stores the type and its code, publishes the code to the static EditSession field and reports
     * it. Any exception is logged rather than thrown.
     */
    private void setScreenShotType(String type) {
        try {
            this.screenShotType = type;
            this.screemShotTypeCode = screenShotTypeToCode(type);
            EditSession.screenShotTypeCode = this.screemShotTypeCode;
            HashMap params = new HashMap();
            params.put(FensaBexEventParams.SHOT_RESOURCE_TYPE.getName(), this.screemShotTypeCode);
            EventReporter.report("A346|10059", params);
        } catch (Exception e) {
            FensaBexLog.error(TAG, "setScreenShotTypeError: " + e);
        }
    }

    /**
     * The tip starts hidden when an enter transition is pending, because hasEnterTransition is
     * passed as isHide; editInvalidate fades it in once the transition starts. The preference read
     * happens on the pool thread.
     */
    private void initGestureTip(IBinder binder) {
        gestureintroduction = findViewById(R.id.gestureintroduction);
        FontUtils.applyTextSize(getApplicationContext(),
                gestureintroduction, 5);
        boolean hasEnterTransition = binder != null;
        ThreadPoolUtils.getSingleThreadPool().execute(() ->
                refreshGestureTip(hasEnterTransition));
    }

    /**
     * Reads only the image size first, then picks the view: an image taller than the screen's
     * longer side is a long shot. Example: on a 1080 x 2400 screen, a 1080 x 5000 image is a long
     * shot, while a 1080 x 2400 image is not, because the test is strictly greater. If reading the
     * size fails, the decoder is recycled and the exception is rethrown, and both callers then
     * finish the activity.
     */
    private void loadImage(Uri uri) throws FileNotFoundException {
        final Point size;
        BitmapDecoder decoder = new DefaultBitmapDecoder(null);
        try {
            size = decoder.readSize(getApplicationContext(), uri);
        } catch (Exception e) {
            FensaBexLog.error(TAG, "ImageRegionDecoder Initialization failed: " + e);
            decoder.recycle();
            throw e;
        }
        final Point screenSize = FensaBexUtil.getRealScreenSize(getApplicationContext());
        isLongShot = size.y > Math.max(screenSize.x, screenSize.y);
        FensaBexLog.info(TAG, "picture size " + size.x + " x "
                + size.y + " and screen size " + screenSize.x + " x " + screenSize.y);
        // Any previous edit view, left over from an earlier onNewIntent, is released and detached
        // before the new one replaces it.
        if (editView != null) {
            editView.release();
            editContainer.removeView(editView);
        }
        // The viewfinder is hidden and reset, so a newly loaded image never shows the previous
        // image's clip or visible area.
        viewfinderView.setVisibility(View.GONE);
        viewfinderView.reset();
        if (isLongShot) {
            LongShotEditView tbLongShotEditView = new LongShotEditView(this);
            tbLongShotEditView.setOnTileLoadListener(bitmap ->
                    setLongShotPettyBitmap(bitmap));
            tbLongShotEditView.setImageUri(this.uri);
            // Starts in mode 11, the mode in which toggleLongShotZoom keeps the zoom button
            // unselected and the viewfinder hidden.
            tbLongShotEditView.setViewMode(11);
            // On phones only, the clip listener shows or hides the zoom button from the clip width
            // through updateClipVisibility.
            if (!FensaBexUtil.isTablet()) {
                tbLongShotEditView.setClipListener((fitWidth, clipRect) ->
                        updateClipVisibility(fitWidth, clipRect));
            }
            editView = tbLongShotEditView;

            // Each viewfinder callback closes over this particular long-shot view, so a later
            // loadImage installs fresh callbacks for its replacement.
            viewfinderView.setDragClipTop(value ->
                    onClipTopDragged(tbLongShotEditView, value));

            viewfinderView.setDragClipBottom(value ->
                    onClipBottomDragged(tbLongShotEditView, value));

            viewfinderView.setDragVisibleSlider((scrollIndex, index, ratio, yPos) ->
                    applyVisibleSlider(tbLongShotEditView, scrollIndex, index, ratio, yPos));

            viewfinderView.setScrollToStamp((index, offset, anchor, animated) ->
                    applyScrollToStamp(tbLongShotEditView, index, offset, anchor, animated));

            viewfinderView.setRequestBitmap(height -> applyRequestBitmap(tbLongShotEditView, height));
            viewfinderView.setCallback(this);

            // The zoom button gets its listener only in this long-shot branch and is hidden for
            // ordinary images, which is what toggleLongShotZoom's cast relies on.
            zoomButton.setOnClickListener(v -> onZoomClick(v));
            zoomButton.setSelected(false);
            zoomButton.setBackground(new ShadowCircleDrawable(getApplicationContext()));
            zoomButton.setOnTouchListener(new TouchScaleListener(getApplicationContext()));
            zoomButton.setVisibility(View.VISIBLE);
        } else {
            editView = new ImageEditView(this);
            zoomButton.setVisibility(View.GONE);
        }
        // Both kinds of view receive the decoder and the source size; setMode(1) is the starting
        // mode until a tab switch sets one from MODE_VALUES.
        editView.setSourceInfo(decoder, size.x, size.y);
        editView.setMode(1);
        if (isLongShot) {
            viewfinderView.setImageSize(size.x, size.y);
        }
        editView.setOpenTextEditAction(overlay -> openTextEdit(overlay));
        editView.setOnOverlaySelected(overlay -> onOverlaySelected(overlay));
        editView.setOnOverlayUnSelected(() -> onOverlayUnselected());
        editView.setCallback(this);
        // Undo and redo availability drives the undo and redo buttons through updateSaveButtons;
        // onKeyDown reads getCanUndo from the same controller.
        editView.getOperationStepsController().setListener((canUndo, canRedo) ->
                updateSaveButtons(canUndo, canRedo));
        editView.setCoverHeightOnTop(getCoverHeight());
        // The top inset comes from the edit view itself and the bottom inset from
        // getBottomPanelHeight.
        viewfinderView.setInsets(editView.getViewfinderInsetTop(),
                getBottomPanelHeight());
        editContainer.addView(editView);
    }

    /**
     * Does nothing if a dialog is already showing or the activity is finishing or destroyed, so at
     * most one progress dialog is shown. The show time feeds sendDelayedMessage. The dialog is
     * cancelable, and if it is already gone when the result message arrives, the handler simply
     * skips the dismiss.
     */
    private void showProgressDialog(String message) {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        if (isDestroyed()) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(this, -1);
        builder.setMessage(message);
        progressDialog = builder.create();
        progressDialog.setCancelable(true);
        dialogShowTime = System.currentTimeMillis();
        progressDialog.show();
        if (TalkBackListener.Companion.isTalkBackEnabled()) {
            mosaicTab.announceForAccessibility(message);
        }
    }

    /**
     * Wires every tab and marks only the first one selected, giving it the selected color and
     * drawable tint and storing its id in currentTabId; the others get an unselected toggle state
     * for accessibility. The identify button gets the same label setup, is announced as a Button
     * and holds no tab state.
     */
    private void setupTabs(int[] tabs, View.OnClickListener listener) {
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = findViewById(tabs[i]);
            setTabClickListener(tab, listener);
            if (i == 0) {
                tab.setSelected(true);
                tab.setTextColor(colorSelected);
                TextViewCompat.setCompoundDrawableTintList(tab,
                        ColorStateList.valueOf(colorSelected));
                currentTabId = tabs[i];
            }
            AccessibilityUtils.setToggleAccessibility(tab, i == 0, true);
        }
        TextView identifyTab = findViewById(R.id.button_identify);
        setTabClickListener(identifyTab, listener);
        ViewCompat.setAccessibilityDelegate(identifyTab,
                new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                    AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
            }
        });
    }

    /**
     * Only long shots show the zoom button, so ordinary images never reach the tip. The preference
     * check runs on the pool thread.
     */
    private void showZoomTipIfNeeded() {
        if (zoomButton.getVisibility() != View.VISIBLE) {
            return;
        }
        ThreadPoolUtils.getSingleThreadPool().execute(() ->
                showZoomTipIfFirstTime());
    }

    /**
     * Each button is announced as a Button to accessibility services, whatever its actual view
     * class.
     */
    private void setupButtons(int[] btns, View.OnClickListener listener) {
        for (int i = 0; i < btns.length; i++) {
            View btn = findViewById(btns[i]);
            btn.setOnClickListener(listener);

            ViewCompat.setAccessibilityDelegate(btn,
                    new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                        AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName(Button.class.getName());
                }
            });
        }
    }

    /**
     * Images taller than 6000 px are refused with a toast. isOpen records, before the request,
     * whether the mosaic presenter can remove its last item, and it decides the outcome. If isOpen
     * is true, success sends 406, passes true to updatePoints and toggles the tab off; if it is
     * false, success sends 405 and toggles the tab on. An error sends 404 and toggles off. The
     * result is reported even if the activity is gone.
     */
    private void startIntelligentMosaic(EditBottomAdapter.OnStateChangeListener callbackImgRedoChange) {
        if (editView.getScreenShotHeight() > 6000) {
            ToastUtils.show(getApplicationContext(), getString(R.string.intelligent_mosaic_height_max));
            return;
        }
        // Stored so that later undo and redo can refresh the mosaic tab through
        // notifyMosaicResult.
        mCallbackImgRedoChange = callbackImgRedoChange;
        final MosaicPresenter presenter = editView.getMosaicPresenter();
        boolean isOpen = presenter.canRemoveLast();
        SmartMosaicHelper.requestMosaic(editView,
                new SmartMosaicHelper.MosaicCallback() {
            @Override
            public void onStart() {
                showProgressDialog(getString(R.string.intelligent_mosaic_requesting));
            }

            @Override
            public void onError(String s) {
                // UI work is skipped once the host is destroyed or finishing, since the callback
                // can arrive after the user has left.
                if ((hostActivity != null) && !hostActivity.isDestroyed()
                        && !hostActivity.isFinishing()) {
                    sendDelayedMessage(404);
                    callbackImgRedoChange.onToggle(false);
                }
                HashMap collectionStats = new HashMap();
                collectionStats.put(FensaBexEventParams.SHOT_EDIT_INTELLIGENT_MOSAIC_RESULT.getName(), "0");
                EventReporter.report("A346|10065", collectionStats);
            }

            @Override
            public void onSuccess(List list) {
                if ((hostActivity != null) && !hostActivity.isDestroyed()
                        && !hostActivity.isFinishing()) {
                    sendDelayedMessage(isOpen ? 406 : 405);
                    presenter.updatePoints(list, isOpen);
                    editView.invalidate();
                    callbackImgRedoChange.onToggle(isOpen ? false : true);
                }
                HashMap collectionStats2 = new HashMap();
                collectionStats2.put(FensaBexEventParams.SHOT_EDIT_INTELLIGENT_MOSAIC_RESULT.getName(), isOpen ? "2" : "1");
                EventReporter.report("A346|10065", collectionStats2);
            }
        }, uri, extendInfo);
    }

    /**
     * A missing tag, or a tag that is not a Boolean, counts as not clicked.
     */
    private boolean isViewClicked(View v) {
        Object tag = v.getTag(R.id.tag_is_view_clicked);
        if (tag instanceof Boolean) {
            return (boolean) tag;
        }
        return false;
    }

    /**
     * Animator update step that applies the interpolated ARGB color to both the label text and its
     * compound drawable tint.
     */
    private static void updateTabTextColor(TextView tab, ValueAnimator animator) {
        int color = (int) animator.getAnimatedValue();
        tab.setTextColor(color);
        TextViewCompat.setCompoundDrawableTintList(tab,
                ColorStateList.valueOf(color));
    }

    /**
     * Announces the action when TalkBack is on, undoes the last step, then refreshes the
     * smart-mosaic toggle from the mosaic presenter's state.
     */
    private void onUndoClick() {
        if (TalkBackListener.Companion.isTalkBackEnabled()) {
            findViewById(R.id.undo)
                    .announceForAccessibility(getString(R.string.perform_undo));
        }
        editView.undo();
        notifyMosaicResult();
    }

    private void invalidateEditView() {
        editView.resetAlpha();
    }

    private static void updateTabTextColorSelected(TextView tab, ValueAnimator animator) {
        int color = (int) animator.getAnimatedValue();
        tab.setTextColor(color);
        TextViewCompat.setCompoundDrawableTintList(tab, ColorStateList.valueOf(color));
    }

    /**
     * Runs on the pool thread. On RemoteException, the content alpha is reset on the UI thread
     * directly instead of waiting for the transition events.
     */
    private void sendTransition(ITransition iBinder, RectF toLoc) {
        try {
            iBinder.setTarget(toLoc, thumbnailAnimationListener);
        } catch (RemoteException e) {
            FensaBexLog.error(TAG, "RemoteException: " + e);
            runOnUiThread(() -> invalidateEditView());
        }
    }

    /**
     * Drives the edit view alpha with the animator's fraction, from 0 to 1; editView can be null
     * if the image failed to load.
     */
    private void onFadeInFrame(ValueAnimator animation) {
        if (editView != null) {
            editView.setAlphaRatio(animation.getAnimatedFraction());
        }
    }

    /**
     * Same fade as onFadeInFrame, but driven by the gesture tip's alpha animator, so the tip and
     * the content fade in together.
     */
    private void onFadeInFrameView(ValueAnimator animation) {
        if (editView != null) {
            editView.setAlphaRatio(animation.getAnimatedFraction());
        }
    }

    /**
     * Read, increment and write on the tip counter. It runs on the single pool thread, so
     * increments from repeated scale gestures execute one after another.
     */
    private void increaseGestureTipTimes() {
        int times = FensaBexPrefs.getInt2(getApplicationContext(), "key_edit_gesture_tip_times", 0);
        FensaBexPrefs.putInt2(getApplicationContext(),
                "key_edit_gesture_tip_times", times + 1);
    }

    /**
     * Below 5 recorded scale gestures, the tip is shown unless isHide is set. At 5 or more it is
     * hidden and the field is nulled, which makes onScrollStart, onScrollEnd and editInvalidate
     * skip the tip. Example: times 3 with isHide false shows it; times 5 hides it for the rest of
     * this activity.
     */
    private void updateGestureTip(int times, boolean isHide) {
        boolean z = true;
        if (times < 5) {
            if (!isHide) {
                z = false;
            }
            if (z) {
                gestureintroduction.setVisibility(View.GONE);
            } else {
                gestureintroduction.setVisibility(View.VISIBLE);

            }
        } else {
            gestureintroduction.setVisibility(View.GONE);
            gestureintroduction = null;
        }
    }

    /**
     * Reads the counter off the UI thread and applies the result back on it.
     */
    private void refreshGestureTip(boolean isHide) {
        int times = FensaBexPrefs.getInt2(getApplicationContext(), "key_edit_gesture_tip_times",0
        );
        runOnUiThread(() -> updateGestureTip(times, isHide));
    }

    /**
     * Targets of the tab listeners set in initTabListeners, each forwarding one chosen setting to
     * the edit view.
     */
    private void setDoodleColor2(int color) {
        editView.setDoodleColor(color);
    }

    private void setMosaicStyle(int style) {
        editView.setMosaicStyleChanged(style);
    }

    /**
     * style indexes BottomTabShapeView.shapes, so it has to be within that array's bounds.
     */
    private void setShapeStyle2(int style) {
        editView.setShapeStyle(BottomTabShapeView.shapes[style]);
    }

    private void setShapeColor2(int color) {
        editView.setShapeColor(color);
    }

    private void setWordStyle2(Integer frame) {
        editView.setWordStyle(frame);
    }

    private void setWordFillColor2(Boolean isFill) {
        editView.setWordFillColor(isFill);
    }

    private void setWordColor2(ColorItem position) {
        editView.setWordColor(position);
    }

    /**
     * Does nothing when the overlay was never added or has already been removed, so onResume,
     * onStop and the delayed runnable can all call it.
     */
    private void removeBlockView() {
        if ((blockView != null) && (blockView.getParent() != null)) {
            FensaBexLog.info(TAG, "remove block");
            getWindowManager().removeViewImmediate(blockView);
        }
    }

    /**
     * Save statistics for the identify action: save way 3, and save type 3 when the open-cover
     * preference is set or 1 otherwise, followed by refreshEditView.
     */
    private void reportSaveStats() {
        editStats.clear();
        editStats.put(FensaBexEventParams.SHOT_RESOURCE_TYPE.getName(), this.screemShotTypeCode);
        editStats.put(FensaBexEventParams.SHOT_EDIT_SAVE_WAY.getName(), "3");
        if (FensaBexPrefs.getBoolean2(this, "key_edit_open_cover", false)) {
            editStats.put(FensaBexEventParams.SHOT_EDIT_SAVE_TYPE.getName(), "3");
        } else {
            editStats.put(FensaBexEventParams.SHOT_EDIT_SAVE_TYPE.getName(), "1");
        }
        EventReporter.report("A346|10061", editStats);
        refreshEditView();
    }

    /**
     * Clears the delete button's busy flag when the confirm dialog closes, which allows the next
     * press.
     */
    private void onDeleteDialogDismiss(View v, DialogInterface dialog) {
        setViewClicked(v, false);
    }

    private void showZoomTip() {
        zoomTipPopup.showAt(zoomButton, 0, 0);
    }

    /**
     * Runs after a configuration change has dismissed the tip. The listener is removed first so
     * this re-show does not fire again on later dismissals; the tip is then shown again by a post
     * on the zoom button, provided the anchor item still has a title view.
     */
    private void onZoomTipDismiss() {
        zoomTipPopup.setOnDismissListener(null);
        ItemViewHolder holder = zoomTipAnchor;
        if ((holder != null) && (holder.getTitleView() != null)) {
            zoomButton.post(() -> showZoomTip());
        }
    }

    /**
     * Keeps the zoom button above the attribute panel while the panel animates: the margin is the
     * base side padding plus the panel's current height.
     */
    private void updateBottomMargin(ConstraintLayout.LayoutParams layoutParams,
            int defVal, int panelHeight) {
        layoutParams.bottomMargin = defVal + panelHeight;
        zoomButton.requestLayout();
    }

    /**
     * Posted from onCreate once the edit view exists; startTransitionOnNewIntent is the matching
     * entry point for onNewIntent.
     */
    private void startTransitionAfterLayout(IBinder binder) {
        playTransition(binder);
    }

    private void startTransitionOnNewIntent(IBinder binder) {
        playTransition(binder);
    }

    private void showSaveFailedToast() {
        ToastUtils.show(getApplicationContext(), getString(R.string.save_fail));
    }

    /**
     * Forwards the viewfinder's request for a bitmap of the given height to the long-shot view.
     */
    private static Unit applyRequestBitmap(LongShotEditView longShotEditView, Integer newBitmapHeight) {
        longShotEditView.requestFullBitmap(newBitmapHeight);
        return null;
    }

    private void onZoomClick(View view) {
        toggleLongShotZoom();
    }

    /**
     * Enables the undo and redo buttons from the controller's state and copies each button's alpha
     * onto its icon view.
     */
    private void updateSaveButtons(boolean canUndo, boolean canRedo) {
        VButton button_delete = findViewById(R.id.undo);
        button_delete.setEnabled(canUndo);
        button_delete.getButtonIconView().setAlpha(button_delete.getAlpha());

        VButton img_save = findViewById(R.id.redo);
        img_save.setEnabled(canRedo);
        img_save.getButtonIconView().setAlpha(img_save.getAlpha());
    }

    private void setLongShotPettyBitmap(Bitmap bitmap) {
        viewfinderView.setLongShotPettyBitmap(bitmap);
    }

    /**
     * Example: with fitWidth 1080, a 1000-wide clip shows the zoom button and a 1200-wide clip
     * hides it.
     */
    private void updateClipVisibility(int fitWidth, RectF clipRect) {
        int clipWidth = (int) clipRect.width();
        if (clipWidth <= fitWidth) {
            zoomButton.setVisibility(View.VISIBLE);
        } else {
            zoomButton.setVisibility(View.GONE);
        }
    }

    /**
     * A color animation still running on either tab is kept in its tag and canceled first, so the
     * new 250 ms ARGB animation starts from the tab's current color and nothing else drives it.
     * Example: switching back mid-animation starts the old tab's fade from its half-blended color.
     * The toggle states for accessibility are updated at the end.
     */
    private void animateTabSwitch(TextView newTab, TextView oldTab) {
        oldTab.setSelected(false);
        Animator animator = (Animator) oldTab.getTag(R.id.tag_color_animator);
        if (animator != null) {
            animator.cancel();
        }
        ValueAnimator fromSelectedToNormal = ValueAnimator.ofObject(new ArgbEvaluator(),
                oldTab.getCurrentTextColor(), colorNormal);
        fromSelectedToNormal.setDuration(250);
        fromSelectedToNormal.setInterpolator(Interpolators.getEmphasizedInterpolator());
        fromSelectedToNormal.addUpdateListener(anim -> updateTabTextColor(oldTab, anim));
        fromSelectedToNormal.start();
        oldTab.setTag(R.id.tag_color_animator, fromSelectedToNormal);

        newTab.setSelected(true);
        Animator animator2 = (Animator) newTab.getTag(R.id.tag_color_animator);
        if (animator2 != null) {
            animator2.cancel();
        }
        ValueAnimator fromNormalToSelected = ValueAnimator.ofObject(new ArgbEvaluator(),
                newTab.getCurrentTextColor(), colorSelected);
        fromNormalToSelected.setDuration(250);
        fromNormalToSelected.setInterpolator(Interpolators.getEmphasizedInterpolator());
        fromNormalToSelected.addUpdateListener(anim ->
                updateTabTextColorSelected(newTab, anim));
        fromNormalToSelected.start();
        newTab.setTag(R.id.tag_color_animator, fromNormalToSelected);

        AccessibilityUtils.setToggleAccessibility(oldTab, false, true);
        AccessibilityUtils.setToggleAccessibility(newTab, true, true);
    }

    /**
     * The long-shot view applies the top clip proportion, and the viewfinder then mirrors the
     * resulting clip rect from the edit view and redraws.
     */
    private Unit onClipTopDragged(LongShotEditView longShotEditView, Float cutTopProportion) {
        longShotEditView.setClipTop(cutTopProportion);
        viewfinderView.setClipRect(editView.getClipRect());
        viewfinderView.invalidate();
        return null;
    }

    /**
     * When the animator scale is zero, the view is shown at full alpha at once; otherwise it
     * becomes visible at alpha 0 when the 350 ms fade starts.
     */
    private void showViewfinder() {
        if (FensaBexUtil.isAnimatorScaleZero()) {
            viewfinderView.setAlpha(1f);
            viewfinderView.setVisibility(View.VISIBLE);
            return;
        }

        viewfinderView.animate()
                .alpha(1f)
                .setDuration(350)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        viewfinderView.setAlpha(0f);
                        viewfinderView.setVisibility(View.VISIBLE);
                    }
                })
                .start();
    }

    /**
     * Bottom-edge counterpart of onClipTopDragged.
     */
    private Unit onClipBottomDragged(LongShotEditView longShotEditView, Float cutBottomProportion) {
        longShotEditView.setClipBottom(cutBottomProportion);
        viewfinderView.setClipRect(editView.getClipRect());
        viewfinderView.invalidate();
        return null;
    }

    /**
     * Fades out over 100 ms and hides the view only if the fade ends without being canceled; a
     * canceled fade leaves visibility to whatever replaced it. The instant path resets alpha to 1,
     * so a later show starts opaque.
     */
    private void hideViewfinder() {
        if (FensaBexUtil.isAnimatorScaleZero()) {
            viewfinderView.setAlpha(1f);
            viewfinderView.setVisibility(View.GONE);
            return;
        }

        viewfinderView.animate()
                .alpha(0f)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean isCanceled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        isCanceled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isCanceled) {
                            return;
                        }
                        viewfinderView.setVisibility(View.GONE);
                    }
                }).start();
    }

    /**
     * Forwards the viewfinder slider drags to the long-shot view's tile scrolling.
     */
    private static Unit applyVisibleSlider(LongShotEditView longShotEditView, Integer scrollIndex,
                                               Integer index, Float ratio, Float yPos) {
        longShotEditView.scrollTiles(scrollIndex, index, ratio, yPos);
        return null;
    }

    /**
     * Places an empty, non-focusable overlay window exactly over the identify button, at its
     * position in the window, so touches there land on the overlay instead of the button. It is
     * skipped until the button has a laid-out size. The view is created once and added only when
     * it is not already attached; removeBlockView takes it away.
     */
    private void addTouchBlock() {
        if ((identifyText == null) || (identifyText.getWidth() == 0)
                || (identifyText.getHeight() == 0)) {
            return;
        }

        final int[] location = new int[2];
        identifyText.getLocationInWindow(location);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                identifyText.getWidth(), identifyText.getHeight(),
                location[0], location[1],
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        params.gravity = Gravity.TOP | Gravity.LEFT;
        if (blockView == null) {
            blockView = new View(getApplicationContext());
        }

        if (blockView.getParent() == null) {
            FensaBexLog.info(TAG, "add block");
            getWindowManager().addView(blockView, params);
        } else {
            FensaBexLog.info(TAG, "block has already added");
        }
    }

    /**
     * Unknown types map to "0". A null argument throws from the String switch, which
     * setScreenShotType catches.
     */
    private String screenShotTypeToCode(String screenShotType) {
        switch (screenShotType) {
            case "longshot":
                return "3";
            case "patternshot":
                return "1";
            case "fastshot":
                return "2";
            default:
                return "0";
        }
    }

    private void openAppSettings() {
        SettingsUtils.openAppDetails(this);
    }

    /**
     * Tablets use a separate dimension for the top cover height.
     */
    private int getCoverHeight() {
        if (FensaBexUtil.isTablet()) {
            return FensaBexUtil.getDimensionPixelSize2(hostActivity,
                    R.dimen.editor_top_cover_height_tb);
        } else {
            return FensaBexUtil.getDimensionPixelSize2(hostActivity,
                    R.dimen.editor_top_cover_height);
        }
    }

    private void requestSaveCancel() {
        presenter.showGuideDialog(this);
    }

    /**
     * Computes where the image lands on screen: the source rectangle is fitted into the view's
     * image space with its aspect ratio kept and centered, then shifted by the view's screen
     * position. Example: a 1000 x 2000 source fitted into a 500 x 800 image space scales by 0.4 to
     * 400 x 800, with x starting at 50. The binder call itself runs on the pool thread.
     */
    private void playTransition(IBinder binder) {
        final RectF t = new RectF(0, 0, editView.getSourceWidth(),
                editView.getSourceHeight());
        Matrix matrix = new Matrix();
        matrix.setRectToRect(t, editView.getImageSpace(), Matrix.ScaleToFit.CENTER);
        final RectF loc = new RectF();
        matrix.mapRect(loc, t);
        int[] tmp = new int[2];
        editView.getLocationOnScreen(tmp);
        loc.offset(tmp[0], tmp[1]);

        FensaBexLog.info(TAG, "Translate to the target loc: " + loc);

        ITransition iBinder = ITransition.TransitionStub.asInterface(binder);
        ThreadPoolUtils.getSingleThreadPool().execute(() ->
                sendTransition(iBinder, loc));
    }

    private void shareImage(String path) {
        presenter.setEditorPath(path);
    }

    /**
     * Keeps the progress dialog visible for at least one second. Example: a dialog shown 300 ms
     * ago gets the message after 700 ms, while one shown 1500 ms ago gets it at once.
     */
    private void sendDelayedMessage(int what) {
        long sub = System.currentTimeMillis() - this.dialogShowTime;
        if (sub < 1000) {
            uiHandler.sendEmptyMessageDelayed(what, 1000 - sub);
        } else {
            uiHandler.sendEmptyMessage(what);
        }
    }

    /**
     * Builds the bubble only once; later calls log and return. The title's parent is hidden,
     * together with its descendants, from accessibility, and the bubble is shown at the end side
     * of the zoom button.
     */
    private void showZoomTipPopup() {
        if (zoomTipPopup != null) {
            FensaBexLog.info(TAG, "ZoomTipPopup is not null");
            return;
        }

        zoomTipPopup = new BubbleTip(this);
        zoomTipAnchor = zoomTipPopup.createItem(
                getString(R.string.edit_tip_long_shot_zoom));
        ViewParent parent = zoomTipAnchor.getTitleView().getParent();
        if (parent instanceof View) {
            ((View) parent).setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
        zoomTipPopup.setGravity(Gravity.END);
        zoomTipPopup.showAt(zoomButton, 0, 0);
    }

    /**
     * Selecting a shape or text overlay loads its settings into the matching tab, copies them into
     * the presenter if the tab accepts them, then switches to that tab. Any other overlay type
     * changes nothing.
     */
    private void onOverlaySelected(Overlay overlay) {
        int tabId;
        if (overlay instanceof ShapeOverlay) {
            ShapeOverlay shapeOverlay = (ShapeOverlay) overlay;
            if (shapeTab.applyOverlay(shapeOverlay)) {
                ShapePresenter presenter = (ShapePresenter) editView.getPresenterOfType(4);
                presenter.setShapeType(shapeOverlay.getShape());
                presenter.setColor(shapeOverlay.getColor());
                presenter.setWidthPercent(shapeOverlay.getSliderValue());
            }
            tabId = R.id.tab_shape;
        } else if (overlay instanceof TextOverlay) {
            TextOverlay textOverlay = (TextOverlay) overlay;
            if (wordTab.applyOverlay(textOverlay)) {
                TextPresenter presenter = (TextPresenter) editView.getPresenterOfType(5);
                presenter.setFrameIndex(textOverlay.getFrame());
                presenter.setFillColor(textOverlay.isFilled());
                presenter.setWordColor(textOverlay.getWordColor());
            }
            tabId = R.id.tab_word;
        } else {
            return;
        }
        switchTab(findViewById(tabId));
    }

    /**
     * The flag is set before the popup is posted, so the tip appears only once for as long as the
     * preference is kept. The check runs on the pool thread and posts the popup to the zoom
     * button's UI queue.
     */
    private void showZoomTipIfFirstTime() {
        boolean showTipPopup = FensaBexPrefs.getBoolean2(getApplicationContext(),
                "key_edit_zoom_tip", false);
        if (!showTipPopup) {
            FensaBexPrefs.putBoolean2(getApplicationContext(),
                    "key_edit_zoom_tip", true);
            zoomButton.post(() -> showZoomTipPopup());
        }
    }

    /**
     * Only the word tab keeps a frame selection that follows the selected overlay.
     */
    private void onOverlayUnselected() {
        if (currentTabId == R.id.tab_word) {
            wordTab.clearFrameSelection();
        }
    }

    /**
     * Updates only while the viewfinder is visible; the listener itself is installed only in zoom
     * mode 12.
     */
    private void updateVisibleRect(RectF visibleRect) {
        if (viewfinderView.isVisible()) {
            viewfinderView.setVisibleRect(visibleRect);
            viewfinderView.invalidate();
        }
    }

    /**
     * Clicks on the current tab or an unknown id return without effect. The old panel is hidden
     * before currentTabId changes, then the new panel is shown and the edit view mode is set from
     * MODE_VALUES at the new index. Example: going from painter (index 0) to shape (index 3) hides
     * tabViews[0], shows tabViews[3] and sets MODE_VALUES[3].
     */
    private void switchTab(View view) {
        if (currentTabId == view.getId()) {
            FensaBexLog.info(TAG, "doTabSwitch: click on the same tab");
            return;
        }

        int newTabIndex = getTabIndex(view.getId());
        if (newTabIndex == -1) {
            FensaBexLog.info(TAG, "doTabSwitch: check unknown tab");
            return;
        }

        if (TalkBackListener.Companion.isTalkBackEnabled() && (view.getId() == R.id.tab_word)) {
            wordTab.announceForAccessibility(getResources().getString(R.string.desc_word_tab));
        }

        TextView oldTabText = findViewById(currentTabId);
        if (oldTabText != null) {
            animateTabSwitch((TextView) view, oldTabText);
        }

        int oldTabIndex = getTabIndex(currentTabId);
        if (oldTabIndex != -1) {
            tabViews[oldTabIndex].hide();
        }
        currentTabId = view.getId();
        ShowHideable tool = tabViews[newTabIndex];
        tool.show();
        editView.setMode(BaseEditView.MODE_VALUES[newTabIndex]);
    }

    /**
     * Marks the edit view as editing text and launches WordEditActivity with the overlay's state;
     * onActivityResult clears the flag and applies the result. Hand-drawn overlays send their
     * handwriting list if one is cached, while typed overlays send their text, alignment, style
     * and typeface.
     */
    private void openTextEdit(TextOverlay overlay) {
        editView.setIsEditingText(true);
        Intent editTextIntent = new Intent(this, WordEditActivity.class);
        editTextIntent.putExtra("extra_is_diy", overlay.isDiy());
        editTextIntent.putExtra("extra_text_frame", overlay.getFrame());

        editTextIntent.putExtra("extra_word_color", overlay.getWordColor());
        editTextIntent.putExtra("extra_text_background", overlay.isFilled());

        if (overlay.isDiy()) {
            HandWritingBag textCache = overlay.getTextCache();
            if (textCache == null) {
                FensaBexLog.info(TAG, "openTextEdit: bag is null");
            } else {
                editTextIntent.putParcelableArrayListExtra(
                        "extra_inout_hand_writing_list",
                        textCache.getHandWritingList());
            }
        } else {
            editTextIntent.putExtra("extra_text", overlay.getText());
            editTextIntent.putExtra("extra_text_align", overlay.getAlign());
            editTextIntent.putExtra("extra_text_direction", overlay.getTextStyle());
            editTextIntent.putExtra("extra_typeface_id", overlay.getTypefaceId());
        }
        startActivityForResult(editTextIntent, REQUEST_CODE_EDIT_TEXT);
    }

    /**
     * Linear lookup of a tab id in tabButtonIds; it returns -1 for ids that are not tool tabs,
     * such as the identify button.
     */
    private int getTabIndex(int tabId) {
        for (int i = 0; i < tabButtonIds.length; i++) {
            if (tabButtonIds[i] == tabId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Save type is 2 when nothing was edited; otherwise it is 3 or 1 depending on the open-cover
     * preference. saveType is the save way passed by onClick: 1 for save and 2 for share.
     */
    private void saveAndReport(String saveType) {
        boolean isOpenCover = FensaBexPrefs.getBoolean2(this, "key_edit_open_cover",false);
        editStats.clear();
        editStats.put(FensaBexEventParams.SHOT_RESOURCE_TYPE.getName(), this.screemShotTypeCode);
        if (editView.hasEdits()) {
            if (isOpenCover) {
                editStats.put(FensaBexEventParams.SHOT_EDIT_SAVE_TYPE.getName(), "3");
            } else {
                editStats.put(FensaBexEventParams.SHOT_EDIT_SAVE_TYPE.getName(), "1");
            }
        } else {
            editStats.put(FensaBexEventParams.SHOT_EDIT_SAVE_TYPE.getName(), "2");
        }
        editStats.put(FensaBexEventParams.SHOT_EDIT_SAVE_WAY.getName(), saveType);
        EventReporter.report(
                "A346|10061", editStats);
        refreshEditView();
    }

    /**
     * Any exception, including a ClassCastException when the extra is not a HashMap, is logged and
     * yields null. The map is later passed to the smart-mosaic request.
     */
    private HashMap getExtendInfo(Intent intent) {
        if (intent == null) {
            return null;
        }
        HashMap extendInfo = null;
        try {
            extendInfo = (HashMap) intent.getSerializableExtra(SCREEN_SHOT_EXTEND_INFO);
        } catch (Exception e) {
            FensaBexLog.error(TAG, "getExtendInfoError: " + e);
        }
        return extendInfo;
    }

    /**
     * Runs after every save report: long shots clear the viewfinder, then the edit view reports
     * its edits with the type code.
     */
    private void refreshEditView() {
        if (isLongShot) {
           viewfinderView.clear();
        }
        editView.reportEdits(this.screemShotTypeCode);
    }

    /**
     * Defaults to false when the extra is absent or reading it throws; the result sets the
     * presenter's share flag.
     */
    private boolean isInXSpace(Intent intent) {
        boolean isInXSpace = false;
        try {
            isInXSpace = intent.getBooleanExtra("screenInXSpace", false);
        } catch (Exception e) {
            FensaBexLog.error(TAG, "Exception: " + e);
        }
        return isInXSpace;
    }

    /**
     * Mirror of onUndoClick for redo, including the smart-mosaic toggle refresh.
     */
    private void onRedoClick() {
        if (TalkBackListener.Companion.isTalkBackEnabled()) {
            findViewById(R.id.redo)
                    .announceForAccessibility(getString(R.string.perform_redo));
        }
        editView.redo();
        notifyMosaicResult();
    }

    /**
     * Connects each tab's controls to edit view setters. The width sliders pass two flags: (true,
     * false) on drag start, (false, false) on each change and (false, true) on finish. The shape
     * width slider forwards only intermediate changes.
     */
    void initTabListeners() {
        doodleTab.setPainterColorChangedListener(color ->
                setDoodleColor2(color));
        doodleTab.setPaintWidthChangedListener(new BaseBottomTab.PaintWidthChangedListener() {
            @Override
            public void onWidthChanged(Float widthF) {
                editView.setDoodleSize(widthF, false, false);
            }

            @Override
            public void onWidthChangeFinished(Float widthF) {
                editView.setDoodleSize(widthF, false, true);
            }

            @Override
            public void onWidthChangeStarted(Float widthF) {
                editView.setDoodleSize(widthF, true, false);
            }
        });
        // Along with the style callback, the mosaic list gets the smart-mosaic trigger, which
        // hands the tab's state callback to startIntelligentMosaic.
        mosaicTab.loadMosaicList(this, style -> setMosaicStyle(style),
                callbackImgRedoChange -> startIntelligentMosaic(callbackImgRedoChange));
        mosaicTab.setPaintWidthChangedListener(new BaseBottomTab.PaintWidthChangedListener() {
            @Override
            public void onWidthChanged(Float widthF) {
                editView.setMosaicStrength(widthF, false, false);
            }

            @Override
            public void onWidthChangeFinished(Float widthF) {
                editView.setMosaicStrength(widthF, false, true);
            }

            @Override
            public void onWidthChangeStarted(Float widthF) {
                editView.setMosaicStrength(widthF, true, false);
            }
        });
        eraserTab.setPaintWidthChangedListener(new BaseBottomTab.PaintWidthChangedListener() {
            @Override
            public void onWidthChanged(Float widthF) {
                editView.setEraserSize(widthF, false, false);
            }

            @Override
            public void onWidthChangeFinished(Float widthF) {
                editView.setEraserSize(widthF, false, true);
            }

            @Override
            public void onWidthChangeStarted(Float widthF) {
                editView.setEraserSize(widthF, true, false);
            }
        });
        shapeTab.loadShapeList(this, style -> setShapeStyle2(style));
        shapeTab.setPainterColorChangedListener(color ->
                setShapeColor2(color));
        shapeTab.setPaintWidthChangedListener(new BaseBottomTab.PaintWidthChangedListener() {
            @Override
            public void onWidthChanged(Float widthF) {
                editView.setShapeWidth(widthF);
            }

            @Override
            public void onWidthChangeFinished(Float widthF) { }

            @Override
            public void onWidthChangeStarted(Float widthF) { }
        });
        wordTab.setWordListener((Consumer<Integer>) frame -> setWordStyle2(frame));
        wordTab.setFillListener((Consumer<Boolean>) isFill -> setWordFillColor2(isFill));
        wordTab.setColorListener((Consumer<ColorItem>) position ->
                setWordColor2(position));
    }

    /**
     * From mode 11 to 12, it selects the button, links the viewfinder and the long-shot view in
     * both directions, copies the current clip and visible rects, and fades the viewfinder in.
     * From 12 to 11, it removes those links and fades the viewfinder out. Any other mode changes
     * nothing but is still reported. The cast requires the current edit view to be a
     * LongShotEditView.
     */
    public void toggleLongShotZoom() {
        final LongShotEditView longShotEditView = (LongShotEditView) editView;
        HashMap map = new HashMap();
        map.put(FensaBexEventParams.SHOT_RESOURCE_TYPE.getName(), this.screemShotTypeCode);

        switch (editView.getViewMode()) {
            case 11:
                map.put(FensaBexEventParams.SHOT_EDIT_BTN_CLICK.getName(), "12");
                zoomButton.setSelected(true);
                longShotEditView.switchViewMode(12);
                longShotEditView.setOnVisibleAreaChangeListener(visibleRect -> updateVisibleRect(visibleRect));
                longShotEditView.setLinkageEventListener(viewfinderView);
                viewfinderView.setViewfinderListener(longShotEditView);
                viewfinderView.setClipRect(longShotEditView.getClipRect());
                viewfinderView.setVisibleRect(longShotEditView.getVisibleRect());
                showViewfinder();
                AccessibilityUtils.setNotSelectable(zoomButton);
                zoomButton.setContentDescription(getString(R.string.zoomed_in));
                break;
            case 12:
                map.put(FensaBexEventParams.SHOT_EDIT_BTN_CLICK.getName(), "13");
                zoomButton.setSelected(false);
                longShotEditView.switchViewMode(11);
                longShotEditView.setOnVisibleAreaChangeListener(null);
                longShotEditView.setOnSizeChangedListener(null);
                longShotEditView.setLinkageEventListener(null);
                viewfinderView.setViewfinderListener(null);
                hideViewfinder();
                AccessibilityUtils.setNotSelectable(zoomButton);
                zoomButton.setContentDescription(getString(R.string.zoomed_out));
                break;
            default:
                break;
        }
        EventReporter.report("A346|10060", map);
    }

    /**
     * Does nothing until a smart-mosaic request has stored the callback; after that, it pushes
     * whether the last mosaic item can be removed.
     */
    protected void notifyMosaicResult() {
        if (mCallbackImgRedoChange != null) {
            EditBottomAdapter.OnStateChangeListener onStateChangeListener = mCallbackImgRedoChange;
            MosaicPresenter mosaicPresenter = editView.getMosaicPresenter();
            onStateChangeListener.onToggle(mosaicPresenter.canRemoveLast());
        }
    }

    /**
     * runOnUiThread keeps finish on the UI thread whatever thread the presenter calls from.
     */
    @Override
    public void onFinish() {
        runOnUiThread(() -> finish());
    }

    /**
     * Fades the gesture tip out over 100 ms when scrolling starts and hides it at the end. The
     * listener checks for null because updateGestureTip may clear the field.
     * setUpdateListener(null) and setStartDelay(0) clear the settings editInvalidate leaves on
     * this view's ViewPropertyAnimator, which the view reuses.
     */
    @Override
    public void onScrollStart() {
        if ((gestureintroduction != null) && (gestureintroductionState != 1)) {
            gestureintroductionState = 1;
            gestureintroduction.animate()
                    .alpha(0)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (gestureintroduction != null) {
                                gestureintroduction.setVisibility(View.GONE);
                            }
                        }
                    })
                    .setUpdateListener(null)
                    .setStartDelay(0)
                    .start();
        }
    }

    /**
     * Fades the tip back in over 200 ms, making it visible as the animation starts, with the same
     * reset of leftover animator settings.
     */
    @Override
    public void onScrollEnd() {
        if ((gestureintroduction != null) && (gestureintroductionState != 2)) {
            gestureintroductionState = 2;
            gestureintroduction.animate()
                    .alpha(1)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            if (gestureintroduction != null) {
                                gestureintroduction.setVisibility(View.VISIBLE);
                            }
                        }
                    })
                    .setUpdateListener(null)
                    .setStartDelay(0)
                    .start();
        }
    }

    @Override
    public void showImage(String path) {
        runOnUiThread(() -> shareImage(path));
    }

    @Override
    public void onSaveStart() {
        runOnUiThread(() -> showSaveFailedToast());
    }

    /**
     * Runs on the main thread because of the subscribe mode. Type 1 fades the content in after 150
     * ms minus the time since the transition started, floored at 0. Example: a start 40 ms ago
     * gives a 110 ms delay, and no data gives 150 ms. While the gesture tip exists, its animator
     * drives both its own alpha and the edit view's. Type 2 ends the tip animation, forces full
     * opacity and offers the zoom tip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editInvalidate(EditInvalidateEvent event) {
        if (!resumed) {
            return;
        }
        presenter.dismissDialog();
        FensaBexLog.info(TAG, "editInvalidate: eventType " + event.type);
        switch (event.type) {
            case 1:
                long delay = 150L;
                if (event.data != null) {
                    delay = Math.max(150 - (SystemClock.elapsedRealtime()
                            - (long) event.data), 0);
                }
                if (gestureintroduction == null) {
                    if (editView != null) {
                        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
                        anim.setDuration(150);
                        anim.setStartDelay(delay);
                        anim.addUpdateListener(animation ->
                                onFadeInFrame(animation));
                        anim.start();
                    }
                } else {
                    gestureintroduction.setVisibility(View.VISIBLE);
                    gestureintroduction.setAlpha(0);
                    gestureintroduction.animate()
                            .alpha(1)
                            .setDuration(150)
                            .setUpdateListener(animation -> onFadeInFrameView(animation))
                            .setStartDelay(delay)
                            .start();
                }
                break;
            case 2:
                if (gestureintroduction != null) {
                    gestureintroduction.animate().cancel();
                    gestureintroduction.setAlpha(1f);
                }
                if (editView != null) {
                    editView.setAlphaRatio(1f);
                    editView.resetAlpha();
                }
                showZoomTipIfNeeded();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBoundsChanged(RectF showBounds) {

    }

    @Override
    public RectF getShowBounds() {
        // Starts from the edit view's full size; when the attribute panel has clip bounds, their
        // top is added to the bottom edge. Example: height 2000 with a clip top of 300 gives a
        // bottom of 2300.
        RectF rectF = new RectF(0, 0, editView.getWidth(), editView.getHeight());
        Rect toolClipBounds = attributePanel.getClipBounds();
        if (toolClipBounds != null) {
            // Content covered by the tool are not visible.
            rectF.bottom += toolClipBounds.top;
        }
        return rectF;
    }

    @Override
    public int getStableParentHeight() {
        // Root layout size, given to the edit view as the size of its stable parent.
        return stableParentLayout.getHeight();
    }

    @Override
    public int getStableParentWidth() {
        return stableParentLayout.getWidth();
    }

    /**
     * Each finished scale gesture adds one to the tip counter; once it reaches 5, initGestureTip
     * no longer shows the tip on later opens.
     */
    @Override
    public void onScaleEnd() {
        ThreadPoolUtils.getSingleThreadPool().execute(() -> increaseGestureTipTimes());
    }

    @Override
    public void onPanelStateChanged(int state, Bundle panelInfo) {
        // Only panel state 5 is forwarded, together with its info bundle, to the edit view.
        if (state == 5) {
            this.editView.setExtras(state, panelInfo);
        }
    }

    @Override
    public void hideProgress() {
        runOnUiThread(() -> openAppSettings());
    }

    @Override
    public void showFirstSaveTip() {
        runOnUiThread(() -> requestSaveCancel());
    }

    @Override
    public void onShareDone() {
        // Marks the share as done; onResume finishes the activity when the user comes back.
        this.isFinished = true;
    }

    /**
     * The editing flag is cleared whatever the result. Changes apply only on RESULT_OK, and only
     * while a text overlay is still selected. Missing fill, align and direction extras fall back
     * to the overlay's current values, and a missing word color comes back null. Hand-drawn
     * results update through updateDIY's job, while typed results apply at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_EDIT_TEXT) {
            editView.setIsEditingText(false);

            if (resultCode != RESULT_OK) {
                return;
            }

            Overlay overlay = editView.getSelectedOverlay();
            if (!(overlay instanceof TextOverlay)) {
                return;
            }
            final TextOverlay textOverlay = (TextOverlay) overlay;
            final boolean isDiy = data.getBooleanExtra
                    ("extra_is_diy", false);

            WordColor word_color = data.getParcelableExtra
                    ("extra_word_color");
            boolean filled = data.getBooleanExtra
                    ("extra_text_background", textOverlay.isFilled());
            int textAlign = data.getIntExtra("extra_text_align",
                    textOverlay.getAlign());
            int textDirection = data.getIntExtra(
                    "extra_text_direction", textOverlay.getTextStyle());
            final TextPresenter presenter = editView.getTextPresenter();
            if (isDiy) {
                String path = data.getStringExtra(
                        "extra_out_hand_writing_full");
                ArrayList handWrittingList = data.getParcelableArrayListExtra(
                        "extra_inout_hand_writing_list");
                presenter.updateDIY(textOverlay, path, handWrittingList,
                        word_color, filled, textDirection, textAlign)
                        .invokeOnCompletion(cause -> {
                            // The job runs on the main dispatcher, so the tab and view updates
                            // after the DIY update run on the UI thread.
                            wordTab.applyOverlay(textOverlay);
                            editView.invalidate();
                            return Unit.INSTANCE;
                        });

            } else {
                String text = data.getStringExtra("extra_text");
                int typefaceId = data.getIntExtra("extra_typeface_id",
                        textOverlay.getTypefaceId());
                presenter.applyOverlayStyle(textOverlay, text, typefaceId,
                        word_color, filled, textDirection, textAlign);
                // The typed-text update is synchronous, so the tab and the view refresh right
                // after it.
                wordTab.applyOverlay(textOverlay);
                editView.invalidate();
            }
        }
    }

    /**
     * Each click that passes its guards ends in one click report carrying the resource type and a
     * button code. Guards that return early skip the report: the busy flag, the fast-click filter
     * and a missing image. Delete and identify use the view-tag busy flag; save and share use
     * ClickFilter, with an 850 ms window for share.
     */
    @Override
    public void onClick(View v) {
        clickStats.clear();
        clickStats.put(FensaBexEventParams.SHOT_RESOURCE_TYPE.getName(), this.screemShotTypeCode);
        switch (v.getId()) {
            case R.id.button_delete:
                clickStats.put(FensaBexEventParams.SHOT_EDIT_BTN_CLICK.getName(), "1");
                if ((!isViewClicked(v)) && (!isFinishing()) && (!isDestroyed())) {
                    setViewClicked(v, true);
                    presenter.showConfirmDialog(this,
                            dialog -> onDeleteDialogDismiss(v, dialog));
                } else {
                    return;
                }
                break;
            case R.id.img_save:
                if (ClickFilter.isFastClick()) {
                    return;
                }
                // Save, share and identify all need a decoded image. The output bitmap, the save
                // code (2, 3 or 4), the type, the edit state and the color space go to
                // saveImageAsync.
                if (editView.getImage() == null) {
                    FensaBexLog.error(TAG, "img_save click, mEditView.getImage() is null.");
                    return;
                } else {
                    presenter.saveImageAsync(this,
                            editView.createOutputBitmap(),
                            2,
                            screenShotType, editView.hasEdits(), editView.getColorSpace());
                    clickStats.put(FensaBexEventParams.SHOT_EDIT_BTN_CLICK.getName(), "4");
                    saveAndReport("1");
                }
                break;
            case R.id.img_share:
                if (ClickFilter.isFastClick(850L)) {
                    return;
                }
                if (editView.getImage() == null) {
                    FensaBexLog.error(TAG, "img_share click, mEditView.getImage() is null.");
                    return;
                } else {
                    presenter.saveImageAsync(this, editView.createOutputBitmap(),
                            3,
                            screenShotType, editView.hasEdits(), editView.getColorSpace());
                    clickStats.put(FensaBexEventParams.SHOT_EDIT_BTN_CLICK.getName(), "5");
                    saveAndReport("2");
                }
                break;
            case R.id.undo:
                clickStats.put(FensaBexEventParams.SHOT_EDIT_BTN_CLICK.getName(), "2");
                onUndoClick();
                break;
            case R.id.redo:
                clickStats.put(FensaBexEventParams.SHOT_EDIT_BTN_CLICK.getName(), "3");
                onRedoClick();
                break;
            case R.id.button_identify:
                if (isViewClicked(v)) {
                    return;
                }
                if (editView.getImage() == null) {
                    FensaBexLog.error(TAG, "identifyPhoto click, mEditView.getImage() is null.");
                    return;
                }
                // The busy flag and the touch block stay until onResume clears them (or the
                // delayed runnable after onPause does), and the flag makes a second identify tap
                // return early.
                setViewClicked(v, true);
                addTouchBlock();
                this.presenter.saveImageAsync(this,
                        editView.createOutputBitmap(),
                        4,
                        this.screenShotType, editView.hasEdits(), editView.getColorSpace());
                clickStats.put(FensaBexEventParams.SHOT_EDIT_BTN_CLICK.getName(), "11");
                // The save statistics and the click event below are reported on the UI thread.
                reportSaveStats();
                break;
            case R.id.tab_painter:
                clickStats.put(FensaBexEventParams.SHOT_EDIT_BTN_CLICK.getName(), "6");
                switchTab(v);
                break;
            case R.id.tab_mosaic:
                clickStats.put(FensaBexEventParams.SHOT_EDIT_BTN_CLICK.getName(), "7");
                switchTab(v);
                break;
            case R.id.tab_shape:
                clickStats.put(FensaBexEventParams.SHOT_EDIT_BTN_CLICK.getName(), "9");
                switchTab(v);
                break;
            case R.id.tab_eraser:
                clickStats.put(FensaBexEventParams.SHOT_EDIT_BTN_CLICK.getName(), "8");
                switchTab(v);
                break;
            case R.id.tab_word:
                clickStats.put(FensaBexEventParams.SHOT_EDIT_BTN_CLICK.getName(), "10");
                switchTab(v);
                break;
        }
        EventReporter.report("A346|10060", clickStats);
    }

    /**
     * Handles changes in place. A fold-state change (a new screen aspect type on foldables) resets
     * the navigation data and notifies the word tab. An orientation change reapplies the bottom
     * panel's start and end padding from resources. Either one dismisses a showing zoom tip with a
     * listener that shows it again through a post on the zoom button.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FensaBexLog.info(TAG, "onConfigurationChanged: " + newConfig);

        final int newUiMode = FensaBexUtil.getScreenAspectType(this);
        final boolean foldableChanged = FensaBexUtil.isFoldable() && newUiMode != lastUiMode;
        lastUiMode = newUiMode;

        if (foldableChanged) {
            FensaBexUtil.setNavDataInitialized(false);
            if (wordTab != null) {
                wordTab.onScreenSwitch(newUiMode);
            }
        }

        final boolean orientationChanged = (lastOrientation != newConfig.orientation);
        lastOrientation = newConfig.orientation;

        if (orientationChanged && (bottomPanel != null)) {
            final Resources res = getResources();
            bottomPanel.setPadding(res.getDimensionPixelSize(
                    R.dimen.editor_tab_padding_start), 0,
                    res.getDimensionPixelSize(
                            R.dimen.editor_tab_padding_end), 0);
            bottomPanel.requestLayout();
        }

        if (orientationChanged || foldableChanged) {
            PopupWindow popup = zoomTipPopup;
            if ((popup != null) && popup.isShowing()) {
                    zoomTipPopup.setOnDismissListener(() -> onZoomTipDismiss());
                    zoomTipPopup.dismiss();
            }
        }
    }

    /**
     * The content view and window flags come first, then EventBus registration, then the required
     * URI and type. Missing either one finishes the activity at once, and so does a failed image
     * load, which is why onDestroy null-checks editView and presenter. Without an enter binder,
     * the content is shown and the zoom tip offered right away; with one, the content stays hidden
     * until the transition events arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FensaBexLog.info(TAG, "onCreate: has state " + (savedInstanceState != null));
        hostActivity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        extendInfo = getExtendInfo(intent);

        setContentView(R.layout.activity_editor_main);
        getWindow().getDecorView().setSystemUiVisibility(
	        View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY 
                | View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        getWindow().setNavigationBarColor(getColor(R.color.activity_edit_background));

        // Wide color gamut is requested when ColorModeManager reports vivid mode or the display
        // supports it; the edit view's color space is later passed with each save.
        if (ColorModeManager.Companion.isVividMode()
                || FensaBexUtil.isWideColorGamutSupported()) {
            FensaBexLog.info(TAG, "isWideColorGamutSupport!");
            getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
        }

        // Registered before the early returns below; onDestroy unregisters without any condition.
        EventBus.getDefault().register(this);
        uri = intent.getData();
        if (uri == null) {
            FensaBexLog.info(TAG, "intent.getData is null!");
            finish();
            return;
        }

        String type = getScreenShotType(intent);
        if (type == null) {
            FensaBexLog.info(TAG, "screenShotType is null!");
            finish();
            return;
        }

        setScreenShotType(type);

        if (FensaBexUtil.isFoldable()) {
            this.lastUiMode = FensaBexUtil.getScreenAspectType(this);
        }

        lastOrientation = getResources().getConfiguration().orientation;
        presenter = new ScreenShotEditPresenter(this, uri);

        NightModeManager.getInstance().clearViewNightMode(findViewById(R.id.top_cover));

        presenter.setShareFlag(isInXSpace(intent));

        NightModeManager.getInstance().clearViewNightMode(findViewById(R.id.bottom_panel));

        colorNormal = getColor(R.color.tablayout_selector_color_normal);
        color2 = getColor(R.color.color2);
        colorSelected = getColor(R.color.tablayout_selector_color_selected);

        toolbarView = findViewById(R.id.toolbar_edit);
        editContainer = findViewById(R.id.fl_edit);
        viewfinderView = findViewById(R.id.viewfinder);
        zoomButton = findViewById(R.id.img_zoom_correlated);
        zoomButton.setContentDescription(getString(R.string.zoomed_out));
        IBinder binder = getTransitionBinder(intent, savedInstanceState);
        FensaBexLog.info(TAG, "has transBinder " + (binder != null));
        try {
            loadImage(uri);
        } catch (Exception e) {
            finish();
            return;
        }
        if (binder == null) {
            editView.resetAlpha();
            showZoomTipIfNeeded();
        } else {
            editView.hideContent();
        }

        doodleTab = findViewById(R.id.doodle_edit);
        mosaicTab = findViewById(R.id.mosaic_edit);
        eraserTab = findViewById(R.id.eraser_edit);
        shapeTab = findViewById(R.id.shape_edit);
        wordTab = findViewById(R.id.word_edit);

        tabViews[0] = doodleTab;
        tabViews[1] = mosaicTab;
        tabViews[2] = eraserTab;
        tabViews[3] = shapeTab;
        tabViews[4] = wordTab;

        attributePanel = findViewById(R.id.attr_layout);
        attributePanel.setCallback(this);

        bottomPanel = findViewById(R.id.bottom_panel);
        stableParentLayout = findViewById(R.id.constraint_layout);

        doodleTabText = findViewById(R.id.tab_painter);
        mosaicTabText = findViewById(R.id.tab_mosaic);
        eraserTabText = findViewById(R.id.tab_eraser);
        shapeTabText = findViewById(R.id.tab_shape);
        wordTabText = findViewById(R.id.tab_word);
        identifyText = findViewById(R.id.button_identify);

        // The zoom button starts above the doodle tab height plus the side padding, and the panel
        // animation listener then keeps it above the attribute panel.
        ConstraintLayout.LayoutParams layoutParam =
                (ConstraintLayout.LayoutParams) zoomButton.getLayoutParams();

        final int minMargin = getResources().getDimensionPixelSize(
                R.dimen.padding_edit_zoom_button_side);
        layoutParam.bottomMargin = minMargin +  doodleTab.getLayoutParams().height;
        zoomButton.requestLayout();
        attributePanel.setPanelAnimationListener(panelHeight ->
                updateBottomMargin(layoutParam, minMargin, panelHeight));

        initGestureTip(binder);
        setupButtons(bottomButtonIds, this);
        setupTabs(tabButtonIds, this);
        presenter.registerShareReceiver(this);
        initTabListeners();
        CVFrame.bindService();
        // Posted to the edit view so that playTransition reads the view's laid-out size and screen
        // position.
        if (binder != null) {
            editView.post(() -> startTransitionAfterLayout(binder));
        }
    }

    /**
     * Releases the edit view, the smart-mosaic cache, the share receiver and the CVFrame binding.
     * It then drops pending mosaic result messages so no toast or dismiss runs after destruction,
     * and dismisses the dialog and the popup if they are showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FensaBexLog.info(TAG, "onDestroy: " + this);
        EventBus.getDefault().unregister(this);
        if (editView != null) {
            editView.release();
        }
        SmartMosaicHelper.clearCache();
        if (presenter != null) {
            presenter.unregisterShareReceiver(this);
        }
        CVFrame.unbindService();
        Handler handler = this.uiHandler;
        if (handler.hasMessages(404)) {
            this.uiHandler.removeMessages(404);
        }
        if (this.uiHandler.hasMessages(405)) {
            this.uiHandler.removeMessages(405);
        }
        if (this.uiHandler.hasMessages(406)) {
            this.uiHandler.removeMessages(406);
        }
        Dialog progressDialog = this.progressDialog;
        if ((progressDialog != null) && progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        PopupWindow zoomTipPopup = this.zoomTipPopup;
        if ((zoomTipPopup != null) && zoomTipPopup.isShowing()) {
            this.zoomTipPopup.dismiss();
        }
        ViewIdAllocator.reset();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. A first back press, not a repeat, with undoable
        // steps shows the leave dialog and consumes the key; otherwise default handling applies.
        if ((keyCode == 4) && (event.getRepeatCount() == 0)) {
            if ((editView != null) && editView.getOperationStepsController().getCanUndo()) {
                presenter.showLeaveDialog(this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reuses the activity for a new screenshot. The intent is ignored while a save is in progress
     * or when its data or type is missing. loadImage replaces the edit view, and a load failure
     * finishes the activity. The transition binder is read without saved state, and the painter
     * tab is selected again, which does nothing if it is already current.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            FensaBexLog.info(TAG, "onNewIntent: intent is null");
            return;
        }

        ScreenShotEditPresenter presenter = this.presenter;
        if ((presenter == null) || presenter.isSaving()) {
            FensaBexLog.info(TAG, "onNewIntentWarning: presenter is " + presenter);
            return;
        }

        FensaBexLog.info(TAG, "onNewIntent: Uri " + intent.getData());
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String type = getScreenShotType(intent);
        if (type == null) {
            FensaBexLog.info(TAG, "onNewIntent: screenShotType is null!");
            return;
        }
        presenter.setShareFlag(isInXSpace(intent));
        this.extendInfo = getExtendInfo(intent);
        uri = data;
        presenter.setOldUri(data);
        setScreenShotType(type);
        try {
            loadImage(data);
        } catch (Exception e) {
            finish();
            return;
        }

        IBinder binder = getTransitionBinder(intent, null);
        if (binder == null) {
            editView.resetAlpha();
        } else {
            editView.hideContent();
        }
        if (binder != null) {
            editView.post(() -> startTransitionOnNewIntent(binder));
        }
        switchTab(findViewById(R.id.tab_painter));
    }

    /**
     * If identify was tapped, the touch block is removed one second later, unless onResume or
     * onStop removes it first.
     */
    @Override
    protected void onPause() {
        super.onPause();
        FensaBexLog.info(TAG, "onPause --->");
        resumed = false;
        if ((identifyText != null) && isViewClicked(identifyText)) {
            uiHandler.postDelayed(hideBlockRunnable, 1000);
        }
    }

    /**
     * A completed share ends the activity here. Otherwise the identify busy flag is cleared and
     * any pending block removal runs now instead of later.
     */
    @Override
    protected void onResume() {
        FensaBexLog.info(TAG, "onResume --->");
        super.onResume();
        resumed = true;
        if (isFinished) {
            finish();
            return;
        }
        if ((identifyText != null) && isViewClicked(identifyText)) {
            setViewClicked(identifyText, false);
        }

        if (uiHandler.hasCallbacks(hideBlockRunnable)) {
            uiHandler.removeCallbacks(hideBlockRunnable);
        }
        hideBlockRunnable.run();
    }

    /**
     * Marks the enter animation as completed so a recreated activity skips it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean(KEY_ENTER_ANIMATION_COMPLETED, true);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Instance field set at construction, so it already exists when onPause, onResume and onStop
     * use it.
     */
    private final Runnable hideBlockRunnable = () ->
            removeBlockView();

    /**
     * Cancels any pending delayed removal and removes the touch block immediately.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (uiHandler.hasCallbacks(hideBlockRunnable)) {
            this.uiHandler.removeCallbacks(hideBlockRunnable);
        }
        this.hideBlockRunnable.run();
    }
}
