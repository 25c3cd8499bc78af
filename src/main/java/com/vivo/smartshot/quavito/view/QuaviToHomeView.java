/*
 * Full-screen area-screenshot editor drawn over a captured screen bitmap. The constructor and
 * initViews fit a canvas container to the bitmap's aspect ratio between a top and bottom space,
 * build the pattern, lasso and daub child views, and enter pattern mode. On attach, the canvas is
 * scaled up to cover the whole bitmap, and animateShowIn shrinks it back while the toolbars fade
 * in. switchMode swaps the active child inside the canvas container and drives the tip text and
 * Lottie guide, while LiveDataBus channels carry undo, redo, tip, guide, processing and
 * result-bitmap updates to the buttons and to AreaHomePresenter. Exits run through startExit only
 * after the show-in animation; it fades the view out and then releases the bitmap and presenter.
 */
package com.vivo.smartshot.quavito.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.vivo.smartshot.R;
import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo;
import com.vivo.smartshot.ui.dialog.PermissionStatementDialog;
import com.vivo.smartshot.ui.layout.HoverRelativeLayout;
import com.vivo.smartshot.utils.AccessibilityUtils;
import com.vivo.smartshot.utils.MultiWindowManager;
import com.vivo.smartshot.utils.FontUtils;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.NightModeManager;
import com.vivo.smartshot.utils.SimpleAnimatorUtil;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;
import com.vivo.vdc.FensaBexEventParams;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.scene.HorizontalScene;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.listener.AlphaTouchListener;

import app.fensabex.util.ShotUtils;

import app.shot.info.ScreenShotInfo;

import app.listener.ScreenshotSaveListener;

import events.AreaShotInEvent;
import events.TaskBarChangeEvent;

import app.analytics.EventReporter;

import quavito.AreaHomePresenter;

import bus.LiveDataBus;

import floatwindow.WindowFlagUtils;

import pattern.PatternHost;

/**
 * PatternHost callbacks map onto exits: onPatternStart exits in place, onPatternReset exits and
 * returns to the launcher, and onPatternEnd saves the current result and opens it for editing. The
 * view is also the click listener for the four toolbar buttons and the undo and redo views.
 */
public class QuaviToHomeView extends HoverRelativeLayout implements View.OnClickListener, PatternHost {

    private static final String TAG = "QuaviToHomeView";
    private static final String JSON_PATTERN_GUIDE = "pattern_guide.json";
    private static final String JSON_LASSO_GUIDE = "lasso_guide.json";
    private static final String JSON_SCRAWL_GUIDE = "scrawl_guide.json";
    private static final String JSON_PATTERN_GUIDE_DARK = "pattern_guide_dark.json";
    private static final String JSON_LASSO_GUIDE_DARK = "lasso_guide_dark.json";
    private static final String JSON_SCRAWL_GUIDE_DARK = "scrawl_guide_dark.json";
    private static final String VIEW_TAG = "quaviToHomeView";
    /**
     * shotMode holds one of these three strings, or "" before the first switchMode call.
     * clearModeViews and getCurrentBitmap switch on it, and switchMode compares against it to skip
     * rebuilding the mode that is already active.
     */
    private static final String PATTERN_SHOT = "patternshot";
    private static final String LASSO_SHOT = "lassoshot";
    private static final String DAUB_SHOT = "daubshot";
    /**
     * Channel keys for LiveDataBus.getChannelOf. Each key gets one observer in initViews, and the
     * same observer is removed in removeObservers.
     */
    private static final String TAG_PATTERN_CLICK = "TAG_PATTERN_CLICK";
    private static final String TAG_GET_SAVE_BITMAP = "TAG_GET_SAVE_BITMAP";
    private static final String TAG_GET_SHARE_BITMAP = "TAG_GET_SHARE_BITMAP";
    private static final String TAG_UNDO_STATUS = "TAG_UNDO_STATUS";
    private static final String TAG_REDO_STATUS = "TAG_REDO_STATUS";
    private static final String TAG_TIP_STATE = "TAG_TIP_STATE";
    private static final String TAG_LOTTIE_SHOW = "TAG_LOTTIE_SHOW";
    private static final String TAG_IS_PROCESSING = "TAG_IS_PROCESSING";
    private static final String TAG_HIDE_SHOW = "TAG_HIDE_SHOW";
    // Values delivered on the TAG_LOTTIE_SHOW channel
    private static final int LOTTIE_TYPE_SQUARE = 0;
    private static final int LOTTIE_TYPE_HIDE = 1;
    private static final int LOTTIE_VISIBLE = 3;
    private static final int LOTTIE_GONE = 4;
    private static final int LOTTIE_TYPE_LASSO = 8;
    private static final int LOTTIE_TYPE_DAUB = 9;
    // Pattern indexes that select the lasso and daub modes
    private static final int PATTERN_LASSO = 8;
    private static final int PATTERN_DAUB = 9;
    // Entry types passed to the constructor
    private static final int ENTRY_FLOAT_TOOL = 1;
    private static final int ENTRY_THIRD_APP = 2;
    private static final int ENTRY_AIRTAP = 3;
    /**
     * 383 ms is shared by the canvas scale animators, the selection-rect animation and the handler
     * fallback that sets animationDone in animateShowIn.
     */
    private final long ANIM_DURATION = 383;
    /**
     * Each of these four views gets this class as its click listener and the shared
     * AlphaTouchListener in initViews. Every id must exist in area_home_screen, or findViewById
     * returns null and setting the listener throws.
     */
    private final int[] buttonIds = {
            R.id.undo_button,
            R.id.back_button,
            R.id.redo_button,
            R.id.share_button,
    };
    /**
     * One instance is shared by the four toolbar buttons and the undo and redo views.
     */
    private final AlphaTouchListener touchListener = new AlphaTouchListener();
    /**
     * navMode starts at NAV_MODE_AUTO (0). adjustLayoutOnAttached resolves it once, from the
     * navigation bar insets, to NAV_MODE_ONE or NAV_MODE_TWO, and then keeps that value for later
     * calls.
     */
    private final int NAV_MODE_DEFAULT = 1;
    private final int NAV_MODE_AUTO = 0;
    private final int NAV_MODE_ONE = 1;
    private final int NAV_MODE_TWO = 2;
    private ImageView backButton;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView shareButton;
    private FrameLayout canvasContainer;
    private RelativeLayout leftPanel;
    private RelativeLayout rightPanel;
    private RelativeLayout topLayout;
    private RelativeLayout sideLayout;
    private LinearLayoutCompat bottomBar;
    private NestedScrollLayout scrollLayout;
    private TextView tipText;
    private LottieAnimationView lottieView;
    /**
     * releaseResources calls onEdit when the view is torn down while attached;
     * onDetachedFromWindow calls onExit.
     */
    private ShotCallback callback;
    private AreaHomePresenter shotController;
    private View hintDivider;
    /**
     * bitmapWidth and bitmapHeight are the captured bitmap's full size, while canvasWidth and
     * canvasHeight are the fitted on-screen size. Their ratio is the scale that applyScaleAndPivot
     * and animateShowIn use to grow the canvas back to full size.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * switchMode sets this before it starts the tip fade-in. The show animator's start listener
     * copies it into tipText, so the text changes only when the fade-in begins, not while the old
     * tip is fading out.
     */
    private String tipMessage = "";
    /**
     * lastShotMode starts as PATTERN_SHOT and is updated in updateTipAnimState. updateTipAnim and
     * updateTipAnimState compare it with shotMode to tell a mode switch apart from a repeated
     * request for the same tip state.
     */
    private String shotMode = "";
    private String lastShotMode = PATTERN_SHOT;
    /**
     * Despite its name, this holds whether the launcher taskbar was shown, as read from
     * isLauncherTaskBarShown. updateLayoutSize compares it with the current state to detect a
     * taskbar toggle and then stores the new state.
     */
    private boolean isLandscape = false;
    /**
     * onDraw paints the selection only while this is true. The pattern view's update callback sets
     * it, and switching to lasso or daub clears it.
     */
    private boolean isDrawingRect = false;
    /**
     * Cleared in initViews before the first switchMode call and set again when the show-in
     * animation finishes. While it is false, clicks are ignored and touches on the bottom bar are
     * not forwarded to the pattern view.
     */
    private boolean animationDone = true;
    /**
     * startOffset and topOffset give the canvas origin in this view's coordinates; pattern rects
     * are shifted by them into selectionRect.
     */
    private float startOffset;
    private float topY, offsetY, leftOffset;
    /**
     * topY, offsetY, leftOffset and rightEdge hold the canvas edges computed in
     * computeLayoutSizes, and screenHeight and screenWidth hold the screen size at that time.
     * updateLayoutSize rescales the canvas from these saved values; only offsetY changes later,
     * when the taskbar toggles.
     */
    private float screenHeight, screenWidth, rightEdge, topOffset;
    /**
     * tipRatio and lottieRatio place the tip and guide tops as fractions of the canvas height, so
     * they follow a resized canvas. tipRatioLimit is the fraction of the guide's layout height
     * that the bottom of the tip may reach before layoutTipText treats the two as overlapping.
     */
    private float tipRatio, lottieRatio, tipRatioLimit = 0.287f;
    /**
     * Pixel positions measured from the top of this view. lottieLayoutHeight is the guide height
     * after layoutTipText has shrunk it to fit.
     */
    private int tipTop, tipHeight, lottieTop, lottieHeight, lottieLayoutHeight;
    private int toolbarPadding;
    /**
     * Used both to shorten the canvas when the taskbar shows for other apps and as the bottom-bar
     * padding in taskBarChange.
     */
    private int taskBarHeight;
    /**
     * 100 ms alpha fades of tipText, created in initViews. The show animator sets the text and
     * makes the tip visible when it starts, and the hide animator sets the tip to GONE when it
     * ends.
     */
    private ValueAnimator tipShowAnim, tipHideAnim;
    /**
     * selectionRect is in this view's coordinates. selectionPath is the crop-guide outline with
     * corner marks, and it is rebuilt from selectionRect every time the rect changes.
     */
    private RectF selectionRect = new RectF();
    private Path selectionPath = new Path();
    private Paint borderPaint;
    /**
     * rectStrokeWidth and borderWidth are the stroke widths for the thin rect and the guide path.
     * The corner sizes feed buildCropGuidePath, and all of them are read from dimensions in the
     * constructor.
     */
    private int rectStrokeWidth, borderWidth;
    private int cornerLength, cornerInset, cornerThickness, cornerRadius;
    /**
     * The rotation passed to the constructor. Only the null-insets branch of
     * adjustLayoutOnAttached uses it; the other layout code reads the live display rotation
     * instead.
     */
    private int rotation;
    /**
     * Real screen size, read once in the constructor and not refreshed after rotation.
     */
    private Point screenSize_P;
    private BitmapDrawable screenDrawable;
    private Bitmap screenBitmap;
    /**
     * May be null. When it is set, the tip and guide start hidden, third-app entry hands it to the
     * pattern view, and animateSelectionRect animates the selection from it. That method also
     * shifts this rect in place.
     */
    private RectF startRect;
    private View patternContainer;
    private PatternShotView patternShotView;
    private VProgressBar progressBar;
    private View lassoContainer, daubContainer;
    private LassoShotView lassoShotView;
    private DaubShotView daubShotView;
    /**
     * Set by showAnimEndListener when the scale animator ends. startExit does nothing until then
     * and clears the flag first, so an exit started twice runs only once.
     */
    private boolean entered;
    /**
     * saveStarted and editFinished choose which fade playExitAnim runs. isSaving blocks a second
     * save in onPatternEnd and is not reset anywhere in this class.
     */
    private boolean saveStarted, editFinished, isSaving;
    private Bitmap resultBitmap;
    /**
     * Mirrors the processing channel. While it is true, onPatternStart and onPatternReset ignore
     * exit requests.
     */
    private boolean isProcessing;
    /**
     * Orientation that the layout was last built for; onConfigurationChanged relays out only when
     * the new orientation differs.
     */
    private int orientation;
    private int entryType;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view. It runs
     * the animationDone fallback in animateShowIn.
     */
    private Handler handler = new Handler();
    private ForegroundDumpInfo dumpInfo;
    /**
     * During show-in, fades the top bar, bottom bar and tip together from the same animated value.
     */
    private ValueAnimator.AnimatorUpdateListener alphaUpdater = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            final float alpha = (float) valueAnimator.getAnimatedValue();
            topLayout.setAlpha(alpha);
            bottomBar.setAlpha(alpha);
            tipText.setAlpha(alpha);
        }
    };
    /**
     * Added only for float-tool entry, where the pattern view starts at alpha 0 and must fade in
     * with the toolbars.
     */
    private ValueAnimator.AnimatorUpdateListener patternAlphaUpdater = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            final float alpha = (float) valueAnimator.getAnimatedValue();
            patternShotView.setAlpha(alpha);
        }
    };
    /**
     * layoutTipText clears this when the guide cannot fit beside the tip, and after that
     * playLottie does nothing. It becomes true again only when a later layoutTipText pass finds no
     * overlap.
     */
    private boolean lottieEnabled = true;
    /**
     * True when the view starts in landscape and the bitmap is as wide as the real screen.
     * adjustLayoutOnAttached also sets it after its first navigation-bar padding, so later calls
     * take the margin branch instead.
     */
    private boolean isLandscapeAtStart;
    private int lottieWidthLandscape, lottieHeightLandscape;
    private int lottieWidthPortrait, lottieHeightPortrait;
    /**
     * Attached to the bare scale animator, not to the whole set. It marks the view as entered,
     * lets the pattern view use its matrix, enables back, and registers the presenter's receivers,
     * which startExit unregisters.
     */
    private AnimatorListenerAdapter showAnimEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            entered = true;
            if (patternShotView != null) {
                patternShotView.setUseMatrix(true);
            }
            backButton.setEnabled(true);
            shotController.registerReceivers();
        }
    };
    /**
     * layoutTipText multiplies the guide's layout height by this factor, 0.8 on tablets and 0.662
     * otherwise, when it checks whether the guide ends below the canvas.
     */
    private float lottieScaleNormal = 0.662f;
    private float lottieScaleLarge = 0.8f;
    /**
     * Becomes 1 once layoutTipText has had to shrink the guide to fit, and no shown code resets
     * it. While it is 1, a tip that overlaps the guide hides the guide straight away.
     */
    private int tipFitMode = 0;
    /**
     * VISIBLE fades the view in over 200 ms, starting from alpha 0 only if the view was hidden;
     * otherwise it just animates to alpha 1. Any other value is applied directly as the view's
     * visibility, with no animation.
     */
    private Observer hideShowObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer visibility) {
            if (visibility == View.VISIBLE) {
                if (getVisibility() != VISIBLE) {
                    setAlpha(0f);
                }
                setVisibility(VISIBLE);
                final PathInterpolator interpolator = new PathInterpolator(0.31f, 0.1f, 0.5f, 1f);
                animate().alpha(1f).setInterpolator(interpolator).setDuration(200).start();
            } else {
                setVisibility(visibility);
            }
        }
    };
    /**
     * Secure setting read once, defaulting to 0. Only a value of 0 makes adjustOffsetX and
     * animateSelectionRect shift by the navigation bar height in 270-degree landscape.
     */
    int gestureOn;
    private ConstraintLayout rootConstraint;
    /**
     * Despite the name, these are the layout params of hoverLayout (area_parent). Their height is
     * changed for landscape in computeLayoutSizes and for fold changes in onConfigurationChanged.
     */
    private ViewGroup.LayoutParams rootLayoutParams;
    private RelativeLayout hoverLayout;
    private View undoView, redoView;
    private RelativeLayout toolbarContainer;
    /**
     * Package-private so that ScrollHideListener and HoverUpdateTask can reach the recycler.
     */
    VRecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Last index passed to switchMode. After a fold change, the hint list is scrolled back to it.
     */
    int scrollPosition;
    private int navMode = 0;
    private ValueAnimator rectAnim;
    /**
     * true disables redo and share. false only clears the flag; the buttons come back on the next
     * undo or redo status.
     */
    private Observer processingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean processing) {
            isProcessing = processing;
            if (isProcessing) {
                redoButton.setEnabled(false);
                shareButton.setEnabled(false);
            }
        }
    };
    private Observer patternClickObserver = (Observer<Integer>) this::onPatternClick;
    /**
     * Unlike saveObserver, this leaves the editor open. It ignores null or recycled bitmaps and
     * saves through saveShotWithFlag with the flag set to true.
     */
    private Observer shareObserver = new Observer<Bitmap>() {
        @Override
        public void onChanged(Bitmap sourceBitmap) {
            LogUtils2.debug(TAG, "TAG_GET_BITMAP_SHARE");
            resultBitmap = sourceBitmap;
            if (resultBitmap == null || resultBitmap.isRecycled()) {
                return;
            }
            FensaBexEventParams.AREA_SAVE.setValue(shotController.getChooseValue());
            shotController.saveShotWithFlag(resultBitmap, shotMode, true);
        }
    };
    /**
     * Exits even when the bitmap is null or recycled; only a usable bitmap sets saveStarted,
     * reports the window event and starts the save. saveStarted makes playExitAnim use the 200 ms
     * fade followed by a 500 ms delay before release.
     */
    private Observer saveObserver = new Observer<Bitmap>() {

        @Override
        public void onChanged(Bitmap sourceBitmap) {
            LogUtils2.debug(TAG, "TAG_GET_BITMAP_SAVE");
            resultBitmap = sourceBitmap;
            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                saveStarted = true;
                FensaBexEventParams.AREA_SAVE.setValue(shotController.getChooseValue());
                sendWindowShowEvent();
                shotController.saveShot(resultBitmap, shotMode);
            }
            startExit(false);
        }
    };
    /**
     * foldState is the screen aspect type last seen on a foldable, and onConfigurationChanged
     * relays out when it changes. foldedLayout is set when the constructor sees type 3.
     */
    private int foldState;
    private boolean foldedLayout = false;
    private Observer tipObserver = (Observer<Integer>) this::onTipState;
    /**
     * The bottom bar height when the launcher taskbar shows for other apps, otherwise the
     * navigation bar height. It is used for padding, margins and x offsets around the system bar.
     */
    private int navBarHeight;
    private Observer lottieObserver = (Observer<Integer>) this::onLottieType;
    /**
     * Read before initViews, because the first switchMode call picks the dark or light guide file
     * from it.
     */
    private boolean darkMode;
    /**
     * Set in computeLayoutSizes for the landscape layout on screens that are neither tablets nor
     * foldable inner screens.
     */
    private boolean scaledLayout = false;
    private Observer undoObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean undoable) {
            // A selection to undo drives the undo and share buttons and both views. When it turns
            // false, the tip and guide layout is measured again.
            if (undoable != null) {
                shareButton.setEnabled(undoable);
                undoButton.setEnabled(undoable);
                undoView.setEnabled(undoable);
                redoView.setEnabled(undoable);
                if (!undoable) {
                    layoutTipText();
                }
            }
        }
    };
    private Observer redoObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean redoable) {
            // Only the redo button follows this flag.
            if (redoable != null) {
                redoButton.setEnabled(redoable);
            }
        }
    };
    // Shows the new tip once the old one has faded out
    private AnimatorListenerAdapter tipHideListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (tipShowAnim != null) {
                tipShowAnim.start();
            }
        }
    };

    /**
     * All setup runs here, including initViews, and the bitmap must be non-null because its size
     * is read first. The constructor itself never calls animateShowIn; that happens after attach.
     */
    public QuaviToHomeView(
            Context context,
            Bitmap bitmap,
            int rotation,
            ShotCallback callback,
            ForegroundDumpInfo dumpInfo,
            RectF rect,
            int entryType
    ) {
        super(context);
        setTag(VIEW_TAG);
        this.context = context;
        this.callback = callback;
        screenBitmap = bitmap;
        screenSize_P = FensaBexUtil.getRealScreenSize(context);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        this.rotation = rotation;
        this.dumpInfo = dumpInfo;
        startRect = rect;
        this.entryType = entryType;
        isSaving = false;
        // Stores whether the launcher taskbar is shown, which is what updateLayoutSize later
        // compares against.
        isLandscape = FensaBexUtil.isLauncherTaskBarShown(context);
        navBarHeight = FensaBexUtil.isLauncherTaskBarShowForOthers(context) ? FensaBexUtil.getBottomBarHeight(context) : FensaBexUtil.getNavigationBarHeight(context);
        gestureOn = Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 0);
        // "1" when the real screen is taller than it is wide, so 1080x2400 gives "1" and 2400x1080
        // gives "0".
        final String value =
                (screenSize_P.y > screenSize_P.x) ? "1" : "0";
        FensaBexEventParams.AREA_SCREEN_ORIENTATION.setValue(value);
        borderPaint = new Paint();
        borderPaint.setColor(context.getColor(R.color.border_color));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(false);
        rectStrokeWidth = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.rect_stroke_width);
        borderWidth = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.rect_border_width);
        cornerLength = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.rect_corner_length);
        cornerInset = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.rect_corner_inset);
        cornerThickness = FensaBexUtil.getDimensionPixelSize2(
                context, R.dimen.rect_corner_thickness
        );
        cornerRadius = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.rect_corner_radius);
        // Must be set before initViews, whose first switchMode call plays a guide chosen by this
        // flag.
        darkMode = NightModeManager.getInstance().isNightModeUsed(getContext());
        initViews();
        // Runs after initViews, so the padding set there uses a live aspect-type read rather than
        // this field.
        if (FensaBexUtil.isFoldable()) {
            final int aspectType =
                    FensaBexUtil.getScreenAspectType(context);
            foldState = aspectType;
            if (aspectType == 3) {
                foldedLayout = true;
            }
        }
    }

    /**
     * Sets the bottom bar's start and end padding by device type. Phone-like devices get the same
     * start padding in both orientations, and an undefined orientation leaves the padding alone.
     * On foldables only aspect types 2 and 3 change it; any other type keeps the current padding.
     */
    private void updatePadding() {
        final boolean isPhoneLike = FensaBexUtil.isPhone() || FensaBexUtil.isFlipDevice();
        if (isPhoneLike) {
            final int horizontalStartPadding = context.getResources().getDimensionPixelSize(R.dimen.item_padding_start_14);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                bottomBar.setPadding(horizontalStartPadding, 0, 0, 0);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bottomBar.setPadding(horizontalStartPadding, 0, 0, 0);
            }
        } else if (FensaBexUtil.isTablet()) {
            final int baseEndPadding = context.getResources().getDimensionPixelSize(R.dimen.padding_9);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                final int portraitStartPadding = context.getResources().getDimensionPixelSize(R.dimen.padding_11);
                bottomBar.setPadding(baseEndPadding, 0, portraitStartPadding, 0);
            } else {
                bottomBar.setPadding(baseEndPadding, 0, baseEndPadding, 0);
            }
        } else if (FensaBexUtil.isFoldable()) {
            int screenAspectType = FensaBexUtil.getScreenAspectType(context);
            if (screenAspectType == 2) {
                int paddingStart2 = context.getResources().getDimensionPixelSize(R.dimen.item_padding_start_14);
                bottomBar.setPadding(paddingStart2, 0, 0, 0);
            }  else if (screenAspectType == 3) {
                bottomBar.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Each id must resolve to a child of this view; otherwise findViewById returns null and the
     * listener call throws.
     */
    private void setClickListeners(int[] ids, OnClickListener listener) {
        for (int id : ids) {
            final View view = findViewById(id);
            view.setOnClickListener(listener);
        }
    }

    private void setTouchListeners(int[] ids) {
        for (int id : ids) {
            final View view = findViewById(id);
            view.setOnTouchListener(touchListener);
        }
    }

    /**
     * Steps run in order: inflate the layout, read sizes, find views, and build the tip animators.
     * Only if the bitmap is usable does it then create the presenter, compute the layout, build
     * the three mode views and enter pattern mode. The observers and listeners are registered even
     * when the bitmap is unusable, and in that case shotController stays null.
     */
    private void initViews() {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.area_home_screen, this);
        lottieWidthLandscape = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.lottie_view_width_225);
        lottieHeightLandscape = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.lottie_view_height_186);
        lottieWidthPortrait = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.lottie_view_width_auto);
        lottieHeightPortrait = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.lottie_view_height_183);
        orientation = getContext().getResources().getConfiguration().orientation;
        // For example, in landscape a 2400-pixel-wide bitmap on a screen whose real width is 2400
        // gives true, while a narrower bitmap gives false.
        isLandscapeAtStart = (orientation == Configuration.ORIENTATION_LANDSCAPE && bitmapWidth == screenSize_P.x);
        rootConstraint = findViewById(R.id.area_home_layout);
        hoverLayout = findViewById(R.id.area_parent);
        rootLayoutParams = hoverLayout.getLayoutParams();
        lottieView = findViewById(R.id.lottieView);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView = findViewById(R.id.hint_scroller);
        recyclerView.setLayoutManager(layoutManager);
        // No item animations, so notifyAdapter's full data-set change redraws the hint list at
        // once.
        recyclerView.setItemAnimator(null);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL);

        Drawable itemDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider);
        if (itemDrawable != null) {
            itemDecoration.setDrawable(itemDrawable);
        }

        recyclerView.addItemDecoration(itemDecoration);

        hintDivider = findViewById(R.id.hint_divider);
        undoView = findViewById(R.id.undo_view);
        undoView.setOnClickListener(this);
        undoView.setOnTouchListener(touchListener);
        // The undo and redo views and the undo, redo and share buttons start disabled until the
        // undo and redo channels report state.
        undoView.setEnabled(false);
        redoView = findViewById(R.id.redo_view);
        redoView.setOnClickListener(this);
        redoView.setOnTouchListener(touchListener);
        redoView.setEnabled(false);
        undoButton = findViewById(R.id.undo_button);
        toolbarContainer = findViewById(R.id.toolbar_container);
        undoButton.setEnabled(false);
        // Makes accessibility services announce the undo and redo views as buttons.
        ViewCompat.setAccessibilityDelegate(undoView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
            }

        });
        ViewCompat.setAccessibilityDelegate(redoView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
            }

        });
        // Touches on the bottom bar insets area go to the pattern view through
        // dispatchPatternTouch, which returns false outside pattern mode or before the show-in
        // ends.
        findViewById(R.id.bottom_bar_insets).setOnTouchListener((view, motionEvent1) -> dispatchPatternTouch(view, motionEvent1));
        redoButton = findViewById(R.id.redo_button);
        redoButton.setEnabled(false);
        shareButton = findViewById(R.id.share_button);
        shareButton.setEnabled(false);
        leftPanel = findViewById(R.id.bottom_bar_side);
        rightPanel = findViewById(R.id.top_panel);
        backButton = findViewById(R.id.back_button);
        backButton.setEnabled(false);
        sideLayout = findViewById(R.id.area_home_side);
        if (FensaBexUtil.isFoldable() && FensaBexUtil.getScreenAspectType(context) == 3) {
            hintDivider.setVisibility(View.VISIBLE);
        }
        topLayout = findViewById(R.id.top_bar_container);
        bottomBar = findViewById(R.id.bottom_bar);
        tipText = findViewById(R.id.lottie_text_tip);
        tipText.setTextColor(context.getColor(R.color.tip_message_color));
        TextView bottomBarTitle = findViewById(R.id.bottom_bar_title);
        VTextWeightUtils.setTextWeight70(bottomBarTitle);
        FontUtils.applyTextSize(context, bottomBarTitle, 4);
        canvasContainer = findViewById(R.id.canvas_holder);
        scrollLayout = findViewById(R.id.toolbar_scroller);
        scrollLayout.setOrientation(0);
        // These three start fully transparent, and alphaUpdater fades them in during
        // animateShowIn.
        topLayout.setAlpha(0f);
        bottomBar.setAlpha(0f);
        tipText.setAlpha(0f);
        final PathInterpolator interpolator = new PathInterpolator(0.33f, 0.f, 0.38f, 1f);
        final SimpleAnimatorUtil simpleAnimatorUtil = SimpleAnimatorUtil.INSTANCE;
        // Fade-in of the tip from alpha 0 to 1 over 100 ms; the fade-out below runs from 1 to 0.
        tipShowAnim = simpleAnimatorUtil.createAnimator(tipText, 0f, 0f, "alpha", interpolator, 100, 0f, 1f);
        tipShowAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                tipText.setText(tipMessage);
                tipText.setVisibility(View.VISIBLE);
            }
        });
        tipHideAnim = simpleAnimatorUtil.createAnimator(tipText, 0f, 0f, "alpha", interpolator, 100, 1f, 0f);
        tipHideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tipText.setVisibility(View.GONE);
            }
        });
        // With a start rect, the selection animates in from that rect, so the tip and guide are
        // hidden from the start.
        if (startRect != null) {
            tipText.setVisibility(View.GONE);
            hideLottie();
        }

        // With TalkBack on, the whole view is hidden from accessibility, and showTipFocus runs
        // after the first layout to focus the tip text alone.
        if (FensaBexUtil.isTalkBackEnabled(context)) {
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            post(this::showTipFocus);
        }

        // Everything that needs the bitmap, including the presenter, is built only when the bitmap
        // is usable.
        if (screenBitmap != null && !screenBitmap.isRecycled()) {
            shotController = new AreaHomePresenter(this);
            shotController.setDumpInfo(dumpInfo);
            shotController.attachHelper();
            shotController.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO, backButton, redoButton, shareButton, undoButton);
            shotController.setAccessibilityDelayed(1500L, ACCESSIBILITY_LIVE_REGION_POLITE, backButton, redoButton, shareButton, undoButton);
            // The offsets that the pattern callback and applyScaleAndPivot read are computed here,
            // so this must run before those are used.
            computeLayoutSizes();
            updatePadding();
            screenDrawable = new BitmapDrawable(context.getResources(), screenBitmap);
            canvasContainer.setBackground(screenDrawable);
            patternContainer = inflater.inflate(R.layout.area_home_pattern, null);
            patternShotView = patternContainer.findViewById(R.id.main_area_pattern);
            patternShotView.setUpdateMessage(new PatternShotView.UpdateCallback() {
                @Override
                public void onUpdate(RectF rect, boolean shouldInvalidate) {
                    if (rect != null) {
                        // The pattern view reports rects in canvas coordinates, and adding
                        // startOffset and topOffset moves them into this view's coordinates. For
                        // example, rect.left 10 with startOffset 135 gives 145.
                        selectionRect.set(rect.left + startOffset, rect.top + topOffset, rect.right + startOffset, rect.bottom + topOffset);
                        isDrawingRect = shouldInvalidate;
                        selectionPath.reset();
                        selectionPath.set(FensaBexUtil.buildCropGuidePath(selectionRect, borderWidth / 2f, cornerLength, cornerThickness, cornerRadius, cornerInset));
                        invalidate();
                    }
                }
            });
            // Float-tool entry starts hidden and fades in through patternAlphaUpdater. Third-app
            // entry is visible and starts from startRect, and airtap entry is visible at once.
            // Other values leave the alpha unchanged.
            switch (entryType) {
                case ENTRY_FLOAT_TOOL:
                    patternShotView.setAlpha(0f);
                    break;
                case ENTRY_THIRD_APP:
                    patternShotView.setAlpha(1f);
                    patternShotView.setStartRect(startRect);
                    break;
                case ENTRY_AIRTAP:
                    patternShotView.setAlpha(1f);
                    break;
            }
            // The lasso and daub views are inflated now but are added to the canvas only when
            // switchMode selects them.
            lassoContainer = inflater.inflate(R.layout.area_home_lasso, null);
            progressBar = lassoContainer.findViewById(R.id.pattern_progress_bar);
            WindowFlagUtils.setProgressBarVigourStyle(progressBar);
            lassoShotView = lassoContainer.findViewById(R.id.main_area_lasso);
            daubContainer = inflater.inflate(R.layout.area_home_daub, null);
            daubShotView = daubContainer.findViewById(R.id.main_area_daub);
            // From here until show-in ends, clicks and forwarded touches are ignored and the
            // pattern view is told the animation is still running.
            animationDone = false;
            if (patternShotView != null) {
                patternShotView.setIsAnimationEnd(false);
            }
            // Index 0 is neither 8 nor 9, so this enters pattern mode and records the choice "1".
            switchMode(0);
        }
        // observeForever keeps these observers, and through them this view, until removeObservers
        // runs in startExit or on detach.
        LiveDataBus.getInstance().getChannelOf(TAG_PATTERN_CLICK, int.class
        ).observeForever(patternClickObserver);
        LiveDataBus.getInstance().getChannelOf(TAG_GET_SAVE_BITMAP, Bitmap.class
        ).observeForever(saveObserver);
        LiveDataBus.getInstance().getChannelOf(TAG_GET_SHARE_BITMAP, Bitmap.class
        ).observeForever(shareObserver);
        LiveDataBus.getInstance().getChannelOf(TAG_UNDO_STATUS, Boolean.class
        ).observeForever(undoObserver);
        LiveDataBus.getInstance().getChannelOf(TAG_REDO_STATUS, Boolean.class
        ).observeForever(redoObserver);
        LiveDataBus.getInstance().getChannelOf(TAG_TIP_STATE, Integer.class
        ).observeForever(tipObserver);
        LiveDataBus.getInstance().getChannelOf(TAG_LOTTIE_SHOW, Integer.class
        ).observeForever(lottieObserver);
        LiveDataBus.getInstance().getChannelOf(TAG_IS_PROCESSING, Boolean.class
        ).observeForever(processingObserver);
        LiveDataBus.getInstance().getChannelOf(TAG_HIDE_SHOW, Integer.class
        ).observeForever(hideShowObserver);
        // Only the four toolbar buttons are wired here; the undo and redo views got their
        // listeners earlier in this method.
        setClickListeners(buttonIds, this);
        setTouchListeners(buttonIds);
        NightModeManager.getInstance().clearViewNightMode(this);
        layoutTipText();
    }

    /**
     * Fades the whole view, not just the toolbars; used by the post-save exit animator.
     */
    private void applyAlpha(ValueAnimator v) {
        final float alpha = (float) v.getAnimatedValue();
        setAlpha(alpha);
    }

    /**
     * Runs after the asynchronous save returns a uri. It opens the editor, releases the presenter,
     * and sets editFinished so the exit uses the delayed 250 ms fade; onPatternStart then exits
     * unless processing is in progress.
     */
    private void onEditSuccess(Map<String, String> map, Uri uri) {
        LogUtils2.debug(TAG, "editQuaviTo: uri " + uri);
        FensaBexUtil.startFensaBexEdit(context, uri, PATTERN_SHOT, map, shotController.getDumpInfo().isStartInXSpace());
        shotController.release();
        editFinished = true;
        onPatternStart();
    }

    /**
     * A failed save takes the same exit path as a successful edit, without opening the editor.
     */
    private void onSaveError(Throwable throwable) {
        LogUtils2.error(TAG, "saveImage error: " + throwable);
        shotController.release();
        editFinished = true;
        onPatternStart();
    }

    /**
     * Forwards a touch from the source view to the pattern view, but only in pattern mode after
     * show-in. The event is shifted by the difference between the two views' window positions.
     */
    private boolean dispatchPatternTouch(View view1, MotionEvent motionEvent1) {
        if (!PATTERN_SHOT.equals(shotMode) || !animationDone) {
            return false;
        }
        int[] cont = new int[2];
        int cX, cY, eX, eY;
        patternShotView.getLocationInWindow(cont);
        cX = cont[0];
        cY = cont[1];
        view1.getLocationInWindow(cont);
        eX = cont[0];
        eY = cont[1];
        // For example, a source view at (0, 2000) and a pattern view at (100, 200) give an offset
        // of (-100, 1800), so a touch at (50, 30) becomes (-50, 1830). The passed event itself is
        // modified.
        motionEvent1.offsetLocation(eX - cX, eY - cY);
        return patternShotView.dispatchTouchEvent(motionEvent1);
    }

    /**
     * Makes the tip focusable and important for accessibility, then requests focus 100 ms later,
     * so TalkBack reads the tip first while the rest of the view is hidden from it.
     */
    private void showTipFocus() {
        tipText.setFocusable(true);
        tipText.setFocusableInTouchMode(true);
        tipText.setText(context.getString(R.string.pattern_shot_tip_ios));
        tipText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        AccessibilityUtils.postFocusDelayed(tipText, 100L);
    }

    /**
     * A null index is dropped; every other value goes to switchMode, where anything but 8 or 9
     * selects pattern mode.
     */
    private void onPatternClick(Integer index) {
        if (index == null) {
            return;
        }
        switchMode(index);
    }

    /**
     * Only VISIBLE shows the tip; any other value hides it.
     */
    private void onTipState(Integer visibility) {
        updateTipAnim(visibility == View.VISIBLE);
    }

    /**
     * Values 0, 8 and 9 play the matching guide in the dark or light variant, 3 and 4 only toggle
     * visibility, and 1 cancels and hides the guide. Any other value is only logged.
     */
    private void onLottieType(Integer type) {
        switch (type) {
            case LOTTIE_TYPE_SQUARE:
                playLottie(darkMode ? JSON_PATTERN_GUIDE_DARK : JSON_PATTERN_GUIDE);
                break;
            case LOTTIE_TYPE_LASSO:
                playLottie(darkMode ? JSON_LASSO_GUIDE_DARK : JSON_LASSO_GUIDE);
                break;
            case LOTTIE_TYPE_DAUB:
                playLottie(darkMode ? JSON_SCRAWL_GUIDE_DARK : JSON_SCRAWL_GUIDE);
                break;
            case LOTTIE_VISIBLE:
                lottieView.setVisibility(View.VISIBLE);
                break;
            case LOTTIE_GONE:
                lottieView.setVisibility(View.GONE);
                break;
            case LOTTIE_TYPE_HIDE:
                hideLottie();
                break;
            default:
                LogUtils2.debug(TAG, "mLottieObserver lottieType: " + type);
                break;
        }
    }

    /**
     * Posted 200 ms after attach.
     */
    private static void postCloseEvent() {
        EventBus.getDefault().post(new AreaShotInEvent());
    }

    /**
     * The mode passed in is the previous shotMode, so the first switchMode call, which starts from
     * "", makes no announcement.
     */
    private void setTipText(String mode, TextView textView, CharSequence text) {
        if (TextUtils.isEmpty(mode)) {
            return;
        }
        shotController.sendAccessibilityAnnouncement(textView, text);
    }

    /**
     * onEdit runs when the view was shown, or when it is attached but GONE; a view in any other
     * state skips the callback. After this the screen bitmap is recycled, so nothing may draw or
     * save it again.
     */
    private void releaseResources() {
        if (isShown()) {
            setVisibility(View.GONE);
            if (callback != null) {
                callback.onEdit();
            }
        } else if (isAttachedToWindow() && getVisibility() == View.GONE) {
            if (callback != null) {
                callback.onEdit();
            }
        }
        // The drawable is detached from the container before the bitmap is recycled, so the
        // container no longer references it.
        canvasContainer.setBackground(null);
        screenDrawable = null;
        FensaBexUtil.recycleBitmap(screenBitmap);
        shotController.destroyShotModel(shotMode);
        shotController.release();
        System.gc();
    }

    /**
     * Tears down the active mode's view and removes its container, so the next mode's container
     * can be added. It does nothing before the first mode is set.
     */
    private void clearModeViews() {
        if (TextUtils.isEmpty(shotMode)) {
            return;
        }
        switch (shotMode) {
            case PATTERN_SHOT:
                patternShotView.destroy();
                patternShotView.releasePresenter();
                canvasContainer.removeView(patternContainer);
                break;
            case LASSO_SHOT:
                lassoShotView.release();
                lassoShotView.onSaveRequested();
                canvasContainer.removeView(lassoContainer);
                break;
            case DAUB_SHOT:
                daubShotView.releaseResources();
                daubShotView.clearController();
                canvasContainer.removeView(daubContainer);
                break;
        }
    }

    /**
     * Removes every observer registered in initViews. It can run both from startExit and on
     * detach.
     */
    private void removeObservers() {
        LiveDataBus.getInstance().getChannelOf(TAG_GET_SAVE_BITMAP, Bitmap.class
        ).removeObserver(saveObserver);
        LiveDataBus.getInstance().getChannelOf(TAG_PATTERN_CLICK, Integer.class
        ).removeObserver(patternClickObserver);
        LiveDataBus.getInstance().getChannelOf(TAG_UNDO_STATUS, Boolean.class
        ).removeObserver(undoObserver);
        LiveDataBus.getInstance().getChannelOf(TAG_REDO_STATUS, Boolean.class
        ).removeObserver(redoObserver);
        LiveDataBus.getInstance().getChannelOf(TAG_TIP_STATE, Integer.class
        ).removeObserver(tipObserver);
        LiveDataBus.getInstance().getChannelOf(TAG_LOTTIE_SHOW, Integer.class
        ).removeObserver(lottieObserver);
        LiveDataBus.getInstance().getChannelOf(TAG_IS_PROCESSING, Boolean.class
        ).removeObserver(processingObserver);
        LiveDataBus.getInstance().getChannelOf(TAG_GET_SHARE_BITMAP, Bitmap.class
        ).removeObserver(shareObserver);
        LiveDataBus.getInstance().getChannelOf(TAG_HIDE_SHOW, Integer.class
        ).removeObserver(hideShowObserver);
    }

    /**
     * Index 9 selects daub, 8 selects lasso, and any other index selects pattern with that index's
     * pattern. Each branch announces the tip using the old mode, clears the old views, sets the
     * new mode, adds its container, resets undo and redo, and only then runs the tip animation,
     * which compares lastShotMode against the new mode.
     */
    private void switchMode(int index) {
        scrollPosition = index;
        // In lasso and daub the buttons are disabled on every call, even when that mode is already
        // active.
        if (index == PATTERN_DAUB) {
            undoButton.setEnabled(false);
            undoView.setEnabled(false);
            redoView.setEnabled(false);
            redoButton.setEnabled(false);
            shareButton.setEnabled(false);
            // Reselecting the active mode skips the rebuild, so its current drawing survives.
            if (!shotMode.equals(DAUB_SHOT)) {
                playLottie(darkMode ? JSON_SCRAWL_GUIDE_DARK : JSON_SCRAWL_GUIDE);
                tipMessage = context.getString(R.string.pattern_shot_tip_daub);
                setTipText(shotMode, tipText, tipMessage);
                clearModeViews();
                shotMode = DAUB_SHOT;
                canvasContainer.addView(daubContainer);
                isDrawingRect = false;
                daubShotView.initWithBitmap(screenBitmap);
                shotController.resetUndoRedo();
                updateTipAnimState();
            }
        } else if (index == PATTERN_LASSO) {
            undoButton.setEnabled(false);
            undoView.setEnabled(false);
            redoView.setEnabled(false);
            redoButton.setEnabled(false);
            shareButton.setEnabled(false);
            if (!shotMode.equals(LASSO_SHOT)) {
                playLottie(darkMode ? JSON_LASSO_GUIDE_DARK : JSON_LASSO_GUIDE);
                tipMessage = context.getString(R.string.pattern_shot_tip_lasso);
                setTipText(shotMode, tipText, tipMessage);
                clearModeViews();
                shotMode = LASSO_SHOT;
                canvasContainer.addView(lassoContainer);
                isDrawingRect = false;
                lassoShotView.setProgress(progressBar);
                lassoShotView.setSourceBitmap(screenBitmap);
                shotController.resetUndoRedo();
                updateTipAnimState();
            }
        } else {
            if (!shotMode.equals(PATTERN_SHOT)) {
                playLottie(darkMode ? JSON_PATTERN_GUIDE_DARK : JSON_PATTERN_GUIDE);
                if (FensaBexUtil.isTalkBackEnabled(context)) {
                    tipMessage = context.getString(R.string.pattern_shot_tip_ios);
                } else {
                    tipMessage = context.getString(R.string.pattern_shot_tip);
                }
                setTipText(shotMode, tipText, tipMessage);
                clearModeViews();
                shotMode = PATTERN_SHOT;
                canvasContainer.addView(patternContainer);
                patternShotView.init(context);
                patternShotView.setScreenBitmap(screenBitmap);
                shotController.resetUndoRedo();
                // At construction animationDone is false, so third-app entry skips the tip fade-in
                // here rather than showing the tip while the selection animates in.
                if (entryType == ENTRY_THIRD_APP) {
                    if (animationDone) {
                        updateTipAnimState();
                    }
                } else {
                    updateTipAnimState();
                }
            }
            // Runs even when pattern mode was already active, so clicking another pattern swaps
            // only the pattern.
            patternShotView.setPatternBitmap(index);
        }
        // The recorded choice is one-based, so lasso index 8 is recorded as "9".
        shotController.recordChoose(String.valueOf(index + 1));
    }

    /**
     * Reports an event with two parameters: the current WINDOW_SHOW value and a record type of
     * "3".
     */
    private void sendWindowShowEvent() {
        final HashMap<String, String> paramMap = new HashMap<>(2);
        paramMap.put(FensaBexEventParams.WINDOW_SHOW.getName(), FensaBexEventParams.WINDOW_SHOW.getValue());
        paramMap.put(FensaBexEventParams.RECORD_TYPE.getName(), "3");
        EventReporter.report("A346|10022", paramMap);
    }

    /**
     * A visible view fades out before release; otherwise it is released at once. Observers and
     * receivers are removed immediately, even while the exit animation is still running.
     * returnHome is passed on to the plain fade path.
     */
    private void startExit(boolean returnHome) {
        LogUtils2.debug(TAG, "startExit: isEnter " + entered + " returnLauncher " + returnHome);
        if (!entered) {
            return;
        }
        entered = false;
        // Restores the default system UI flags before the exit animation starts.
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        shotController.reportEvent();
        if (getVisibility() == View.VISIBLE) {
            playExitAnim(returnHome);
        } else {
            releaseResources();
        }
        // Detaching later calls removeObservers again.
        removeObservers();
        shotController.unregisterReceivers();
    }

    /**
     * Returns null when no mode is active, and onPatternEnd then skips the save.
     */
    private Bitmap getCurrentBitmap() {
        switch (shotMode) {
            case PATTERN_SHOT:
                return patternShotView.getMergedBitmap();
            case LASSO_SHOT:
                return lassoShotView.getResultBitmap();
            case DAUB_SHOT:
                return daubShotView.getDaubBitmap();
        }
        return null;
    }

    /**
     * Assigned in the constructor before initViews, which reads it throughout.
     */
    private Context context;

    /**
     * With insets, it resolves navMode once and then, in NAV_MODE_ONE, resets the toolbar and side
     * margins before placing the navigation-bar gap. With null insets, it adds navBarHeight to the
     * root's existing padding on the side given by the constructor rotation, so each such call
     * adds it again.
     */
    private void adjustLayoutOnAttached(Insets insets1) {
        LogUtils2.debug(TAG, "adjustLayoutOnAttached: navigationBarInsets/" + insets1);
        final int rotation1 = MultiWindowManager.getInstance(context).getDisplay().getRotation();
        if (insets1 != null) {
            // Insets with zero left, right and bottom mean no navigation bar, giving NAV_MODE_TWO,
            // where this method changes nothing.
            if (navMode == NAV_MODE_AUTO) {
                if (insets1.left == 0 && insets1.right == 0 && insets1.bottom == 0) {
                    navMode = NAV_MODE_TWO;
                } else {
                    navMode = NAV_MODE_ONE;
                }
            }
            if (navMode == NAV_MODE_ONE) {
                ViewGroup.MarginLayoutParams sideLayoutParams = (ViewGroup.MarginLayoutParams) sideLayout.getLayoutParams();
                ViewGroup.MarginLayoutParams toolbarLayoutParams = (ViewGroup.MarginLayoutParams) toolbarContainer.getLayoutParams();
                toolbarLayoutParams.setMarginEnd(FensaBexUtil.getDimensionPixelSize2(context, R.dimen.margin_64));
                sideLayoutParams.setMarginStart(FensaBexUtil.getDimensionPixelSize2(context, R.dimen.margin_1));
                // Because && binds tighter, this reads as (a foldable with aspect type 2) or a
                // phone or a flip device.
                if (FensaBexUtil.isFoldable() && FensaBexUtil.getScreenAspectType(context) == 2 || FensaBexUtil.isPhone() || FensaBexUtil.isFlipDevice()) {
                    // The first pass pads the root on the side where the bar sits: right at 90
                    // degrees, left at 270, and bottom otherwise. It then sets isLandscapeAtStart,
                    // so later passes move the toolbar or side margin and clear the root padding
                    // instead.
                    if (!isLandscapeAtStart) {
                        if (rotation1 == Surface.ROTATION_90) {
                            rootConstraint.setPadding(0, 0, navBarHeight, 0);
                        } else if (rotation1 == Surface.ROTATION_270) {
                            rootConstraint.setPadding(navBarHeight, 0, 0, 0);
                        } else {
                            rootConstraint.setPadding(0, 0, 0, navBarHeight);
                        }
                        isLandscapeAtStart = true;
                    } else {
                        if (rotation1 == Surface.ROTATION_90) {
                            toolbarLayoutParams.setMarginEnd(navBarHeight);
                            rootConstraint.setPadding(0, 0, 0, 0);
                        } else if (rotation1 == Surface.ROTATION_270) {
                            sideLayoutParams.setMarginStart(navBarHeight);
                            rootConstraint.setPadding(0, 0, 0, 0);
                        }
                    }
                } else {
                    rootConstraint.setPadding(0, 0, 0, navBarHeight);
                }
            }
        } else {
            // Starts from the root's current padding rather than from zero.
            int bottomBarHeight = navBarHeight;
            int left = rootConstraint.getPaddingLeft();
            int top = rootConstraint.getPaddingTop();
            int right = rootConstraint.getPaddingRight();
            int bottom = rootConstraint.getPaddingBottom();
            if (rotation == Surface.ROTATION_90) {
                rootConstraint.setPadding(left, top, right + bottomBarHeight, bottom);
            } else if (rotation == Surface.ROTATION_270) {
                rootConstraint.setPadding(left + bottomBarHeight, top, right, bottom);
            }
        }
    }

    /**
     * Called only on tablets from onAttachedToWindow. The recycler's children exist only after
     * layout, so they are added in a posted runnable, and ScrollHideListener re-adds them after
     * each scroll.
     */
    private void setupHoverEffect() {
        HoverEffect hoverEffect = getHoverEffect();
        hoverEffect.setUseDarkMode(true);

        int targetWidth = 0;
        int targetHeight = 0;
        int shadowRadius = 8;

        FensaBexUtil.addHoverTarget(hoverEffect, sideLayout, targetWidth, targetHeight, shadowRadius);
        FensaBexUtil.addHoverTarget(hoverEffect, leftPanel, targetWidth, targetHeight, shadowRadius);
        FensaBexUtil.addHoverTarget(hoverEffect, rightPanel, targetWidth, targetHeight, shadowRadius);
        FensaBexUtil.addHoverTarget(hoverEffect, toolbarContainer, targetWidth, targetHeight, shadowRadius);
        FensaBexUtil.addHoverTarget(hoverEffect, redoView, targetWidth, targetHeight, shadowRadius);
        FensaBexUtil.addHoverTarget(hoverEffect, undoView, 60, 60, shadowRadius);

        // Posted because the recycler has no laid-out children yet at attach time.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                hoverEffect.addHoverTargets(recyclerView, new HorizontalScene(340L, 0.01F, 0.01F, 0.01F, 0.01F), 60, 60, 8);
            }
        });

        recyclerView.setOnScrollListener(new ScrollHideListener(this, hoverEffect));
    }

    /**
     * Refits the canvas to the current screen, keeping the space below it and the top/bottom split
     * saved by computeLayoutSizes. It then recomputes the tip and guide positions from their
     * ratios.
     */
    private void updateLayoutSize(boolean taskbarChanged) {
        cancelRectAnim();
        Point screenSize = FensaBexUtil.getRealScreenSize(context);
        // When the taskbar state flips, offsetY moves by taskBarHeight: the gap below the canvas
        // grows when the taskbar appears and shrinks when it goes away.
        if (taskbarChanged) {
            boolean currentTaskbar = FensaBexUtil.isLauncherTaskBarShown(context);
            int taskbarOffset = 0;
            if (currentTaskbar != this.isLandscape) {
                taskbarOffset = taskBarHeight;
                if (!currentTaskbar) {
                    taskbarOffset = -taskbarOffset;
                }
            }
            offsetY -= (float) taskbarOffset;
            isLandscape = currentTaskbar;
        }

        // For example, with a screen height of 2400, topY 200 and offsetY 2000, the bottom gap is
        // 400 and freeHeight is 1800; a 1080x2400 bitmap then gives a width of 810.
        int freeHeight = (int) (screenSize.y - topY - (screenHeight - offsetY));
        int newCanvasWidth = (int) (freeHeight * bitmapWidth * 1.0f / bitmapHeight);
        int activeHeight = freeHeight;
        // If the height-fitted width would be wider than the screen, the width comes from the
        // canvas's saved share of the screen width instead, and the height follows from the aspect
        // ratio.
        if (newCanvasWidth > screenSize.x) {
            newCanvasWidth = (int) ((rightEdge - leftOffset) * screenSize.x * 1.0f / screenWidth);
            activeHeight = (int) (bitmapHeight * newCanvasWidth * 1.0f / bitmapWidth);
        }
        // Splits the leftover height in the saved top-to-bottom ratio. For example, after rotating
        // to a height of 1080, freeHeight is 480 and the width is 216; (1080 - 480) * 200 / 600
        // gives a top of 200, and (2400 - 216) / 2 gives a left of 1092.
        final float newTopOffset = topY * ((screenSize.y - activeHeight) / (screenHeight - offsetY + topY));
        final float newLeftOffset = (screenSize.x - newCanvasWidth) / 2f;
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) canvasContainer.getLayoutParams();
        layoutParams.width = newCanvasWidth;
        layoutParams.height = activeHeight;
        // Runs after the size is set and before the margins are set.
        adjustLayoutOnAttached(getWindowInsets((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)));
        layoutParams.topMargin = (int) newTopOffset;
        layoutParams.setMarginStart((int) newLeftOffset);
        topOffset = newTopOffset;
        startOffset = adjustOffsetX(newLeftOffset);
        canvasWidth = newCanvasWidth;
        canvasHeight = activeHeight;
        canvasContainer.setLayoutParams(layoutParams);
        // Keeps the tip and guide at the same fraction of the canvas height; a tipRatio of 0.1 on
        // an 800-pixel canvas with a top of 200 gives 280.
        tipTop = (int) (tipRatio * canvasHeight + newTopOffset);
        lottieTop = (int) (newTopOffset + lottieRatio * canvasHeight);
        ViewGroup.MarginLayoutParams tipParams = (ViewGroup.MarginLayoutParams) tipText.getLayoutParams();
        ViewGroup.MarginLayoutParams lottieParams = (ViewGroup.MarginLayoutParams) lottieView.getLayoutParams();
        tipParams.topMargin = tipTop;
        lottieParams.topMargin = lottieTop;
    }

    /**
     * Scales the canvas up so it covers the whole bitmap at attach time; animateShowIn then
     * animates that scale back to 1.
     */
    private void applyScaleAndPivot() {
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Insets insets = getWindowInsets(wm);
        adjustLayoutOnAttached(insets);
        final ConstraintLayout.LayoutParams bottomParams = (ConstraintLayout.LayoutParams) bottomBar.getLayoutParams();
        // Only when the bottom inset is 0 on a foldable, phone or flip device does the bottom bar
        // get the fixed margin.
        if (insets != null && insets.bottom == 0 && (FensaBexUtil.isFoldable() || FensaBexUtil.isPhone() || FensaBexUtil.isFlipDevice())) {
            bottomParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.layout_height_10);
        }
        // For example, with bitmapHeight 2400, canvasHeight 1800 and topY 200, spaceBelow is 400
        // and pivotY is 600. A scale of 1.333 then maps the canvas edges to 0 and 2400, so it
        // fills the bitmap height exactly.
        final float spaceAbove = topY;
        final float spaceBelow = bitmapHeight - (canvasHeight + spaceAbove);
        // Pivot splits the canvas height in the ratio of the space above and below it
        final float pivotY = canvasHeight * spaceAbove / (spaceAbove + spaceBelow);
        final float pivotX = canvasWidth / 2f;
        canvasContainer.setPivotX(pivotX);
        canvasContainer.setPivotY(pivotY);
        // For example, a canvas 810 wide for a 1080-pixel bitmap is scaled by 1.333.
        canvasContainer.setScaleX(1f * bitmapWidth / canvasWidth);
        canvasContainer.setScaleY(1f * bitmapHeight / canvasHeight);
    }

    /**
     * Picks one of three fades. After a save, the view fades over 200 ms and is released 500 ms
     * later. After an edit, a 250 ms fade starts after a 300 ms delay. Otherwise a 200 ms fade
     * releases the view and can return to the launcher.
     */
    private void playExitAnim(boolean returnLauncher) {
        final PathInterpolator interpolator = new PathInterpolator(0.31f, 0.1f, 0.5f, 1f);
        // saveStarted is checked first, so it wins when both flags are set.
        if (saveStarted) {
            final ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
            animator.setInterpolator(interpolator);
            animator.setDuration(200);
            animator.addUpdateListener(v -> applyAlpha(v));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    postDelayed(this::finishExit, 500);
                }

                private void finishExit() {
                    releaseResources();
                }
            });
            animator.start();
        } else if (editFinished) {
            final ObjectAnimator animator = createFadeAnimator(this, interpolator, 250, 1f, 0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    releaseResources();
                }
            });
            animator.setStartDelay(300);
            animator.start();
        } else {
            final ObjectAnimator animator = createFadeAnimator(this, interpolator, 200, 1f, 0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    releaseResources();
                    if (returnLauncher) {
                        shotController.returnToLauncher();
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Cancels both fades, then does nothing if the tip is already in the requested state for an
     * unchanged mode. A hide removes tipHideListener first, so it does not chain into a show.
     */
    private void updateTipAnim(boolean visible) {
        if (tipShowAnim != null) {
            tipShowAnim.cancel();
        }
        if (tipHideAnim != null) {
            tipHideAnim.cancel();
        }
        if (visible) {
            // A mode change still replays the fade-in even when the tip is already visible.
            if (tipText.getVisibility() == View.VISIBLE && lastShotMode.equals(shotMode)) {
                return;
            }
            if (tipShowAnim != null) {
                tipShowAnim.start();
            }
        } else {
            if (tipText.getVisibility() == GONE && lastShotMode.equals(shotMode)) {
                return;
            }
            if (tipHideAnim != null) {
                // The listener is removed, so this fade-out ends with the tip hidden, not with a
                // chained fade-in.
                tipHideAnim.removeListener(tipHideListener);
                tipHideAnim.start();
            }
        }
    }

    /**
     * Called before a resize, so a running selection animation does not keep writing old
     * coordinates.
     */
    private void cancelRectAnim() {
        if (rectAnim != null && rectAnim.isRunning()) {
            rectAnim.cancel();
        }
    }

    /**
     * The animation is cancelled as well as hidden, so a hidden guide does not keep running its
     * animation.
     */
    private void hideLottie() {
        lottieView.cancelAnimation();
        lottieView.setVisibility(GONE);
    }

    /**
     * Fits the tip and guide under the canvas after the next layout pass, using a one-shot
     * global-layout listener that removes itself. It shrinks the tip to one line and the guide
     * height to fit, then hides the guide if the tip still reaches into it.
     */
    private void layoutTipText() {
        final float scale = FensaBexUtil.isTablet() ? lottieScaleLarge : lottieScaleNormal;
        LinearLayout.LayoutParams lottieLayoutParams = (LinearLayout.LayoutParams) lottieView.getLayoutParams();
        lottieLayoutHeight = lottieHeight;
        // The tip's measured height is valid only after layout, hence the listener.
        tipText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Allows three lines first and falls back to one if the tip's bottom passes the
                // canvas bottom, which is topOffset plus canvasHeight.
                tipText.setMaxLines(3);
                tipHeight = tipText.getMeasuredHeight();
                if (tipTop + tipHeight > canvasHeight + topOffset) {
                    tipText.setMaxLines(1);
                }
                // For example, with a canvas bottom of 2000, lottieTop 1500, a height of 900 and a
                // scale of 0.662, 1500 + 596 passes 2000, so the height becomes (2000 - 1500) /
                // 0.662, which is about 755.
                if (lottieTop + lottieLayoutHeight * scale > canvasHeight + topOffset) {
                    lottieLayoutHeight = (int) ((canvasHeight + topOffset - lottieTop) * (1 / scale));
                    tipFitMode = 1;
                }
                // Overlap means the tip's bottom passes lottieTop plus 0.287 of the guide height;
                // with the numbers above, that line is about 1716.
                if (tipTop + tipHeight > lottieTop + lottieLayoutHeight * tipRatioLimit) {
                    if (tipFitMode == 1) {
                        hideLottie();
                        lottieEnabled = false;
                    } else {
                        if (lottieTop + lottieLayoutHeight * scale > canvasHeight + topOffset) {
                            lottieLayoutHeight = (int) ((canvasHeight + topOffset - lottieTop) * (1 / scale));
                            if (tipTop + tipHeight > lottieTop + lottieLayoutHeight * tipRatioLimit) {
                                hideLottie();
                                lottieEnabled = false;
                            }
                        }
                    }
                } else {
                    // No overlap turns the guide back on for later playLottie calls.
                    lottieEnabled = true;
                }
                lottieLayoutParams.height = lottieLayoutHeight;
                lottieView.requestLayout();
                // The listener removes itself so it runs for only one layout pass.
                tipText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Does nothing while layoutTipText has disabled the guide, so mode switches do not bring back
     * a guide that does not fit.
     */
    private void playLottie(String animFile) {
        LogUtils2.debug(TAG, "changeLottie : " + lottieEnabled);
        if (lottieEnabled) {
            lottieView.setVisibility(VISIBLE);
            lottieView.setAnimation(animFile);
            // A repeat count of 2 plays the animation three times and then stops.
            lottieView.setRepeatCount(2);
            lottieView.playAnimation();
        }
    }

    /**
     * A hidden tip fades in with the current tipMessage. A visible tip on a mode change fades out,
     * and tipHideListener then starts the fade-in, whose start listener sets the new text. Finally
     * the mode is recorded in lastShotMode.
     */
    private void updateTipAnimState() {
        if (tipShowAnim == null) {
            return;
        }
        // Both GONE checks rely on the hide animator's end listener setting GONE.
        if (tipText.getVisibility() == GONE) {
            tipShowAnim.start();
        } else if (!lastShotMode.equals(shotMode) && tipText.getVisibility() == VISIBLE) {
            if (tipHideAnim != null) {
                tipHideAnim.start();
                // Removing the listener before adding it keeps exactly one copy attached across
                // repeated switches.
                tipHideAnim.removeListener(tipHideListener);
                tipHideAnim.addListener(tipHideListener);
            }
        }
        lastShotMode = shotMode;
    }

    /**
     * Animates the alpha property of the target through the given values.
     */
    private ObjectAnimator createFadeAnimator(View target, Interpolator interpolator, long duration, float... values) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", values);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }

    /**
     * Uses one paint with two stroke widths: first the thin rectangle, then the thicker
     * corner-guide path.
     */
    private void drawSelection(Canvas canvas) {
        borderPaint.setStrokeWidth(rectStrokeWidth);
        canvas.drawRect(selectionRect, borderPaint);
        borderPaint.setStrokeWidth(borderWidth);
        canvas.drawPath(selectionPath, borderPaint);
    }

    private Insets getWindowInsets(WindowManager windowManager) {
        return FensaBexUtil.getNavigationBarInsets(windowManager);
    }

    /**
     * Shifts x right by navBarHeight only on phone-like devices in 270-degree landscape with
     * gestureOn 0, when the view did not start in landscape. For example, 1092 becomes 1212 with a
     * 120-pixel bar.
     */
    private float adjustOffsetX(float offset) {
        if (FensaBexUtil.isPhone() || FensaBexUtil.isFlipDevice() || (FensaBexUtil.isFoldable() && FensaBexUtil.getScreenAspectType(context) == 2)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && gestureOn == 0) {
                final int rotation2 = MultiWindowManager.getInstance(context).getDisplay().getRotation();
                if (rotation2 == Surface.ROTATION_270 && !isLandscapeAtStart) {
                    return offset + navBarHeight;
                }
            }
        }
        return offset;
    }

    /**
     * Builds the first layout. The canvas height is the screen height minus the top and bottom
     * spaces and a bar height, and the width follows from the bitmap's aspect ratio. It is
     * centered in the bitmap width, and the edges, screen size and tip and guide ratios are saved
     * for updateLayoutSize.
     */
    public void computeLayoutSizes() {
        int topSpace = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.top_space);
        int bottomSpace = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.bottom_space);
        toolbarPadding = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.padding_27);
        tipTop = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.padding_38);
        final int navbarHeight = FensaBexUtil.getNavigationBarHeight(context);
        taskBarHeight = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.padding_77);
        final boolean phoneLikeLandscape =
                FensaBexUtil.isPhone() || FensaBexUtil.isFlipDevice() ||
                        (FensaBexUtil.isFoldable() && FensaBexUtil.getScreenAspectType(context) == 2);
        // Phone-like devices in landscape reserve no bottom space for the navigation bar.
        int bottomSpaceInLandscape = phoneLikeLandscape && orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : navbarHeight;
        lottieTop = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.lottie_margin_top);
        LinearLayout.LayoutParams lottieLayoutParams = (LinearLayout.LayoutParams) lottieView.getLayoutParams();
        lottieLayoutParams.width = lottieWidthPortrait;
        lottieHeight = lottieLayoutParams.height = lottieHeightPortrait;
        // Landscape on screens that are neither tablets nor foldable inner screens uses the
        // landscape top space, guide size and guide top, and a fixed hoverLayout height. tipTop is
        // cut to tipTop / 2.7, so 108 becomes 40.
        if (!FensaBexUtil.isFoldableInnerScreen(context) && !(FensaBexUtil.isTablet()) &&
                orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbarPadding = 0;
            tipTop = (int) (tipTop / 2.7f);
            lottieLayoutParams.width = lottieWidthLandscape;
            lottieHeight = lottieLayoutParams.height = lottieHeightLandscape;
            scaledLayout = true;
            lottieTop = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.padding_secondary_title);
            topSpace = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.top_space_landscape);
            rootLayoutParams.height = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.canvas_holder_size);
        }
        // For example, with a screen height of 2400, a top space of 200, a bottom space of 300 and
        // a 100-pixel navigation bar, the canvas is 1800 tall; a 1080x2400 bitmap then gives a
        // width of 810.
        canvasHeight = screenSize_P.y - bottomSpace - topSpace - (FensaBexUtil.isLauncherTaskBarShowForOthers(context) ? taskBarHeight : bottomSpaceInLandscape);
        canvasWidth = (int) (canvasHeight * bitmapWidth * 1.0f / bitmapHeight);
        screenDrawable = new BitmapDrawable(context.getResources(), screenBitmap);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && phoneLikeLandscape) {
            toolbarPadding = 0;
        }
        // The margin is measured in bitmap width, not screen width: (1080 - 810) / 2 gives 135.
        int margin = (bitmapWidth - canvasWidth) / 2;
        topY = topSpace;
        offsetY = topSpace + canvasHeight;
        leftOffset = margin;
        rightEdge = margin + canvasWidth;
        screenHeight = screenSize_P.y;
        screenWidth = screenSize_P.x;
        startOffset = adjustOffsetX(leftOffset);
        topOffset = topY;
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) canvasContainer.getLayoutParams();
        layoutParams.width = canvasWidth;
        layoutParams.height = canvasHeight;
        layoutParams.setMarginStart(margin);
        layoutParams.topMargin = topSpace;
        canvasContainer.setLayoutParams(layoutParams);
        // These ratios can be negative if a top lies above topY. For example, tipTop 380, topY 200
        // and a canvas height of 1800 give 0.1.
        tipRatio = (tipTop * 1f - topY) / canvasHeight;
        lottieRatio = (lottieTop * 1f - topY) / canvasHeight;
        ViewGroup.MarginLayoutParams tipLayoutParams = (ViewGroup.MarginLayoutParams) tipText.getLayoutParams();
        tipLayoutParams.topMargin = tipTop;
        ViewGroup.MarginLayoutParams lottieMarginLayoutParams = (ViewGroup.MarginLayoutParams) lottieView.getLayoutParams();
        lottieMarginLayoutParams.topMargin = lottieTop;
    }

    /**
     * Agreeing records that the dialog was shown and retries onPatternEnd; disagreeing leaves the
     * editor as it is.
     */
    public void showConfirmDialog(Context context) {
        final PermissionStatementDialog dialog = new PermissionStatementDialog(context);
        dialog.setListener(new PermissionStatementDialog.PermissionStatementListener() {
            @Override
            public void onAgree() {
                FensaBexUtil.setPrivacyDialogShown(context, 1);

                LogUtils2.debug(TAG, "BUTTON_POSITIVE clicked");
                onPatternEnd();
            }

            @Override
            public void onDisagree() {

            }
        });
        dialog.createDialog();
    }

    /**
     * Both methods are called from this view: onEdit from releaseResources and onExit on detach.
     */
    public interface ShotCallback {

        void onExit();

        void onEdit();
    }

    /**
     * Recomputes navBarHeight, then sets the bottom bar margin. Multi-navigation gets
     * navBarHeight, a foldable, phone or flip device gets a fixed dimension, and others get 0.
     * Null insets leave the margin unchanged.
     */
    public void updateBottomMargin(boolean isMultiNavigation) {
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        navBarHeight = FensaBexUtil.isLauncherTaskBarShowForOthers(context) ? FensaBexUtil.getBottomBarHeight(context) : FensaBexUtil.getNavigationBarHeight(context);
        Insets windowInsets = getWindowInsets(wm);
        ConstraintLayout.LayoutParams bottomParams = (ConstraintLayout.LayoutParams) bottomBar.getLayoutParams();
        // Even when the insets are null, the params are still re-applied below.
        if (windowInsets != null) {
            if (isMultiNavigation) {
                bottomParams.bottomMargin = navBarHeight;
            } else if (FensaBexUtil.isFoldable() || FensaBexUtil.isPhone() || FensaBexUtil.isFlipDevice()) {
                bottomParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.layout_height_10);
            } else {
                bottomParams.bottomMargin = 0;
            }
        }
        bottomBar.setLayoutParams(bottomParams);
    }

    /**
     * A full refresh of the hint list; it does nothing if there is no recycler or adapter.
     */
    public void notifyAdapter() {
        if (recyclerView != null) {
            final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Exits in place; the request is ignored while processing is in progress.
     */
    @Override
    public void onPatternStart() {
        if (this.isProcessing) {
            return;
        }
        startExit(false);
    }

    /**
     * Shows the privacy dialog first if needed, whose agree button calls back here. Otherwise it
     * starts one asynchronous save of the current mode's bitmap; its result then opens the editor
     * or exits on error.
     */
    @Override
    public void onPatternEnd() {
        if (FensaBexUtil.shouldShowPrivacyDialog(context)) {
            showConfirmDialog(context);
            return;
        }
        // Once a save has started, later calls return here.
        if (isSaving) {
            return;
        }
        final Bitmap sourceBitmap = getCurrentBitmap();
        LogUtils2.debug(TAG, "editQuaviTo: picture " + sourceBitmap);
        // A null bitmap returns before isSaving is set, so a later call can try again.
        if (sourceBitmap == null) {
            return;
        }
        ScreenshotSaveListener listener = new ScreenshotSaveListener();
        listener.setScreenshotName(shotMode);
        ScreenShotInfo info = new ScreenShotInfo(shotMode, false, listener, shotController.getDumpInfo());
        Map<String, String> map = FensaBexUtil.buildCategoryMap(shotController.getDumpInfo(), "patternshot");

        ShotUtils.saveBitmapAsync(context, sourceBitmap, info, uri -> onEditSuccess(map, uri), throwable -> onSaveError(throwable));
        // Set after the asynchronous save is started, so it blocks a second call while the first
        // save is still running.
        isSaving = true;
    }

    /**
     * Same as onPatternStart, but asks the exit to return to the launcher.
     */
    @Override
    public void onPatternReset() {
        if (this.isProcessing) {
            return;
        }
        startExit(true);
    }

    /**
     * Every key event goes to the presenter, and its result is returned without the default
     * dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return shotController.handleKeyEvent(keyEvent);
    }

    @Override
    public Context getPatternContext() {
        return getContext();
    }

    @Override
    public VRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Fades in the toolbars, and the pattern view for float-tool entry, over 267 ms while the
     * canvas scales from full-bitmap size down to 1. The bare scaleAnimator has no update listener
     * and only carries showAnimEndListener. The set's end and a handler fallback after
     * ANIM_DURATION both set animationDone.
     */
    public void animateShowIn() {
        LogUtils2.debug(TAG, "animateShowingWindow");
        final PathInterpolator interpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        alphaAnimator.setInterpolator(interpolator);
        alphaAnimator.setDuration(267);
        alphaAnimator.addUpdateListener(alphaUpdater);
        if (entryType == ENTRY_FLOAT_TOOL) {
            alphaAnimator.addUpdateListener(patternAlphaUpdater);
        }
        // The start value matches the scale set in applyScaleAndPivot, so the animation begins
        // where the attached view already is.
        final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(
                canvasContainer, "scaleX", 1f * bitmapWidth / canvasWidth, 1f);
        scaleXAnimator.setInterpolator(interpolator);
        scaleXAnimator.setDuration(ANIM_DURATION);
        final ObjectAnimator scaleYAnimator = ObjectAnimator
                .ofFloat(canvasContainer, "scaleY", 1f * bitmapHeight / canvasHeight, 1f);
        scaleYAnimator.setInterpolator(interpolator);
        scaleYAnimator.setDuration(ANIM_DURATION);
        // Its values are not applied to any view; only its end matters, because that marks the
        // view as entered.
        final ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1f, 1f * canvasWidth / bitmapWidth);
        scaleAnimator.setInterpolator(interpolator);
        scaleAnimator.setDuration(ANIM_DURATION);
        scaleAnimator.addListener(showAnimEndListener);
        final AnimatorSet set = SimpleAnimatorUtil.INSTANCE.playAnimators(alphaAnimator, scaleAnimator, scaleXAnimator, scaleYAnimator);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationDone = true;
                if (patternShotView != null) {
                    patternShotView.setIsAnimationEnd(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // A non-empty rect means the pattern view has already reported a selection, as it does for
        // third-app entry, so the guide is hidden and the selection animates in from startRect.
        if (selectionRect.height() != 0 && selectionRect.width() != 0) {
            if (lottieView != null) {
                hideLottie();
            }
            animateSelectionRect();
        }
        // Runs independently of the set's end callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationDone = true;
                if (patternShotView != null) {
                    patternShotView.setIsAnimationEnd(true);
                }
            }
        }, ANIM_DURATION);
    }

    /**
     * Reads the cutout from the root window insets, not from the insets passed in.
     */
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        final DisplayCutout cutout;
        if ((cutout = getRootWindowInsets().getDisplayCutout()) != null) {
            final List<Rect> cutoutRects = cutout.getBoundingRects();
            final int statusBarHeight = FensaBexUtil.getStatusBarHeight(context);
            // In landscape, a single cutout whose top-left corner lies within the status bar
            // height from the origin moves the side layout's start margin.
            if (cutoutRects.size() == 1 && orientation == Configuration.ORIENTATION_LANDSCAPE && cutoutRects.get(0).left < statusBarHeight && cutoutRects.get(0).top < statusBarHeight) {
                RelativeLayout.LayoutParams sideLayoutParams = (RelativeLayout.LayoutParams) sideLayout.getLayoutParams();
                sideLayoutParams.setMarginStart(FensaBexUtil.getDimensionPixelSize2(context, R.dimen.halfTime_padding));
            }
        }
        return super.onApplyWindowInsets(insets);
    }

    /**
     * On tablets, hover targets are added before super. The full-bitmap scale is applied before
     * animateShowIn is posted, so the first frame is already scaled. Registering with EventBus
     * enables taskBarChange, and the close event follows 200 ms later.
     */
    @Override
    protected void onAttachedToWindow() {
        if (FensaBexUtil.isTablet()) {
            setupHoverEffect();
        }
        super.onAttachedToWindow();
        // The scale is applied before the post, so the first drawn frame already matches the
        // animation's start value.
        applyScaleAndPivot();
        post(this::animateShowIn);
        EventBus.getDefault().register(this);
        postDelayed(QuaviToHomeView::postCloseEvent, 200);
    }

    /**
     * Ignored until show-in ends. The presenter handles every click with the current mode; redo
     * and share also announce a hint.
     */
    @Override
    public void onClick(View v) {
        if (!animationDone) {
            return;
        }
        shotController.onClick(v, shotMode);
        final int id = v.getId();
        if (id == R.id.redo_button) {
            v.announceForAccessibility(context.getString(R.string.edit_hint_ios));
        } else if (id == R.id.share_button) {
            v.announceForAccessibility(context.getString(R.string.edit_share_ios));
        }
    }

    /**
     * An orientation change relays out the canvas and tip. On foldables, an aspect-type change
     * also restores the list scroll, switches the divider and hoverLayout height, and resets the
     * bar's start padding. Tablets reset only the bar's padding. Each padding call keeps the
     * current bottom padding, which taskBarChange sets.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newOrientation = newConfig.orientation;
        if (newOrientation != orientation) {
            orientation = newOrientation;
            updateLayoutSize(false);
            layoutTipText();
        }
        // Checked even when the orientation is unchanged, so a fold alone also triggers a
        // relayout.
        if (FensaBexUtil.isFoldable()) {
            final int aspectType =
                    FensaBexUtil.getScreenAspectType(context);
            if (foldState != aspectType) {
                updateLayoutSize(false);
                layoutTipText();
                layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
                foldState = aspectType;
                if (aspectType == 2) {
                    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        hintDivider.setVisibility(View.GONE);
                        rootLayoutParams.height = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.canvas_holder_size);
                    } else {
                        hintDivider.setVisibility(View.VISIBLE);
                        rootLayoutParams.height = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.half_of_128);
                    }
                    final int horizontalStartPadding = context.getResources().getDimensionPixelSize(R.dimen.item_padding_start_14);
                    // Keeps the bottom padding that taskBarChange set.
                    bottomBar.setPadding(horizontalStartPadding, 0, 0, bottomBar.getPaddingBottom());
                } else if (aspectType == 3) {
                    hintDivider.setVisibility(View.VISIBLE);
                    rootLayoutParams.height = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.half_of_128);
                    bottomBar.setPadding(0, 0, 0, bottomBar.getPaddingBottom());
                }
            }
        } else if (FensaBexUtil.isTablet()) {
            final int baseEndPadding = context.getResources().getDimensionPixelSize(R.dimen.padding_9);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                final int portraitStartPadding = context.getResources().getDimensionPixelSize(R.dimen.padding_11);
                bottomBar.setPadding(baseEndPadding, 0, portraitStartPadding, bottomBar.getPaddingBottom());
            } else {
                bottomBar.setPadding(baseEndPadding, 0, baseEndPadding, bottomBar.getPaddingBottom());
            }
        }
    }

    /**
     * onExit runs before observers are removed and before super, whatever state the exit flow is
     * in.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (callback != null) {
            callback.onExit();
        }
        EventBus.getDefault().unregister(this);
        removeObservers();
        super.onDetachedFromWindow();
    }

    /**
     * The selection is drawn before super.onDraw runs.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (isDrawingRect) {
            drawSelection(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * Gives the bottom bar a bottom padding of taskBarHeight while the taskbar shows, and 0
     * otherwise, then refits the canvas with the taskbar flag so offsetY is adjusted.
     */
    @Subscribe
    public void taskBarChange(TaskBarChangeEvent event) {
        LogUtils2.debug(TAG, "taskBarChange");
        final int taskbarHeight =
                FensaBexUtil.isLauncherTaskBarShown(context) ? taskBarHeight : 0;
        bottomBar.setPadding(
                bottomBar.getPaddingStart(),
                bottomBar.getPaddingTop(),
                bottomBar.getPaddingEnd(),
                taskbarHeight
        );
        updateLayoutSize(true);
    }

    /**
     * Animates the selection from startRect to the current selectionRect. The end value is a copy,
     * because selectionRect is overwritten on every frame. Each frame also rebuilds the guide path
     * and redraws.
     */
    public void animateSelectionRect() {
        if (startRect != null) {
            // Under the same phone-like, 270-degree, gestureOn-0 conditions as adjustOffsetX, the
            // start rect itself is shifted right by navBarHeight.
            if (FensaBexUtil.isPhone() || FensaBexUtil.isFlipDevice() ||
                    (FensaBexUtil.isFoldable() && FensaBexUtil.getScreenAspectType(context) == 2)) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && gestureOn == 0) {
                    final int displayRotation = MultiWindowManager.getInstance(context).getDisplay().getRotation();
                    if (displayRotation == Surface.ROTATION_270) {
                        startRect.set(startRect.left + navBarHeight, startRect.top, startRect.right + navBarHeight, startRect.bottom);
                    }
                }
            }
        }
        final PathInterpolator interpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
        // The copy freezes the target; without it, the end value would change as each frame writes
        // into selectionRect.
        rectAnim = ValueAnimator.ofObject(new RectFEvaluator(), startRect, new RectF(selectionRect));
        rectAnim.setInterpolator(interpolator);
        rectAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                RectF value = (RectF) valueAnimator.getAnimatedValue();
                selectionRect.set(value);
                selectionPath.reset();
                selectionPath.set(FensaBexUtil.buildCropGuidePath(selectionRect, borderWidth / 2f, cornerLength, cornerThickness, cornerRadius, cornerInset));
                invalidate();
            }
        });
        rectAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        rectAnim.setDuration(ANIM_DURATION);
        rectAnim.start();
    }

    /**
     * Interpolates each edge linearly and independently. For example, at fraction 0.5, a left edge
     * going from 0 to 100 gives 50. Each call returns a new RectF.
     */
    public static class RectFEvaluator implements TypeEvaluator {

        public RectF interpolate(float fraction, RectF startValue, RectF endValue) {
            RectF result = new RectF();
            result.left = startValue.left + (endValue.left - startValue.left) * fraction;
            result.right = startValue.right + (endValue.right - startValue.right) * fraction;
            result.top = startValue.top + (endValue.top - startValue.top) * fraction;
            result.bottom = startValue.bottom + (endValue.bottom - startValue.bottom) * fraction;
            return result;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (RectF) startValue, (RectF) endValue);
        }
    }
}
