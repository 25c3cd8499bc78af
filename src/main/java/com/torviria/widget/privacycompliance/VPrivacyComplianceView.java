/*
 * Builds a full-window privacy consent screen from one inflated layout: an app header inside a
 * scroll view, a second centred copy of that header, a privacy statement, optional checkboxes and
 * a negative/positive button pair. Most setters write to both header copies. The view owns a
 * BaseStateManager, registers with it in the constructor, and both ResponsiveView callbacks run
 * applyResponsiveState. That method picks margins from windowStatus, deviceType and an
 * embedded-split check, then always ends with updateButtonMargins and updateContentLayout, whose
 * values overwrite earlier ones on the same views. Failed reflection and settings lookups are
 * logged and fall back to defaults.
 */
package com.torviria.widget.privacycompliance;

import responsive.BaseStateManager;
import responsive.ResponsiveView;
import responsive.ResponsiveState;
import checkbox.CheckBoxBuilder;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VDisplayUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VNavigationBarUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.scrollbar.VFastScrollView;
import com.vivo.privacycompliance.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 同意隐私政策的view，位于窗口中间位置
 *
 */
public class VPrivacyComplianceView extends FrameLayout implements ResponsiveView {

    private static final String TAG = "vprivacycompliance_4.1.0.4";
    private Context context;

    /**
     * Bottom padding, in pixels, of the centred header copy in the start state. The constructor
     * reads it from the start_anim_bottom attribute (40dp when absent) before initView applies it;
     * setStartAnimBottom can change it later.
     */
    private int startAnimBottom = 0; //启动时间隐私窗下弹的位移距离
    /**
     * Shared by every instance and read only in initView, so changing it affects views constructed
     * afterwards, not ones already built.
     */
    public static boolean startAnimEnabled = true;
    private LinearLayout appContent,appCustomContentArea
            ,appCustomContentCenter,privacyStateContainer;

    private TextView appName;
    private ImageView appIcon;
    private ImageView appImage;
    private TextView appSlogan;
    private LinearLayout operationArea;
    private LinearLayout privacyContent;
    private TextView privacyStateView;
    private LinearLayout checkboxArea;
    private LinearLayout buttonArea;
    private VButton negativeButton;
    private VButton positiveButton;
    private LinearLayout appCenter;
    private ImageView appIconCenter;
    private ImageView appImageCenter;
    private TextView appNameCenter;
    private TextView appSloganCenter;
    private ScrollView scrollView;
    private AnimatorSet animator;
    private View navigationBarSpace;
    private LinearLayout accessibilityAppContent;
    private TextView emptyBarrier;
    /**
     * Holds responsive state for this view: the constructor registers the view with it, and
     * onConfigurationChanged forwards each new configuration to it.
     */
    private BaseStateManager baseStateManager = new BaseStateManager();
    /**
     * Font scale set aside while updateLayoutForState reads the app name and slogan sizes at scale
     * 1, and put back right after those reads.
     */
    private float savedFontScale = 1.0f;
    /**
     * When false (is_adapter_text_size attribute), the app name and slogan sizes are read with
     * font scale forced to 1, so they do not grow with the user's font setting. The privacy
     * statement size is read normally either way.
     */
    private boolean adapterTextSize;
    /**
     * Resources used for the unscaled reads. Reassigned from getResources() on each
     * updateLayoutForState pass where adapterTextSize is false, and only read in that case.
     */
    private Resources cachedResources;

    private RelativeLayout rootLayout;
    /**
     * Set by setAutoNightMode or setNightMode when the argument is positive.
     * onConfigurationChanged reapplies the background, text and stroke colours only while this is
     * true.
     */
    private boolean isNightMode = false;
    /**
     * initView applies it to button colour and corner following. setFollowSystemColor can change
     * it later, and then re-applies only the colour part to both buttons.
     */
    private boolean followSystemColor = true;
    /**
     * Result of isSplitScreenLayout, refreshed at the start of each applyResponsiveState. Every
     * layout helper called afterwards reads it, so they must run after that refresh.
     */
    private boolean isPadSplit;
    /**
     * Initial display density in dpi divided by 160, or 3.0 when that lookup fails. The ratio
     * defaultDensity / density rescales several top margins.
     */
    private float defaultDensity = 3.0f;
    private RelativeLayout contentLayout;
    /**
     * 是否监听导航栏触发高度变化，默认监听
     */
    private boolean observerNavigationBar;
    /**
     * Real screen height in pixels, used for the 80% check in refreshNavigationBarMargin. Stays 0
     * if the constructor's metrics lookup fails.
     */
    private int screenHeight;
    /**
     * Smaller real screen side in dp. Example: 1080 px by 2400 px at density 3.0 gives 1080 / 3.0
     * = 360.
     */
    private int screenWidthDp;
    /**
     * Current density of this view's resources; it is the divisor in the defaultDensity / density
     * margin ratio.
     */
    private float density;

    /**
     * Inflation constructor; delegates with defStyleAttr 0.
     */
    public VPrivacyComplianceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Steps run in a fixed order. The initial density and the three attributes are read first,
     * because initView uses startAnimBottom. Screen metrics are read next. The view registers with
     * the state manager last, so any responsive pass already finds views and fields in place.
     */
    public VPrivacyComplianceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.context = context;
        // Runs while defaultDensity still holds its 3.0 field default, which
        // getDefaultDisplayDensity then uses as its fallback.
        defaultDensity = getDefaultDisplayDensity();
        //加载自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.privacy_compliance_view);

        // The dimension attribute is converted to whole pixels using the current display metrics;
        // the default is 40dp run through dp2Px.
        startAnimBottom = typedArray.getDimensionPixelSize(R.styleable.privacy_compliance_view_start_anim_bottom, VPixelUtils.dp2Px(40));
        observerNavigationBar = typedArray.getBoolean(R.styleable.privacy_compliance_view_is_observer_navigationBar, true);
        adapterTextSize = typedArray.getBoolean(R.styleable.privacy_compliance_view_is_adapter_text_size, true);
        //释放资源
        typedArray.recycle();
        //初始化视图
        initView();

        // Read after initView and before any responsive pass divides margins by it.
        density = getResources().getDisplayMetrics().density;
        // getRealMetrics reports the full display area, including system bar regions. Any failure
        // here is only logged, leaving screenHeight and screenWidthDp at 0.
        try {
            Display per = getResponsiveSubject().getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            per.getRealMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;
            screenWidthDp = (int) (Math.min(screenHeight, displayMetrics.widthPixels) / density);
        } catch (Exception e) {
            VLogUtils.e(TAG, "get DisplayMetrics error:", e);
        }


        // Registration comes last, so every view and field above exists before
        // applyResponsiveState can run.
        baseStateManager.register(this);

        // Called with 0 for both header icon copies; setAutoNightMode passes the caller's value
        // for the whole view instead.
        VReflectionUtils.setNightMode(appIcon, 0);
        VReflectionUtils.setNightMode(appIconCenter, 0);
    }

    /**
     * Callers of getRootView on this view get the inflated root layout, not the top of the window
     * hierarchy.
     */
    @Override
    public RelativeLayout getRootView() {
        return rootLayout;
    }

    /**
     * Each icon setter writes the same image to the scrolling header and to the centred copy, so
     * both stay in step whichever one is visible.
     */
    public void setAppIcon(Bitmap drawable) {
        appIcon.setImageBitmap(drawable);
        appIconCenter.setImageBitmap(drawable);
    }

    public void setAppIcon(Drawable drawable) {
        appIcon.setImageDrawable(drawable);
        appIconCenter.setImageDrawable(drawable);
    }
    public void setAppIcon(int drawable) {
        appIcon.setImageResource(drawable);
        appIconCenter.setImageResource(drawable);
    }
    /**
     * Inflates the layout twice because a View can have only one parent, so each area gets its own
     * instance. setAppCustomContentVisibility(true) first hides the icon, name and slogan.
     */
    public void setAppCustomContentView(int layoutId) {
        setAppCustomContentVisibility(true);
        appCustomContentArea.addView(LayoutInflater.from(context).inflate(layoutId, null));
        appCustomContentCenter.addView(LayoutInflater.from(context).inflate(layoutId, null));
    }
    /**
     * Adds the given view only to the scrolling custom area. The centred area is filled through
     * setAppCustomContentCenterView, since one View instance cannot sit in both.
     */
    public void setAppCustomContentView(View view) {
        setAppCustomContentVisibility(true);
        appCustomContentArea.addView(view);
    }

    /**
     * Loads the class by name and calls a static, possibly non-public, method on it. Any failure,
     * including the class being absent at runtime, is only logged, so callers get neither a result
     * nor an exception.
     */
    public static void invokeStaticMethod(String className, String methodName,
                                          Class[] paramClassTypes, Object... params) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod(methodName, paramClassTypes);
            method.setAccessible(true);
            method.invoke(null, params);
        } catch (Exception e) {
            VLogUtils.e("callSpringEffect error:" + e);
        }
    }

    /**
     * Reaches the window manager service through reflection and asks for the initial density of
     * the default display, in dpi.
     */
    private float getDefaultDisplayDensity() {
        float density = defaultDensity;
        try {
            Class<?> clazzw = Class.forName("android.view.WindowManagerGlobal");
            Method method2 = clazzw.getMethod("getWindowManagerService");
            method2.setAccessible(true);
            Object iWindowManager = method2.invoke(clazzw);
            Method method = iWindowManager.getClass().getMethod("getInitialDisplayDensity", int.class);
            method.setAccessible(true);
            int initialDensity = (int)method.invoke(iWindowManager, Display.DEFAULT_DISPLAY);
            // Dividing by 160 turns dpi into a density factor. Example: 480 dpi gives 480 / 160 =
            // 3.0; a reported 0 keeps the fallback.
            density = (initialDensity == 0 ? defaultDensity : (initialDensity / 160f));
        } catch (Exception e) {
            VLogUtils.e(TAG, "getDefaultDisplayDensity," + e);
        }
        return density;
    }

    /**
     * Looks up a framework dimension by name in the android package. getIdentifier returns 0 for
     * an unknown name, so a missing dimension or a null context yields 0 pixels.
     */
    private int getSystemDimenPixelSize(String key) {
        int dimenId = 0;
        Context c = context;
        if (c != null) {
            Resources resources = c.getResources();
            int resourceId = resources.getIdentifier(key, "dimen", "android");
            if (resourceId > 0) {
                dimenId = resources.getDimensionPixelSize(resourceId);
            }
        }
        return dimenId;
    }

    /**
     * Called once from the constructor. Inflates the layout, caches every child view, sets the
     * start state, styles both buttons and turns on the optional scroll effects.
     */
    private void initView() {
        VLogUtils.d(TAG, "init");
        // Inflated without a parent and then added, so the layout's root becomes this
        // FrameLayout's only child.
        View rootView = LayoutInflater.from(context).inflate(R.layout.torviria_layout_privacycompliance_rom14, null);
        addView(rootView);
        rootLayout = rootView.findViewById(R.id.privacy_compliance_root);
        contentLayout=rootView.findViewById(R.id.privacy_compliance_content);
        scrollView = rootView.findViewById(R.id.scrollerContent);
        appContent = rootView.findViewById(R.id.appContent);

        appIcon = rootView.findViewById(R.id.appIcon);
        appName = rootView.findViewById(R.id.appName);
        appSlogan = rootView.findViewById(R.id.appSlogan);

        operationArea = rootView.findViewById(R.id.operationArea);
        privacyContent = rootView.findViewById(R.id.privacyContent);
        privacyStateView = (TextView) rootView.findViewById(R.id.privacyState);
        checkboxArea = rootView.findViewById(R.id.checkboxArea);
        buttonArea = rootView.findViewById(R.id.buttonArea);
        negativeButton = rootView.findViewById(R.id.negativeButton);
        positiveButton = rootView.findViewById(R.id.positiveButton);

        accessibilityAppContent = rootView.findViewById(R.id.accessibility_app_content);
        emptyBarrier = rootView.findViewById(R.id.empty_barrier);

        appCenter = rootView.findViewById(R.id.appCenter);
        appIconCenter = rootView.findViewById(R.id.appIconCenter);
        appNameCenter = rootView.findViewById(R.id.appNameCenter);
        appSloganCenter = rootView.findViewById(R.id.appSloganCenter);
        privacyStateContainer = rootView.findViewById(R.id.privacyStateContent);

        appImage = rootView.findViewById(R.id.appImag);
        appImageCenter = rootView.findViewById(R.id.appImagCenter);
        appCustomContentArea = rootView.findViewById(R.id.appCustomContent);
        appCustomContentCenter = rootView.findViewById(R.id.appCustomContentCenter);
        navigationBarSpace = rootView.findViewById(R.id.bottom_space_navigationbar);
        // Start state: the privacy text, buttons and operation area are fully transparent. The
        // scrolling header is invisible but still takes up space, while the centred header shows
        // with startAnimBottom below it.
        if (startAnimEnabled) {
            //隐藏所有内容，显示中间内容
            privacyContent.setAlpha(0);
            buttonArea.setAlpha(0);
            operationArea.setAlpha(0);
            appContent.setVisibility(View.INVISIBLE);
            appCenter.setVisibility(View.VISIBLE);
            appCenter.setPadding(0, 0, 0, startAnimBottom);
        }
        // The positive button follows both system colour and corners according to the flag. The
        // negative button follows corners only; its colour following is turned off and it gets a
        // fixed stroke colour below.
        positiveButton.setFollowColor(followSystemColor);
        positiveButton.setFollowFillet(followSystemColor);
        negativeButton.setFollowFillet(followSystemColor);
        negativeButton.setFollowColor(false);
        VTextWeightUtils.setTextWeightCustom(appName, 70);
        VTextWeightUtils.setTextWeightCustom(appSlogan, 60);
        VTextWeightUtils.setTextWeightCustom(privacyStateView, 60);

        VTextWeightUtils.setTextWeightCustom(appNameCenter, 70);
        VTextWeightUtils.setTextWeightCustom(appSloganCenter, 60);

        negativeButton.setStrokeColor(getResources().getColor( R.color.origin_privacy_view_negative_button_color_rom13_5));

        // Both click listeners here have empty bodies. Callers get the buttons through
        // getNegativeButton and getPositiveButton to attach their own handlers.
        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // For merged version values below 13, both buttons get one shared fixed stroke colour, a
        // 1dp stroke, 15dp text and a different text weight. The button area also gets a 40dp
        // minimum width.
        if (VRomVersionUtils.getMergedRomVersion(context) < 13) {
            buttonArea.setMinimumWidth(VPixelUtils.dp2Px(40));
            int positiveStrokeColor = Color.parseColor("#456FFF");
            positiveButton.setStrokeColor(positiveStrokeColor);
            int positiveStrokeWidth = VPixelUtils.dp2Px(1);
            positiveButton.setStrokeWidth(positiveStrokeWidth);
            positiveButton.getButtonTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            VTextWeightUtils.setTextWeightCustom(positiveButton.getButtonTextView(), 40);

            negativeButton.setStrokeColor(positiveStrokeColor);
            negativeButton.setStrokeWidth(positiveStrokeWidth);
            negativeButton.getButtonTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            VTextWeightUtils.setTextWeightCustom(negativeButton.getButtonTextView(), 40);
        }

        // The spring and fling helpers are optional runtime classes. If either is absent,
        // invokeStaticMethod only logs, and the scroll view keeps its default behaviour.
        invokeStaticMethod("com.vivo.springkit.nestedScroll.SpringEffectHelper",
                "setSpringEffect", new Class[]{Context.class, View.class, boolean.class}, context, scrollView, true);

        invokeStaticMethod("com.vivo.springkit.nestedScroll.FlingEffectHelper",
                "setFlingEffect", new Class[]{Context.class, View.class, boolean.class}, context, scrollView, true);

        // Overscroll effects appear only when the content is taller than the scroll view.
        scrollView.setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
        // The scroll bar is enabled now but shown from a posted runnable, which runs on a later
        // message-loop pass instead of during inflation.
        if (scrollView instanceof VFastScrollView){
            ((VFastScrollView) scrollView).setScrollBarEnabled(true);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    ((VFastScrollView) scrollView).setScrollBarShow(true);
                }
            });
        }
    }

    /**
     * Sets the navigation bar spacer first, then the button area's bottom margin, replacing
     * whatever applyResponsiveState set. The margin is a dimension minus the navigation bar
     * height, clamped at 0.
     */
    private void updateButtonMargins(ResponsiveState state) {
        refreshNavigationBarMargin(state.windowStatus);
        boolean bottomMargin = false;
        // The plain bottom margin applies only when gesture navigation is off and windowStatus is
        // none of 256, 240, 128, 64, 32 or 16. Example: windowStatus 1 qualifies, 64 does not.
        if (!isNavigationGestureEnabled() &&
                state.windowStatus != 256 &&
                state.windowStatus != 240 &&
                state.windowStatus != 128 &&
                state.windowStatus != 64 &&
                state.windowStatus != 32 &&
                state.windowStatus != 16){
            bottomMargin = true;
        }
        // A second route for deviceType 2: any windowStatus except 256, again only when gesture
        // navigation is off.
        boolean bottomMarginPad = !isNavigationGestureEnabled()  &&
                state.deviceType == 2 &&
                state.windowStatus != 256;
        //平板分屏
        if (isPadSplit) {
            // In an embedded split, the orientation-specific dimension is used regardless of both
            // flags, even with gestures on.
            Resources res = getResources();
            int k = state.orientation == Configuration.ORIENTATION_PORTRAIT ? R.dimen.origin_privacy_view_button_bottomMargin_pad_split_portrait_rom13_5
                    : R.dimen.origin_privacy_view_button_bottomMargin_pad_split_landscape_rom13_5;
            int bottom = res.getDimensionPixelOffset(k);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonArea.getLayoutParams();
            // Example: a 150 px dimension and a 126 px navigation bar give 24 px; a 60 px
            // dimension gives max(-66, 0) = 0.
            layoutParams.bottomMargin = Math.max(bottom - getSystemDimenPixelSize("navigation_bar_height"), 0);
            buttonArea.setLayoutParams(layoutParams);
        } else if (bottomMargin || bottomMarginPad) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonArea.getLayoutParams();
            // Same subtraction as the split case, using a single dimension. When neither flag
            // holds, the margin stays as earlier code set it.
            int cac = getResources().getDimensionPixelOffset(R.dimen.origin_privacy_view_button_bottomMargin_rom13_5) - getSystemDimenPixelSize("navigation_bar_height");
            layoutParams.bottomMargin = Math.max(cac, 0);
            buttonArea.setLayoutParams(layoutParams);
        }
    }

    /**
     * Changes only deviceType 2. It gets a fixed, centred content width in most states, or full
     * width with side padding otherwise; any other deviceType keeps what earlier steps set.
     */
    private void updateContentLayout(ResponsiveState responsiveState) {
        // The fixed width is used unless windowStatus is 128 or 256, or the activity is in an
        // embedded split held in portrait. Example: windowStatus 1 without a split takes it.
        if (responsiveState.deviceType == 2
                && responsiveState.windowStatus != 128
                && responsiveState.windowStatus != 256
                && (!isPadSplit || responsiveState.orientation != Configuration.ORIENTATION_PORTRAIT)) {
            int width = context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_width_pad_rom13_5);
            FrameLayout.LayoutParams layoutParams = (LayoutParams) contentLayout.getLayoutParams();
            layoutParams.width = width;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            contentLayout.setLayoutParams(layoutParams);
            contentLayout.setPadding(0, 0, 0, 0);

            // The negative button's end margin is the gap between the two buttons.
            LinearLayout.LayoutParams buttonAreaLayoutParams = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
            buttonAreaLayoutParams.setMarginEnd(VResUtils.getDimensionPixelSize(context, R.dimen.origin_privacy_view_button_space_pad_rom13_5));
            negativeButton.setLayoutParams(buttonAreaLayoutParams);
            // In a landscape embedded split, the button area's side margins are cleared.
            if(isPadSplit && responsiveState.orientation == Configuration.ORIENTATION_LANDSCAPE){
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) buttonArea.getLayoutParams();
                layoutParams2.leftMargin = 0;
                layoutParams2.rightMargin = 0;
                buttonArea.setLayoutParams(layoutParams2);
            }
            // The barrier gets the same fixed width as the content, with no side margins. The null
            // check covers layouts that lack it.
            if (emptyBarrier != null) {
                RelativeLayout.LayoutParams r = (RelativeLayout.LayoutParams) emptyBarrier.getLayoutParams();
                r.leftMargin = 0;
                r.rightMargin = 0;
                r.width = width;
                emptyBarrier.setLayoutParams(r);
            }
        } else if (responsiveState.deviceType == 2) {
            ((FrameLayout.LayoutParams) contentLayout.getLayoutParams()).width = -1;
            // The -1 width above is MATCH_PARENT. This padding insets the content on both sides,
            // and the barrier uses the same value as its margins.
            int contentSpace = context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_start_end_pad_landscape_one_third_rom13_5);
            contentLayout.setPadding(contentSpace, 0, contentSpace, 0);

            LinearLayout.LayoutParams buttonAreaLayoutParams = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
            buttonAreaLayoutParams.setMarginEnd(VResUtils.getDimensionPixelSize(context, R.dimen.origin_privacy_view_button_space_pad_landscape_one_third_rom13_5));
            negativeButton.setLayoutParams(buttonAreaLayoutParams);
            if (emptyBarrier != null) {
                RelativeLayout.LayoutParams r = (RelativeLayout.LayoutParams) emptyBarrier.getLayoutParams();
                r.width = -1;
                r.leftMargin=contentSpace;
                r.rightMargin=contentSpace;
                emptyBarrier.setLayoutParams(r);
            }
        }
    }

    /**
     * Applies the standard margins (vertical gaps multiplied by scale), button minimum heights and
     * header text sizes. applyResponsiveState calls it for embedded splits and for windowStatus 1,
     * 16 and 256; only 256 passes a scale other than 1.
     */
    private void updateLayoutForState(ResponsiveState state, float scale) {
        // For any deviceType other than 2, the content and barrier get equal side insets from one
        // dimension. deviceType 2 widths are set later by updateContentLayout.
        if(state.deviceType != 2){
            contentLayout.setPadding(context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_rom13_5),0,
                    context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_rom13_5),0);
            RelativeLayout.LayoutParams r = (RelativeLayout.LayoutParams) emptyBarrier.getLayoutParams();
            r.leftMargin=context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_rom13_5);
            r.rightMargin=context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_rom13_5);
            r.width=-1;
            emptyBarrier.setLayoutParams(r);
        }
        // The scroll view starts below the status bar plus a scaled gap.
        int statusBarHeight = getSystemDimenPixelSize("status_bar_height");
        RelativeLayout.LayoutParams scrollViewLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        int scrollContentTopMargin = statusBarHeight + (int) (context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_scroll_content_topMargin_rom13_5) * scale);
        // Example: a 100 px status bar plus a 40 px gap gives 140. With defaultDensity 3.0 and
        // density 2.625, the margin is 140 × 3.0 / 2.625 = 160 px, so it grows whenever current
        // density is below the initial one.
        scrollViewLayoutParams.topMargin = (int) (scrollContentTopMargin * defaultDensity / density);
        scrollView.setLayoutParams(scrollViewLayoutParams);
        // scrollContentTopMargin is the scroll view's own offset. It is 0 only when both the
        // status bar lookup and the scaled gap give 0, and then the header's top margin is left
        // unchanged.
        if (scrollContentTopMargin != 0) {
            RelativeLayout.LayoutParams appContentParams = (RelativeLayout.LayoutParams) appContent.getLayoutParams();
            int topMarginKey = isPadSplit ? (state.orientation == Configuration.ORIENTATION_PORTRAIT ? R.dimen.origin_privacy_view_content_topMargin_pad_split_portrait_rom13_5 : R.dimen.origin_privacy_view_content_topMargin_pad_split_landscape_rom13_5) : R.dimen.origin_privacy_view_content_topMargin_rom13_5;
            // Subtracting the scroll offset keeps the header's total distance from the top at the
            // target dimension before rescaling. Example: 300 px minus 140 px leaves 160 px; a
            // target smaller than the offset gives a negative margin.
            int topMargin = context.getResources().getDimensionPixelSize(topMarginKey) - scrollContentTopMargin;
            appContentParams.topMargin = (int) (topMargin * defaultDensity / density);
            appContent.setLayoutParams(appContentParams);
        }

        RelativeLayout.LayoutParams operationAreaLayoutParams = (RelativeLayout.LayoutParams) operationArea.getLayoutParams();
        // Vertical gaps are multiplied by scale. Example: a 40 px dimension gives 40 × 0.625 = 25
        // px at windowStatus 256.
        int operationContentTopMargin = (int) (context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_operation_topMargin_rom13_5) * scale);
        operationAreaLayoutParams.topMargin = operationContentTopMargin;
        operationArea.setLayoutParams(operationAreaLayoutParams);

        LinearLayout.LayoutParams appNameParams = (LinearLayout.LayoutParams) appName.getLayoutParams();
        int appNameTopMargin = (int) (context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_appName_topMargin_rom13_5) * scale);
        appNameParams.topMargin = appNameTopMargin;
        appName.setLayoutParams(appNameParams);

        // getLayoutParams returns the same object as scrollViewLayoutParams above; its bottom
        // margin is the gap above the button area.
        RelativeLayout.LayoutParams privacyLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        int buttonAreaTopMargin = (int) (context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_topMargin_rom13_5) * scale);
        privacyLayoutParams.bottomMargin = buttonAreaTopMargin;
        scrollView.setLayoutParams(privacyLayoutParams);

        RelativeLayout.LayoutParams buttonAreaParams = (RelativeLayout.LayoutParams) buttonArea.getLayoutParams();
        int buttonAreaMarginBottom = (int) (context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_bottomMargin_rom13_5) * scale);
        buttonAreaParams.bottomMargin = buttonAreaMarginBottom;
        // Side margins are not scaled.
        int start_end_margin = context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_start_end_margin_rom13_5);
        buttonAreaParams.leftMargin = start_end_margin;
        buttonAreaParams.rightMargin = start_end_margin;
        buttonArea.setLayoutParams(buttonAreaParams);

        // Only deviceType 2 raises the whole button area's minimum height. Each button gets the
        // pad or standard minimum by the same test.
        if(state.deviceType == 2){
            buttonArea.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_minHeight_pad_rom13_5));
        }
        positiveButton.setMinHeight(context.getResources().getDimensionPixelSize(state.deviceType == 2 ?
                R.dimen.origin_privacy_view_button_minHeight_pad_rom13_5 : R.dimen.origin_privacy_view_button_minHeight_rom13_5));
        negativeButton.setMinHeight(context.getResources().getDimensionPixelSize(state.deviceType == 2 ?
                R.dimen.origin_privacy_view_button_minHeight_pad_rom13_5 : R.dimen.origin_privacy_view_button_minHeight_rom13_5));

        LinearLayout.LayoutParams buttonAreaLayoutParams = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
        int negativeRightMargin = context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_space_rom13_5);
        buttonAreaLayoutParams.rightMargin = negativeRightMargin;
        negativeButton.setLayoutParams(buttonAreaLayoutParams);

        // Sets font scale to 1 on the resources' configuration and pushes it with
        // updateConfiguration, so the header size reads below resolve unscaled. Example: 1.3 is
        // saved, the reads happen at 1.0, and the block after them puts 1.3 back.
        if (!adapterTextSize) {
            Configuration configuration = context.getResources().getConfiguration();
            cachedResources = getResources();
            if (configuration.fontScale != 1.0f) {
                savedFontScale = configuration.fontScale;
                configuration.fontScale = 1.0f;
                cachedResources.updateConfiguration(configuration, cachedResources.getDisplayMetrics());
            }
        }
        // Each ternary reads from the current resources or from cachedResources. Both come from
        // getResources(), so the only difference is which font scale is in effect when the read
        // happens.
        appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapterTextSize ? getResources().getDimension(R.dimen.origin_privacy_view_appName_text_size_rom13_5) : cachedResources.getDimension(R.dimen.origin_privacy_view_appName_text_size_rom13_5));
        appNameCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapterTextSize ? getResources().getDimension(R.dimen.origin_privacy_view_appName_text_size_rom13_5) : cachedResources.getDimension(R.dimen.origin_privacy_view_appName_text_size_rom13_5));

        appSlogan.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapterTextSize ? getResources().getDimension(R.dimen.origin_privacy_view_appSlogan_text_size_rom13_5) : cachedResources.getDimension(R.dimen.origin_privacy_view_appSlogan_text_size_rom13_5));
        appSloganCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapterTextSize ? getResources().getDimension(R.dimen.origin_privacy_view_appSlogan_text_size_rom13_5) : cachedResources.getDimension(R.dimen.origin_privacy_view_appSlogan_text_size_rom13_5));

        // Restores the saved scale only if the configuration still reads 1. The privacy statement
        // size is read after this, so it always follows the user's font scale.
        if (!adapterTextSize) {
            Configuration configuration = context.getResources().getConfiguration();
            cachedResources = getResources();
            if (configuration.fontScale == 1f) {
                configuration.fontScale = savedFontScale;
                cachedResources.updateConfiguration(configuration, cachedResources.getDisplayMetrics());
            }
        }
        privacyStateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.origin_privacy_view_private_state_text_size_rom13_5));
    }

    private void applyResponsiveState(ResponsiveState responsiveState) {
        isPadSplit = isSplitScreenLayout(responsiveState);
        float currentScale = 1.0f;
        Configuration configuration;
        // windowStatus 256 shrinks the scaled gaps to 0.625 and skips the orientation update
        // below.
        if(responsiveState.windowStatus == 256){
            currentScale = 0.625f;
        }else{
            configuration = context.getResources().getConfiguration();
            if (isPadSplit ){
                // For an embedded split, orientation comes from the configuration's string form:
                // text containing ROTATION_90 or ROTATION_270 means landscape, anything else
                // portrait.
                if (getResources().getConfiguration().toString().contains("ROTATION_90")
                        || getResources().getConfiguration().toString().contains("ROTATION_270")){
                    responsiveState.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
                } else{
                    responsiveState.setOrientation(Configuration.ORIENTATION_PORTRAIT);
                }
            }
            // Written into the resources' configuration and pushed with updateConfiguration, so
            // orientation-qualified dimensions read afterwards match the responsive state's
            // orientation.
            configuration.orientation = responsiveState.orientation;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "responsiveState.mWindowStatus=" + responsiveState.windowStatus + " config:" + context.getResources().getConfiguration()+" mIsPadSplit:"+isPadSplit);
        }
        int margin = context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_rom13_5);
        // Without an embedded split, statuses 8, 4 and 2 take the final branch, 128, 64 and 32 the
        // middle one, and all others the first. An embedded split always takes the first.
        boolean isVerticalSplit = responsiveState.windowStatus == 8
                || responsiveState.windowStatus == 4
                || responsiveState.windowStatus == 2;
        boolean isHorizontalSplit = responsiveState.windowStatus == 128
                || responsiveState.windowStatus == 64
                || responsiveState.windowStatus == 32;
        //非平板分屏，竖分屏
        if (isPadSplit || !isVerticalSplit) {
            if (isPadSplit || !isHorizontalSplit) {
                // Only windowStatus 1, 16 and 256, or any embedded split, get the full layout. Any
                // other status reaching this point, such as 240, changes nothing before the final
                // helpers.
                if (isPadSplit || responsiveState.windowStatus == 1
                        || responsiveState.windowStatus == 16
                        || responsiveState.windowStatus == 256) {
                    updateLayoutForState(responsiveState,currentScale);
                }
            } else {
                // Horizontal-split branch: 18dp side padding except on deviceType 2, and the
                // button area's side margins cleared.
                if (responsiveState.deviceType != 2) {
                    contentLayout.setPadding(VPixelUtils.dp2Px(18), 0, VPixelUtils.dp2Px(18), 0);
                }
                RelativeLayout.LayoutParams buttonAreaParams = (RelativeLayout.LayoutParams) buttonArea.getLayoutParams();
                buttonAreaParams.leftMargin = 0;
                buttonAreaParams.rightMargin = 0;
                if (responsiveState.deviceType == 2) {
                    buttonAreaParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_buttonView_bottommargin_pad_landscape);
                }
                buttonArea.setLayoutParams(buttonAreaParams);

                // For deviceType 1 and 4, the scroll view gets a fixed top margin without the
                // status bar, and the header sits directly at its top.
                if (responsiveState.deviceType == 1
                        || responsiveState.deviceType == 4){
                    RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                    layoutParams2.topMargin = context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_appContent_topmargin_rom13_5);
                    scrollView.setLayoutParams(layoutParams2);
                    RelativeLayout.LayoutParams appContentParams = (RelativeLayout.LayoutParams) appContent.getLayoutParams();
                    int topMargin = 0;
                    appContentParams.topMargin = topMargin;
                    appContent.setLayoutParams(appContentParams);
                }

                // deviceType 2 uses the same status-bar-plus-gap subtraction as
                // updateLayoutForState, with the landscape target dimension and the density ratio.
                if (responsiveState.deviceType == 2) {
                    int statusBarHeight = getSystemDimenPixelSize("status_bar_height");
                    int scrollContentTopMargin = statusBarHeight + (int) (context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_scroll_content_topMargin_rom13_5)*currentScale);
                    int topMargin = context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_topMargin_pad_landscape_rom13_5) - scrollContentTopMargin;
                    RelativeLayout.LayoutParams appContentParams = (RelativeLayout.LayoutParams) appContent.getLayoutParams();
                    appContentParams.topMargin = (int) (topMargin * defaultDensity / density);
                    appContent.setLayoutParams(appContentParams);
                }
                if (emptyBarrier != null) {
                    // Off deviceType 2, the barrier is 16dp plus twice 132dp wide with no side
                    // margins. On deviceType 2 it is MATCH_PARENT and keeps its margins.
                    int width = responsiveState.deviceType == 2 ?
                            -1 : (VPixelUtils.dp2Px(16) + VPixelUtils.dp2Px(132) * 2);
                    RelativeLayout.LayoutParams r = (RelativeLayout.LayoutParams) emptyBarrier.getLayoutParams();
                    if (responsiveState.deviceType != 2) {
                        r.leftMargin = 0;
                        r.rightMargin = 0;
                    }
                    r.width = width;
                    emptyBarrier.setLayoutParams(r);
                }
            }
        } else {
            // Vertical-split branch: content inset by the standard margin, scroll view below the
            // status bar plus a fixed gap, header placed at the scroll view's top.
            contentLayout.setPadding(margin, 0, margin, 0);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            layoutParams.topMargin = getSystemDimenPixelSize("status_bar_height") + context.getResources().getDimensionPixelSize(
                    R.dimen.origin_privacy_view_appContent_topmargin_rom13_5);
            scrollView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams appContentParams = (RelativeLayout.LayoutParams) appContent.getLayoutParams();
            appContentParams.topMargin = 0;
            appContent.setLayoutParams(appContentParams);

            // deviceType 2 replaces the header's 0 margin with the portrait target minus the
            // scroll offset, rescaled by the density ratio.
            if (responsiveState.deviceType == 2) {
                int statusBarHeight = getSystemDimenPixelSize("status_bar_height");
                int scrollContentTopMargin = statusBarHeight + (int) (context.getResources().getDimensionPixelSize(
                        R.dimen.origin_privacy_view_scroll_content_topMargin_rom13_5)*currentScale);
                int topMargin = context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_topMargin_pad_portrait_rom13_5) - scrollContentTopMargin;
                appContentParams = (RelativeLayout.LayoutParams) appContent.getLayoutParams();
                appContentParams.topMargin = (int) (topMargin * defaultDensity / density);
                appContent.setLayoutParams(appContentParams);
            }

            RelativeLayout.LayoutParams operationAreaLayoutParams = (RelativeLayout.LayoutParams) operationArea.getLayoutParams();
            int operationAreaTopmargin = context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_operationArea_topmargin_rom13_5);
            operationAreaLayoutParams.topMargin = operationAreaTopmargin;
            operationArea.setLayoutParams(operationAreaLayoutParams);

            RelativeLayout.LayoutParams privacyLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            int buttonAreaTopMargin = context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_scrollView_bottommargin_rom13_5);
            privacyLayoutParams.bottomMargin = buttonAreaTopMargin;
            scrollView.setLayoutParams(privacyLayoutParams);

            RelativeLayout.LayoutParams buttonAreaParams = (RelativeLayout.LayoutParams) buttonArea.getLayoutParams();
            // deviceType 2 takes its own bottom-margin dimension and gets no side margins.
            int bottomMarginKey = responsiveState.deviceType == 2 ? R.dimen.origin_privacy_view_buttonView_bottommargin_pad_portrait : R.dimen.origin_privacy_view_buttonView_bottommargin_rom13_5;
            int buttonAreaMarginBottom = context.getResources().getDimensionPixelSize(bottomMarginKey);
            buttonAreaParams.bottomMargin = buttonAreaMarginBottom;
            int start_end_margin = responsiveState.deviceType == 2 ? 0 : context.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_start_end_margin_rom13_5);
            buttonAreaParams.rightMargin = start_end_margin;
            buttonAreaParams.leftMargin = start_end_margin;
            buttonArea.setLayoutParams(buttonAreaParams);

            if (emptyBarrier != null && responsiveState.deviceType != 2) {
                RelativeLayout.LayoutParams r = (RelativeLayout.LayoutParams) emptyBarrier.getLayoutParams();
                r.leftMargin = margin;
                r.rightMargin = margin;
                r.width=-1;
                emptyBarrier.setLayoutParams(r);
            }
        }
        // These run last on every path, so the button bottom margin and the deviceType 2 widths
        // they set override the branch above.
        updateButtonMargins(responsiveState);
        updateContentLayout(responsiveState);
    }
    /**
     * 判断是否开启导航手势
     */
    private boolean isNavigationGestureEnabled() {
        // Defaults to true, so a missing or unreadable setting is treated as gestures on. That
        // collapses the navigation spacer and drops the plain bottom margins.
        boolean hasNavGesture = true;
        try {
            // getInt without a default throws when the setting is absent. Any nonzero value counts
            // as gestures on.
            hasNavGesture = Settings.Secure.getInt(context.getContentResolver(),
                            "navigation_gesture_on")
                    != 0;
        } catch (Exception e) {
            VLogUtils.e("isNavGesture error=" + e);
        }
        VLogUtils.d(TAG, "isNavGesture hasNavGesture=" + hasNavGesture);
        return hasNavGesture;
    }

    /**
     * Reflective handle to isActivityEmbedded, looked up once and shared by all instances.
     */
    private static Method mEmbeddedMethod;

    /**
     * if the activity is split screen layout.
     */
    private boolean isSplitScreenLayout(ResponsiveState responsiveState) {
        boolean isSplit = false;
        // Only deviceType 2 is checked; every other deviceType reports no split.
        if (responsiveState.deviceType == 2) {
            try {
                Class<?> splitController = Class.forName("androidx.window.extensions.embedding.SplitController");
                Method method = splitController.getDeclaredMethod("getInstance");
                Object res = method.invoke(null);
                if (res != null) {
                    if (mEmbeddedMethod == null) {
                        mEmbeddedMethod = res.getClass().getDeclaredMethod("isActivityEmbedded", Activity.class);
                        mEmbeddedMethod.setAccessible(true);
                    }
                    // Passes getContext() as the Activity argument. If the context is not an
                    // Activity, invoke throws and the catch returns false; a null controller
                    // instance or a missing class also gives false.
                    return (boolean) mEmbeddedMethod.invoke(res, getContext());
                }
            } catch (Exception e) {
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.e(TAG, "isSplitLayout error1: " + e.getMessage());
                }
            }

        }

        return isSplit;
    }
    /**
     * 导航栏高度处理
     */
    private void refreshNavigationBarMargin(int windowStatus) {
        // Sets the height of the spacer below the buttons to the navigation bar height or to 0.
        VLogUtils.d(TAG, "refreshMarginBottom" + " isObserverNavigationBar=" + observerNavigationBar);
        // With gesture navigation on, or observation turned off through setObserverNavigationBar
        // or the attribute, the spacer collapses to 0 and the method returns.
        if (isNavigationGestureEnabled() || !observerNavigationBar) {
            VViewUtils.setHeight(navigationBarSpace, 0);
            return;
        }
        Activity activity = VViewUtils.getActivityFromContext(context);
        boolean isInMultiWindow = VDeviceUtils.isInMultiWindowMode(activity);
        // 分屏上以屏幕状态为跟随导航栏高度依据
        boolean isOfficialMultiWindowMode = VDisplayUtils.isScreenOrientationPortrait(context);
        boolean isScreenOrientationPortrait = isOfficialMultiWindowMode;
        if (!isOfficialMultiWindowMode && (windowStatus == 8
                || windowStatus == 4)) {
            isScreenOrientationPortrait = true;
        }
        VLogUtils.d(TAG, "refreshMarginBottom" + " screenOriatationPortrait=" + isScreenOrientationPortrait);
        int navigationBarHeight = 0;
        // Only the portrait case reserves bar height; otherwise the spacer is set to 0.
        if (isScreenOrientationPortrait) { // 竖屏可能存在导航栏
            navigationBarHeight = VNavigationBarUtils.getNavigationBarHeight(VViewUtils.getActivityFromContext(activity));
            VLogUtils.d(TAG, "refreshMarginBottom" + " navigationBarHeight=" + navigationBarHeight);
        }
        VViewUtils.setHeight(navigationBarSpace, navigationBarHeight);
        // In multi-window mode, one listener checks the spacer's on-screen position after the next
        // layout, then removes itself, so it fires once per call.
        if (isInMultiWindow) { // 分屏需要重新更新底部管理视图高度
            navigationBarSpace.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] location = new int[]{0,0};
                    navigationBarSpace.getLocationOnScreen(location);
                    VLogUtils.d(TAG, "refreshMarginBottom" + " getLocationOnScreen=" + location[1]);
                    // Example: with screenHeight 2400, the threshold is 1920. A spacer whose top
                    // is at 1100 on screen is above it, so its height is reset to 0.
                    if (location[1] < screenHeight * 0.8) {
                        VLogUtils.d(TAG, "reset navigationBarHeight MarginBottom");
                        VViewUtils.setHeight(navigationBarSpace, 0);
                    }
                    navigationBarSpace.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Both responsive callbacks run the same full pass, driven only by the responsive state.
     */
    @Override
    public void onResponsiveLayout(Configuration configuration, ResponsiveState responsiveState, boolean enable) {
        VLogUtils.d(TAG, "onResponsiveLayout");
        applyResponsiveState(responsiveState);
    }

    @Override
    public void onBindResponsive(ResponsiveState responsiveState) {
        VLogUtils.d(TAG, "onBindResponsive");
        applyResponsiveState(responsiveState);
    }

    public LinearLayout getAppContent() {
        return appContent;
    }

    public LinearLayout getAppCustomContent() {
        return appCustomContentArea;
    }

    public LinearLayout getAppCustomContentCenter() {
        return appCustomContentCenter;
    }

    public ImageView getAppImg() {
        return appImage;
    }

    public ImageView getAppImgCenter() {
        return appImageCenter;
    }

    public TextView getAppName() {
        return appName;
    }

    public TextView getAppNameCenter() {
        return appNameCenter;
    }

    public TextView getAppSlogan() {
        return appSlogan;
    }

    public TextView getAppSloganCenter() {
        return appSloganCenter;
    }

    public BaseStateManager getBaseStateManager() {
        return baseStateManager;
    }

    public LinearLayout getButtonArea() {
        return buttonArea;
    }

    public VButton getNegativeButton() {
        return negativeButton;
    }

    public VButton getPositiveButton() {
        return positiveButton;
    }

    public TextView getPrivacyStateView() {
        return privacyStateView;
    }

    /**
     * Activity behind this view's context. The constructor also uses it to reach the window
     * manager for display metrics.
     */
    @Override
    public Activity getResponsiveSubject() {
        return VViewUtils.getActivityFromContext(context);
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded first, so the state manager sees the change before the colour refresh below.
        baseStateManager.onConfigurationChanged(newConfig);
        // Colours are re-read because resources now resolve for the new configuration. This
        // happens only after a positive mode was set through setNightMode or setAutoNightMode.
        if (isNightMode) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.origin_privacy_view_background_color_rom13_5));
            appName.setTextColor(getResources().getColor(R.color.origin_privacy_view_app_name_color_rom13_5));
            appSlogan.setTextColor(getResources().getColor(R.color.origin_privacy_view_app_slogan_color_rom13_5));
            privacyStateView.setTextColor(getResources().getColor(R.color.origin_privacy_view_state_color_rom13_5));

            buttonArea.setBackgroundColor(getResources().getColor(R.color.origin_privacy_view_background_color_rom13_5));
            negativeButton.setStrokeColor(getResources().getColor( R.color.origin_privacy_view_negative_button_color_rom13_5));
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any state other than VISIBLE, whether INVISIBLE or GONE, ends a running animation.
        if (visibility != View.VISIBLE) {
            stopAnimation();
        }
    }

    /**
     * 结束动画
     */
    public void stopAnimation() {
        // end() jumps the animation to its final values instead of leaving it part way; nothing
        // happens while animator is null.
        if (animator != null) {
            animator.end();
        }
    }

    /**
     * CheckBoxes from the latest setCheckboxes call, in order; cleared and refilled on each call.
     */
    private ArrayList checkBoxes = new ArrayList<>();

    /**
     * Rebuilds the checkbox area: each string becomes one CheckBox inside a full-width row, and
     * the box at position index starts checked. Existing rows and the list are cleared first, so
     * repeated calls replace rather than append.
     */
    public void setCheckboxes(int index, String... checkboxes) {
        //清除已added的view
        setCheckBoxVisible(View.VISIBLE);
        checkboxArea.removeAllViews();
        checkBoxes.clear();;
        for (int i = 0; i < checkboxes.length; i++) {
            String checkbox = checkboxes[i];
            LinearLayout linearLayout = new LinearLayout(context);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //居左显示
            linearLayoutParams.gravity = Gravity.START;

            //非第一项设置顶部距离
            if (i != 0) {
                // Rows after the first get an 8dp top margin.
                linearLayoutParams.topMargin = VPixelUtils.dp2Px(8);
            }
            // The builder's result is cast to CheckBox, so it must be one.
            Object builder = CheckBoxBuilder.with(context).build();
            CheckBox appCheckbox = (CheckBox) builder;
            appCheckbox.setPaddingRelative(VPixelUtils.dp2Px(6), 0, 0, 0);
            appCheckbox.setGravity(Gravity.CENTER_VERTICAL);
            appCheckbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.origin_privacy_view_appSlogan_text_size_rom13_5));
            VTextWeightUtils.setTextWeight60(appCheckbox);
            appCheckbox.setTextColor(getResources().getColor(R.color.origin_privacy_view_checkbox_hint_color_rom13_5));
            appCheckbox.setText(checkbox);
            checkBoxes.add(appCheckbox);

            LinearLayout.LayoutParams wrapWrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            linearLayout.addView(appCheckbox, wrapWrap);

            // Tapping the row outside the box toggles it as well. A tap on the box itself toggles
            // through the CheckBox's own click handling, so it is not counted twice.
            linearLayout.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    appCheckbox.setChecked(!appCheckbox.isChecked());
                }
            });

            appCheckbox.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                }
            });

            // Only an index from 0 to length - 1 checks a box; -1, which setCheckbox passes,
            // leaves every box unchecked.
            if(index==i){
                appCheckbox.setChecked(true);
            }

            checkboxArea.addView(linearLayout, linearLayoutParams);
        }
    }

    public void setAppCustomContentCenterView(View view) {
        setAppCustomContentVisibility(true);
        appCustomContentCenter.addView(view);
    }

    /**
     * true shows both custom areas and hides the icon, name and slogan in both header copies;
     * false does the reverse.
     */
    public void setAppCustomContentVisibility(boolean show) {
        appCustomContentArea.setVisibility(show ? View.VISIBLE : View.GONE);
        appCustomContentCenter.setVisibility(show ? View.VISIBLE : View.GONE);
        appIcon.setVisibility(show ? View.GONE : View.VISIBLE);
        appIconCenter.setVisibility(show ? View.GONE : View.VISIBLE);
        appName.setVisibility(show ? View.GONE : View.VISIBLE);
        appNameCenter.setVisibility(show ? View.GONE : View.VISIBLE);
        appSlogan.setVisibility(show ? View.GONE : View.VISIBLE);
        appSloganCenter.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Accepts a resource id, a Drawable or a Bitmap. Any other type leaves the images unchanged,
     * but the visibility switch below still runs.
     */
    public void setAppImg(Object drawable) {
        if (drawable instanceof Integer) {
            appImage.setImageResource((Integer) drawable);
            appImageCenter.setImageResource((Integer) drawable);
        } else if (drawable instanceof Drawable) {
            appImage.setImageDrawable((Drawable) drawable);
            appImageCenter.setImageDrawable((Drawable) drawable);
        } else if (drawable instanceof Bitmap) {
            appImage.setImageBitmap((Bitmap) drawable);
            appImageCenter.setImageBitmap((Bitmap) drawable);
        }
        // Image mode hides the icon, name and slogan in both header copies.
        appImage.setVisibility(View.VISIBLE);
        appImageCenter.setVisibility(View.VISIBLE);
        appIcon.setVisibility(View.GONE);
        appIconCenter.setVisibility(View.GONE);
        appName.setVisibility(View.GONE);
        appNameCenter.setVisibility(View.GONE);
        appSlogan.setVisibility(View.GONE);
        appSloganCenter.setVisibility(View.GONE);
    }

    /**
     * The content description is set only on the scrolling copy.
     */
    public void setAppName(CharSequence content) {
        appName.setText(content);
        appName.setContentDescription(content);
        appNameCenter.setText(content);
    }

    public void setAppOperate(View view) {
        operationArea.setVisibility(View.VISIBLE);
        operationArea.addView(view);
    }

    /**
     * Also makes both slogan copies visible again, even after setAppImg or
     * setAppCustomContentVisibility(true) hid them; the icon and name stay hidden.
     */
    public void setAppSlogan(CharSequence content) {
        appSlogan.setText(content);
        appSlogan.setVisibility(View.VISIBLE);
        appSlogan.setContentDescription(content);
        appSloganCenter.setText(content);
        appSloganCenter.setVisibility(View.VISIBLE);
    }

    /**
     * Any positive value turns on the colour refresh in onConfigurationChanged.
     */
    public void setAutoNightMode(int autoNightMode) {
        VReflectionUtils.setNightMode(this, autoNightMode);
        isNightMode = autoNightMode > 0;
    }

    public void setCheckBoxVisible(int visible) {
        checkboxArea.setVisibility(visible);
    }

    /**
     * Shorthand that checks no box, since index -1 never matches a position.
     */
    public void setCheckbox(String... checkboxes) {
        setCheckboxes(-1, checkboxes);
    }

    /**
     * 设置是否需要跟随系统色
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        VLogUtils.d(TAG, "enableFollowSystemColor : " + followSystemColor);
        this.followSystemColor = followSystemColor;
        if (negativeButton != null) {
            negativeButton.setFollowColor(followSystemColor);
        }
        if (positiveButton != null) {
            positiveButton.setFollowColor(followSystemColor);
        }
        if (privacyStateView != null) {
            // Only a privacy view of type ClickableSpanTextView receives the flag.
            if (privacyStateView instanceof ClickableSpanTextView) {
                ((ClickableSpanTextView) privacyStateView).setFollowSystemColor(followSystemColor);
            }
        }
    }

    public void setNegativeButtonText(String text) {
        negativeButton.setText(text);
    }

    /**
     * Catching Throwable means any error from the superclass call is logged, and isNightMode is
     * still set from the argument.
     */
    public void setNightMode(int nightMode) {
        try {
            super.setNightMode(nightMode);
        } catch (Throwable e) {
            VLogUtils.e(TAG, "setNightMode error:" + e);
        }
        isNightMode = nightMode > 0;
    }

    /**
     * 是否监听导航栏触发高度变化
     */
    public void setObserverNavigationBar(boolean enabled) {
        // Read on the next refreshNavigationBarMargin, so the change takes effect on the next
        // responsive pass.
        observerNavigationBar = enabled;
    }

    /**
     * Uses one colour for both the button text and the stroke.
     */
    public void setPositiveButtonColor(int color) {
        positiveButton.setTextColor(color);
        positiveButton.setStrokeColor(color);
    }

    public void setPositiveButtonText(String text) {
        positiveButton.setText(text);
    }

    /**
     * LinkMovementMethod lets clickable spans in the text respond to taps. content must be
     * non-null, because toString is called on it.
     */
    public void setPrivacyState(CharSequence content) {
        privacyStateView.setText(content);
        privacyStateView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyStateView.setContentDescription(content.toString());
        privacyStateView.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the caller's view to the statement container, if the layout has one, and shows the
     * container; repeated calls stack views.
     */
    public void setPrivacyStateView(View stateView) {
        if (privacyStateContainer != null) {
            privacyStateContainer.addView(stateView);
            privacyStateContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置启动动画时中间内容的底部距离
     */
    public void setStartAnimBottom(int startAnimBottom) {
        // Updates the padding immediately, whether or not initView applied the start state.
        this.startAnimBottom = startAnimBottom;
        appCenter.setPadding(0, 0, 0, startAnimBottom);
    }
}
