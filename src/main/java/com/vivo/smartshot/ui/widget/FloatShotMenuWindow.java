/*
 * A floating capture menu view that inflates five action buttons and a close control, and sends
 * all six to one shared click listener and one shared touch listener. Its window position is
 * either a saved center read from preferences for the current orientation, rescaled to the current
 * screen and clamped into the shot rect, or a default computed from the screen size. Moves go
 * through the FloatingRecordWindow helper, which also receives the touch stream. Callers must hand
 * in the window layout params and the helper through the two setters; until both are set, moves
 * and orientation handling do nothing.
 */
package com.vivo.smartshot.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.framework.themeicon.ThemeIconManager;
import com.vivo.smartshot.R;
import com.vivo.smartshot.ui.layout.HoverLinearLayout;
import com.vivo.smartshot.utils.FontUtils;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.NightModeManager;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.widget.hover.HoverEffect;

import app.blur.SystemBlurController;
import app.config.DeviceConfig2;
import app.listener.SelectableTouchListener;
import app.listener.ShotMenuListener;
import graphics.insets.EdgeValues;
import prefs.FensaBexPrefs;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.function.Consumer;

import floating.FloatingRecordWindow;

public class FloatShotMenuWindow extends HoverLinearLayout {
    private Context context;
    private ViewGroup container;
    private TextView firstButton;
    private TextView secondButton;
    private TextView thirdButton;
    private TextView fourthButton;
    private TextView fifthButton;
    private AccessibleLinearLayout menuLayout;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private View background;
    /**
     * Container height captured in onAttachedToWindow; 0 means nothing was captured, and
     * getPredefinedHeight then measures the container instead.
     */
    private int predefinedHeight = 0;
    /**
     * Container width captured at attach; 0 makes getPredefinedWidth fall back to the declared
     * layout width.
     */
    private int predefinedWidth = 0;
    private SystemBlurController blurHelper;
    /**
     * Cached after the first successful lookup and reused on later attaches.
     */
    private Method getViewRootImplMethod = null;
    /**
     * Looked up again on every attach, unlike getViewRootImplMethod.
     */
    private Method enableBlurMethod = null;
    private FloatingRecordWindow waterSlideHelper;
    /**
     * Stays -1 unless the device is foldable; onConfigurationChanged compares it with the current
     * aspect type to detect a mode switch.
     */
    private int displayMode = -1;
    /**
     * Rotation seen at the last check; any difference, including a 180 degree turn, triggers
     * repositioning.
     */
    private int lastRotation;
    /**
     * Screen size seen at the last check, used to detect resizes that change neither rotation nor
     * foldable mode.
     */
    private Point lastScreenSize;
    public FloatShotMenuWindow(Context context) {
        super(context);
        this.context = context;
        // Only this constructor records the starting aspect type; the other two leave -1, so on a
        // foldable their first configuration change is compared against -1.
        if (FensaBexUtil.isFoldable()) {
            displayMode = FensaBexUtil.getScreenAspectType(this.context);
        }
        initViews();
    }

    public FloatShotMenuWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public FloatShotMenuWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Centers horizontally and puts the top at 0.5535714 of the free vertical space, or exactly
     * centered on tablets. Example: screen 2400x1080, content 600x200 gives x=(2400-600)/2=900 and
     * y=(1080-200)*0.5535714=487, or 440 on a tablet. Foldables with aspect type 3 use the hover
     * layout instead.
     */
    private  Point getDefaultLandscapeLocation(int contentWidth, int contentHeight) {
        if (FensaBexUtil.isFoldable() && FensaBexUtil.getScreenAspectType(context) == 3) {
            return getHoverLandscapeLocation(contentWidth, contentHeight);
        }
        Point screenSize = FensaBexUtil.getRealScreenSize(context);
        int x = (screenSize.x - contentWidth) / 2;
        int y = (int) ((screenSize.y - contentHeight) * 0.5535714f);
        if (FensaBexUtil.isTablet()) {
            y = (screenSize.y - contentHeight) / 2;
        }
        LogUtils2.debug("FloatShotMenuWindow", "getDefLocLandscape: screen " + screenSize.x + "|" + screenSize.y + " " + x + "," + y);
        return new Point(x, y);
    }

    /**
     * Centers the content both ways. Example: screen 1080x2400, content 600x200 gives x=240,
     * y=1100. Foldables with aspect type 3 use the hover layout instead.
     */
    private Point getDefaultPortraitLocation(int contentWidth, int contentHeight) {
        if (FensaBexUtil.isFoldable() && FensaBexUtil.getScreenAspectType(context) == 3) {
            return getHoverPortraitLocation(contentWidth, contentHeight);
        }
        Point screenSize = FensaBexUtil.getRealScreenSize(context);

        int x = (screenSize.x - contentWidth) / 2;
        int y = (screenSize.y - contentHeight) / 2;
        LogUtils2.debug("FloatShotMenuWindow", "getDefLocPortrait: screen " + screenSize.x + "|" + screenSize.y + " " + x + "," + y);
        return new Point(x, y);
    }
    /**
     * Centers horizontally and puts the top at 254dp, pulled up only when the content would pass
     * the screen bottom; a content taller than the screen gives a negative y.
     */
    private Point getHoverPortraitLocation(int contentWidth, int contentHeight) {
        Point screenSize = FensaBexUtil.getRealScreenSize(context);
        int x = (screenSize.x - contentWidth) / 2;
        int y = FensaBexUtil.dpToPx(context, 254f);
        if (y + contentHeight > screenSize.y) {
            y = screenSize.y - contentHeight;
        }
        return new Point(x, y);
    }

    /**
     * Order matters: windowManager must exist before the rotation is read, and the layout must be
     * inflated before any findViewById and before the background and blur are applied to the
     * container.
     */
    private void initViews() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        lastRotation = windowManager.getDefaultDisplay().getRotation();
        lastScreenSize = FensaBexUtil.getRealScreenSize(context);
        LayoutInflater.from(context).inflate(R.layout.floating_shot_menu_op, this);
        NightModeManager.getInstance().clearViewNightMode(this);
        container = findViewById(R.id.menu_container);
        setContainerMenuBackground(ThemeIconManager.getInstance().getSystemFilletLevel());
        background = findViewById(R.id.menu_container_background);
        firstButton = findViewById(R.id.screen_shot_text);
        secondButton = findViewById(R.id.scroll_shot_text);
        // One listener instance serves all six clickable views.
        ShotMenuListener bottomMenuClickListener = new ShotMenuListener(context);
        firstButton.setOnClickListener(bottomMenuClickListener);
        secondButton.setOnClickListener(bottomMenuClickListener);
        fourthButton = findViewById(R.id.rect_shot_text);
        fourthButton.setOnClickListener(bottomMenuClickListener);
        fifthButton = findViewById(R.id.area_record_text);
        fifthButton.setOnClickListener(bottomMenuClickListener);
        thirdButton = findViewById(R.id.screen_record_text);
        thirdButton.setOnClickListener(bottomMenuClickListener);
        menuLayout = findViewById(R.id.iv_close);
        menuLayout.setOnClickListener(bottomMenuClickListener);
        // Also shared by all six views.
        SelectableTouchListener touchListener = new SelectableTouchListener();
        firstButton.setOnTouchListener(touchListener);
        secondButton.setOnTouchListener(touchListener);
        thirdButton.setOnTouchListener(touchListener);
        fourthButton.setOnTouchListener(touchListener);
        fifthButton.setOnTouchListener(touchListener);
        menuLayout.setOnTouchListener(touchListener);
        // The close control starts selected while the five action buttons keep their default
        // state.
        menuLayout.setSelected(true);
        // Each control is announced as a Button and never as selected, whatever its real selected
        // state.
        setButtonTalkback(firstButton);
        setButtonTalkback(thirdButton);
        setButtonTalkback(secondButton);
        setButtonTalkback(fourthButton);
        setButtonTalkback(fifthButton);
        setButtonTalkback(menuLayout);
        // Blur is only set up with this flag; animateAlpha checks the same flag, so blurHelper is
        // non-null whenever it is used there.
        if (DeviceConfig2.pdBlurSupported) {
            enableBlurEffect(container, context);
        }
        // A non-null pane title makes the container an accessibility pane.
        container.setAccessibilityPaneTitle(" ");
        // Keeps the background view exactly the size of the container; it only writes params when
        // the size actually changes, because setLayoutParams requests another layout and would
        // otherwise run on every pass.
        container.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            private int lastWidth = 0;
            private int lastHeight = 0;
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int height = bottom - top;
                if (width != lastWidth || height != lastHeight) {
                    lastWidth = width;
                    lastHeight = height;
                    // The cast requires the background to sit in a RelativeLayout; any other
                    // parent type throws ClassCastException here.
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) background.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    background.setLayoutParams(layoutParams);
                }
            }
        });
        // At normal font size the first and third buttons get the shorter max width and the other
        // three the longer one, both from dimens.
        if (!FontUtils.isLargeFont(context)) {
            int maxWidth = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.floating_menu_btn_default_max_width);
            int maxWidthLong = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.floating_menu_btn_default_max_width_long);
            firstButton.setMaxWidth(maxWidth);
            thirdButton.setMaxWidth(maxWidth);
            secondButton.setMaxWidth(maxWidthLong);
            fourthButton.setMaxWidth(maxWidthLong);
            fifthButton.setMaxWidth(maxWidthLong);
        } else {
            // At large font the cap is computed once after the first layout: whichever of the
            // first and third buttons is taller is limited to (container width - 2*margin +
            // spacing)/2. Example: width 1000, margin 40, spacing 20 gives (1000-80+20)/2=470. The
            // listener removes itself so later layouts do not repeat this.
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    float layoutWidth = container.getMeasuredWidth();
                    float firstHeight = firstButton.getMeasuredHeight();
                    float thirdHeight = thirdButton.getMeasuredHeight();
                    int margin = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.floating_menu_margin_start);
                    int spacing = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.floating_menu_space_middle);
                    if (firstHeight > thirdHeight) {
                        firstButton.setMaxWidth((int) ((layoutWidth - margin * 2  + spacing) / 2f));
                    } else {
                        thirdButton.setMaxWidth((int) ((layoutWidth - margin * 2  + spacing) / 2f));
                    }
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Thin forwarding helpers used by dispatchTouchEvent; the move and up variants take Object and
     * cast, so passing anything but a FloatingRecordWindow throws ClassCastException.
     */
    private static void dispatchMotionToHelper(MotionEvent event, FloatingRecordWindow helper) {
        helper.handleTouchEvent(event);
    }

    private static void onTouchDownHelper(float x, float y, FloatingRecordWindow helper) {
        helper.onTouchDown(x, y);
    }

    private static void onTouchMoveHelper(Object helper) {
        ((FloatingRecordWindow) helper).onTouchMove();
    }

    private static void onTouchUpHelper(Object helper) {
        ((FloatingRecordWindow) helper).onTouchUp();
    }

    /**
     * A hover-enter accessibility event on the first button lets an accessibility service move its
     * focus there.
     */
    private void requestFirstButtonFocus() {
        firstButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    /**
     * Returns the point unchanged when the menu rectangle fits inside the shot rect; otherwise
     * shifts it by the overshoot on each axis. Left is checked before right and top before bottom,
     * so a menu larger than the shot rect ends up aligned to the left or top edge. Example: shot
     * rect (0,0,1080,2400), menu 600x200 at x=700 has right 1300, shifted by -220 to x=480.
     */
    private Point clampLocationToScreen(int x, int y) {
        Rect shotRect = FensaBexUtil.getShotRect(getContext());
        int width = getPredefinedWidth();
        int height = getPredefinedHeight();
        Rect drawRect = new Rect(x, y, x + width, y + height);

        if (shotRect.contains(drawRect)) {
            return new Point(x, y);
        }
        if (drawRect.left < shotRect.left) {
            drawRect.offset(shotRect.left - drawRect.left, 0);
        } else if (drawRect.right > shotRect.right) {
            drawRect.offset(shotRect.right - drawRect.right, 0);
        }
        if (drawRect.top < shotRect.top) {
            drawRect.offset(0, shotRect.top - drawRect.top);
        } else if (drawRect.bottom > shotRect.bottom) {
            drawRect.offset(0, shotRect.bottom - drawRect.bottom);
        }
        return new Point(drawRect.left, drawRect.top);
    }

    // Saved value format: "centerX/screenWidth/centerY/screenHeight"
    private Point getSavedLocation(String key) {
        // A missing key yields the empty default, and null then makes the callers use the default
        // location.
        String centerCoor = FensaBexPrefs.getString2(context, key, "");
        if (centerCoor.isEmpty()) {
            return null;
        }
        String[] centerSplit = centerCoor.split("/");
        if (centerSplit.length != 4) {
            return null;
        }
        // Each part must be an integer; parseInt throws NumberFormatException otherwise and
        // nothing in this method catches it.
        int left = Integer.parseInt(centerSplit[0]);
        int xScreenWidth = Integer.parseInt(centerSplit[1]);
        int center = Integer.parseInt(centerSplit[2]);
        int yScreenHeight = Integer.parseInt(centerSplit[3]);

        Point screenSize = FensaBexUtil.getRealScreenSize(context);
        // Converts the saved center into a top-left point by keeping its relative position within
        // the free span. Example: center 540 saved on width 1080 with menu width 600 is
        // (540-300)/(1080-600)=0.5 of the span; on a 2400 wide screen that becomes
        // (2400-600)*240/480=900. Multiplying before dividing keeps precision in integer math.
        int drawLeft = (screenSize.x - getPredefinedWidth()) * (left - getPredefinedWidth() / 2) / (xScreenWidth - getPredefinedWidth());
        int drawTop = (screenSize.y - getPredefinedHeight()) * (center - getPredefinedHeight() / 2) / (yScreenHeight - getPredefinedHeight());

        return clampLocationToScreen(drawLeft, drawTop);
    }

    /**
     * The blur controller starts invisible, with radius 0 and both alphas 0; only animateAlpha
     * raises them later.
     */
    private void enableBlurEffect(View view, Context context) {
        blurHelper = new SystemBlurController(view);
        EdgeValues cornerRadii = new EdgeValues(FensaBexUtil.getDimensionPixelSize2(context, R.dimen.floating_menu_corner_br));
        blurHelper.setCornerRadii(cornerRadii);
        blurHelper.setBackgroundColor(context.getColor(R.color.blur_background_color));
        blurHelper.setBlurRadius2(0);
        blurHelper.setBlurAlpha(0.0F);
        blurHelper.setAlpha2(0.0F);
        // On every attach, fetches the view's ViewRootImpl reflectively and calls its
        // enableOptimizedKawaseBlur method; any reflection failure is only logged and the menu
        // still shows.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Enables the hidden Kawase blur on the view root through reflection
                try {
                    Class<?> viewClass = Class.forName("android.view.View");
                    if (getViewRootImplMethod == null) {
                        getViewRootImplMethod = viewClass.getMethod("getViewRootImpl");
                    }
                    if (getViewRootImplMethod != null) {
                        getViewRootImplMethod.setAccessible(true);
                        ViewRootImpl viewRootImpl = (ViewRootImpl) getViewRootImplMethod.invoke(view);
                        if (viewRootImpl != null) {
                            Class<?> viewRootImplClass = Class.forName("android.view.ViewRootImpl");
                            enableBlurMethod = viewRootImplClass.getDeclaredMethod("enableOptimizedKawaseBlur");
                            if (enableBlurMethod != null) {
                                enableBlurMethod.setAccessible(true);
                                enableBlurMethod.invoke(viewRootImpl);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils2.error("onViewAttachedToWindow error：" + e);
                }
            }

            // Nothing is undone on detach.
            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    /**
     * Does nothing unless the view is attached and both the helper and layout params are set;
     * otherwise it writes x/y into the shared params object and lets the helper apply them.
     */
    private void moveWindowTo(Point location) {
        if (!isAttachedToWindow()) {
            return;
        }

        FloatingRecordWindow helper = waterSlideHelper;
        if (helper == null || layoutParams == null) {
            return;
        }

        layoutParams.x = location.x;
        layoutParams.y = location.y;
        helper.updateViewLayout(this, layoutParams);
    }

    /**
     * Stores the menu center, not its top-left, under the key of the current orientation together
     * with the current screen size; both orientations record the same width and height order, and
     * undefined orientations save nothing. Example: x=900 with width 600 and y=440 with height 200
     * stores centers 1200 and 540.
     */
    private void saveCenterLocation(int x, int y) {
        int centerX = x + getWidth() / 2;
        int centerY = y + getHeight() / 2;
        int orientation = context.getResources().getConfiguration().orientation;
        Point screenSize = FensaBexUtil.getRealScreenSize(context);
        int x2;
        int y2;
        String key;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            x2 = screenSize.x;
            y2 = screenSize.y;
            key = "mainview_landscape_center";
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            x2 = screenSize.x;
            y2 = screenSize.y;
            // This key spelling must match the one read in getPortraitLocation, or saved portrait
            // positions are no longer found.
            key = "mainview_portrit_center";
        } else {
            return;
        }
        saveLocation(key, centerX, x2, centerY, y2);
    }

    /**
     * A fixed locale keeps the digit format independent of the device default, so getSavedLocation
     * can split on "/" and parse it back.
     */
    private void saveLocation(String orientationString, int xLftBtm, int screenWidth, int yLftBtm, int screenHeight) {
        String locationStr = String.format(
                Locale.CHINA,
                "%d/%d/%d/%d",
                xLftBtm,
                screenWidth,
                yLftBtm,
                screenHeight
        );
        FensaBexPrefs.putString2(context, orientationString, locationStr);
    }

    /**
     * Registers all six controls with the hover effect in dark mode; it is only called on tablets
     * from onAttachedToWindow.
     */
    private void applyHoverEffects() {
        HoverEffect hoverEffect = getHoverEffect();
        hoverEffect.setUseDarkMode(true);
        FensaBexUtil.addHoverTarget(hoverEffect, menuLayout, 0, 0, 9);
        FensaBexUtil.addHoverTarget(hoverEffect, secondButton, 0, 0, 9);
        FensaBexUtil.addHoverTarget(hoverEffect, fourthButton, 0, 0, 9);
        FensaBexUtil.addHoverTarget(hoverEffect, fifthButton, 0, 0, 9);
        FensaBexUtil.addHoverTarget(hoverEffect, firstButton, 0, 0, 9);
        FensaBexUtil.addHoverTarget(hoverEffect, thirdButton, 0, 0, 9);
    }

    /**
     * Runs the action only when a helper has been set, so touch forwarding is skipped silently
     * before that.
     */
    private void runWithWaterSlideHelper(Consumer<FloatingRecordWindow> action) {
        FloatingRecordWindow helper = waterSlideHelper;
        if (helper != null) {
            action.accept(helper);
        }
    }

    /**
     * The delegate overrides what the node reports, so the selected state set by the setters below
     * is never announced.
     */
    private void setButtonTalkback(View button) {
        button.setAccessibilityDelegate(new View.AccessibilityDelegate(){

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
                info.setSelected(false);
            }
        });
    }

    /**
     * Uses the view's own context here, while applyMenuBackground passes the application context.
     */
    private void setContainerMenuBackground(int radius) {
        FensaBexUtil.setContainerMenuBackground(context, container,R.dimen.floating_menu_corner_br, radius);
    }

    /**
     * Portrait and landscape both reset the helper's safe area before moving to the saved or
     * default spot for that orientation; any other orientation value leaves the window where it
     * is.
     */
    private void changeOrientationSafety(int orientation, FloatingRecordWindow helper) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtils2.debug("FloatShotMenuWindow", "changeOrientationSafety: ORIENTATION_PORTRAIT");
            resetAnimSafeArea(helper);
            restoreLocation(getPortraitLocation());
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtils2.debug("FloatShotMenuWindow", "changeOrientationSafety: ORIENTATION_LANDSCAPE");
            resetAnimSafeArea(helper);
            restoreLocation(getLandscapeLocation());
        }
    }

    /**
     * Same as the portrait hover layout, but with the top at 214dp.
     */
    private Point getHoverLandscapeLocation(int contentWidth, int contentHeight) {
        Point screenSize = FensaBexUtil.getRealScreenSize(context);
        int x = (screenSize.x - contentWidth) / 2;
        int y = FensaBexUtil.dpToPx(context, 214f);

        if (y + contentHeight > screenSize.y) {
            y = screenSize.y - contentHeight;
        }
        return new Point(x, y);
    }

    /**
     * A saved center wins over the computed default.
     */
    public Point getLandscapeLocation() {
        Point savedLocation = getSavedLocation("mainview_landscape_center");
        return savedLocation != null ? savedLocation : getDefaultLandscapeLocation(getPredefinedWidth(), getPredefinedHeight());
    }

    public Point getPortraitLocation() {
        Point savedLocation = getSavedLocation("mainview_portrit_center");
        return savedLocation != null ? savedLocation : getDefaultPortraitLocation(getPredefinedWidth(), getPredefinedHeight());
    }

    /**
     * The hover event is sent one second after the call, and only while a screen reader is on.
     */
    public void requestFocusIfTalkback() {
        if (FensaBexUtil.isTalkBackEnabled(getContext())) {
            postDelayed(() -> {
                requestFirstButtonFocus();
            }, 1000);
        }
    }

    /**
     * Clears the helper's safe area and then sets it to the current shot rect.
     */
    public void resetAnimSafeArea(FloatingRecordWindow helper) {
        Rect safeArea = FensaBexUtil.getShotRect(context);
        LogUtils2.debug("FloatShotMenuWindow", "resetAnimSafeArea: " + safeArea);
        helper.resetSafeArea();
        helper.setSafeArea(safeArea.left, safeArea.top, safeArea.right, safeArea.bottom);
    }

    public void restoreLocation(Point location) {
        LogUtils2.debug("FloatShotMenuWindow", "restoreLoc: " + location);
        moveWindowTo(location);
    }

    public void applyMenuBackground(int radius) {
        FensaBexUtil.setContainerMenuBackground(context.getApplicationContext(), container, R.dimen.floating_menu_corner_br, radius);
    }

    /**
     * Saves the center even when moveWindowTo returned early, because saving does not depend on
     * the window being attached.
     */
    public void moveToAndSave(Point location) {
        moveWindowTo(location);
        saveCenterLocation(location.x, location.y);
    }

    public void moveTo(int x, int y, int radius) {
        moveToAndSave(new Point(x, y));
    }

    /**
     * Drives the blur from `from` to `to`: radius 100*v, blur alpha 0.8*v and overall alpha v.
     * Example: v=0.5 gives radius 50, blur alpha 0.4, alpha 0.5. Without blur support it returns
     * before touching blurHelper, which is null in that case.
     */
    public void animateAlpha(long duration, float from, float to, Interpolator interpolator) {
        if (!DeviceConfig2.pdBlurSupported) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                blurHelper.setBlurRadius2((int) (100 * value));
                blurHelper.setBlurAlpha(0.8f * value);
                blurHelper.setAlpha2(value);
            }
        });
        animator.start();
    }

    /**
     * Children handle the event first; then every event goes to the helper, and down, move and up
     * also get their own callbacks. Cancel and pointer actions reach only the generic forwarding,
     * since getAction is compared unmasked.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean superResult = super.dispatchTouchEvent(ev);
        runWithWaterSlideHelper(helper -> dispatchMotionToHelper(ev, helper));
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN -> {
                // Distance of the finger from the window's top-left in screen pixels. Example: raw
                // x 950 with window x 900 gives dx=50. This needs layoutParams to be set.
                float dx = Math.abs(ev.getRawX() - layoutParams.x);
                float dy = Math.abs(ev.getRawY() - layoutParams.y);
                runWithWaterSlideHelper(helper -> onTouchDownHelper(dx, dy, helper));
            }
            case MotionEvent.ACTION_MOVE -> runWithWaterSlideHelper(helper -> onTouchMoveHelper(helper));
            case MotionEvent.ACTION_UP -> runWithWaterSlideHelper(helper -> onTouchUpHelper(helper));
        }
        return superResult;
    }

    /**
     * Measures the container unconstrained on every call, even when a cached height exists, so the
     * container's measured size is refreshed as a side effect.
     */
    public int getPredefinedHeight() {
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        if (predefinedHeight == 0) {
            return container.getMeasuredHeight();
        }
        return predefinedHeight;
    }

    /**
     * Before a width is captured this returns the declared layout width, which is a pixel count
     * only when the layout gives a fixed size.
     */
    public int getPredefinedWidth() {
        if (predefinedWidth == 0) {
            return container.getLayoutParams().width;
        }
        return predefinedWidth;
    }

    /**
     * If the container has not been measured yet, these read 0 and the getters keep their
     * fallbacks.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        predefinedHeight = container.getMeasuredHeight();
        predefinedWidth = container.getMeasuredWidth();
        // Places the window for the current orientation as soon as it is attached.
        changeOrientation(context.getResources().getConfiguration().orientation);
        if (FensaBexUtil.isTablet()) {
            applyHoverEffects();
        }
    }

    /**
     * Repositions when the rotation changes, the foldable aspect type changes or the screen size
     * changes, calling changeOrientation at most once per change. Stored values are updated before
     * the checks so the next call compares against the current state.
     */
    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        boolean needLayout = false;
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int orientation = config.orientation;
        if (FensaBexUtil.isFoldable()) {
            int currentMode = FensaBexUtil.getScreenAspectType(context);
            if (displayMode != currentMode) {
                needLayout = true;
            }
            displayMode = currentMode;
        }
        Point crtScreenSize = FensaBexUtil.getRealScreenSize(context);
        boolean changedSreen = !crtScreenSize.equals(lastScreenSize);
        lastScreenSize = crtScreenSize;
        // logic for rotation
        if (rotation != lastRotation) {
            lastRotation = rotation;
            LogUtils2.debug("FloatShotMenuWindow", "onRotationChanged rotation=" + rotation + " orientation=" + orientation);
            changeOrientation(orientation);
        } else if (needLayout) {
            changeOrientation(orientation);
        } else if (changedSreen) {
            changeOrientation(orientation);
        }
    }

    /**
     * Adds nothing to the base behavior.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Without a helper nothing happens, including no safe area reset.
     */
    public void changeOrientation(int orientation) {
        FloatingRecordWindow helper = waterSlideHelper;
        if (helper != null) {
            changeOrientationSafety(orientation, helper);
        }
    }

    /**
     * An overload rather than an override of View.setLayoutParams: it only stores the window
     * params for later moves and does not apply them to the view.
     */
    public void setLayoutParams(WindowManager.LayoutParams params) {
        this.layoutParams = params;
    }

    /**
     * Setting the helper enables moves, touch forwarding and orientation handling.
     */
    public void setWaterSlideAnimCallbackHelper(FloatingRecordWindow helper) {
        this.waterSlideHelper = helper;
    }

    /**
     * The null checks cover calls made before the buttons are found.
     */
    public void setFifthButtonSelected(boolean selected) {
        if (fifthButton != null) {
            fifthButton.setSelected(selected);
        }
    }

    public void setFourthButtonSelected(boolean selected) {
        if (fourthButton != null) {
            fourthButton.setSelected(selected);
        }
    }

    public void setThirdButtonSelected(boolean selected) {
        if (thirdButton != null) {
            thirdButton.setSelected(selected);
        }
    }

    public void setFirstButtonSelected(boolean selected) {
        if (firstButton != null) {
            firstButton.setSelected(selected);
        }
    }

    public void setSecondButtonSelected(boolean selected) {
        if (secondButton != null) {
            secondButton.setSelected(selected);
        }
    }
}
