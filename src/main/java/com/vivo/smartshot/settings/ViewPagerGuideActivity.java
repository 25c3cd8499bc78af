/*
 * Shows a swipeable guide of four drawable images, with indicator dots, a title for each page and
 * a close button that appears only on the last page. initView inflates one page per image into
 * pageViews, hands them to ViewListPagerAdapter and routes page changes to refreshView.
 * refreshView maps pager positions to logical indices, reversed in right-to-left layouts, and uses
 * them to update the dots, the title and the close button. When the launching intent's extra is
 * false, the activity does three more things: it finishes on home or recents broadcasts, it
 * notifies FensaBexApp on start and close, and it shows the floating widget on close.
 */
package com.vivo.smartshot.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.common.BbkTitleView;
import com.vivo.smartshot.R;
import com.vivo.smartshot.util.DeviceUtils;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.util.ViewHelper;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.ui.widget.FloatingShotView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ViewPagerGuideActivity extends Activity implements ViewPager.OnPageChangeListener {
    private static final String TAG = "ViewPagerGuideActivity";
    /**
     * Replaced with the newest instance in onCreate, so it exposes the latest created guide
     * without keeping it from being collected.
     */
    public static WeakReference<ViewPagerGuideActivity> activityRef = new WeakReference<>(null);
    private static FloatingShotView guideWidget = null;
    /**
     * True means opened from settings, which adds a title back button and skips the receiver, the
     * app callbacks and the widget.
     */
    private boolean fromSettings;
    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private ViewListPagerAdapter pagerAdapter;
    private boolean isLayoutRtl = false;
    private TextView instructionTitle;
    private Button closeButton;
    /**
     * Logical index, 0 being the first guide image, of the dot currently disabled to mark the
     * selected page.
     */
    private int currentDot;
    /**
     * Logical index of the most recently selected page, derived from the pager position.
     */
    private int currentIndex;
    private LayoutInflater inflater;
    private ArrayList<Integer> guideImageIds;
    private int pageCount;
    private ImageView[] indicatorViews;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to true. If the intent itself is null, the field keeps its
            // false default.
            fromSettings = intent.getBooleanExtra("Tag_Guide_Ani_By_Settings", true);
        }
        handler = new Handler();

        initView();
        if (!fromSettings) {
            registerMenuBroadcast();
            FensaBexApp fensaBexApp = FensaBexApp.getInstance();
            if (fensaBexApp != null) {
                fensaBexApp.onGuideStarted();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageViews.clear();
        pageViews = null;
        // Guarded by receiverRegistered, so this does nothing when the activity was opened from
        // settings and never registered.
        unregisterMenuBroadcast();
    }

    private void initView() {
        isLayoutRtl = DeviceUtils.isLayoutRtl();
        LogUtils2.log(TAG, "initView: mIsLayoutRtl = " + isLayoutRtl);
        inflater = LayoutInflater.from(this);

        setContentView(R.layout.view_page_layout);
        BbkTitleView titleView = (BbkTitleView) findViewById(R.id.virus_setting_title);
        titleView.setCenterText(getString(R.string.scroll_shot));
        if (fromSettings) {
            titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
            titleView.showLeftButton();
            titleView.setLeftButtonClickListener(closeClickListener);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        ViewHelper.setupPager(viewPager);
        guideImageIds = new ArrayList<>();
        guideImageIds.add(R.drawable.rennebex_guide_img1);
        guideImageIds.add(R.drawable.rennebex_guide_img2);
        guideImageIds.add(R.drawable.rennebex_guide_img3);
        guideImageIds.add(R.drawable.rennebex_guide_img4);

        pageCount = guideImageIds.size();
        pageViews = new ArrayList<>(); //每个ImageView添加到ViewPager中
        for (int i = 0; i < guideImageIds.size(); i++) {
            View view = inflater.inflate(R.layout.rennebex_instruction_layout, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_rennebex_instruction);
            if (!isLayoutRtl) {
                imageView.setImageResource(guideImageIds.get(i));
            } else {//RTL, reverse the guide image ids
                imageView.setImageResource(guideImageIds.get(pageCount - 1 - i));
            }
            pageViews.add(view);
        }

        pagerAdapter = new ViewListPagerAdapter(pageViews);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        instructionTitle = (TextView) findViewById(R.id.tv_instruction_title);
        instructionTitle.setFocusableInTouchMode(true);
        instructionTitle.requestFocus();
        closeButton = (Button) findViewById(R.id.btn_close);
        RelativeLayout.LayoutParams paramsClose = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        // When the navigation mode is 3, the close button's bottom margin grows by the navigation
        // bar height.
        if (DeviceUtils.getNavigationMode(getApplicationContext()) == 3) {
            paramsClose.setMargins(paramsClose.getMarginStart(), paramsClose.topMargin, paramsClose.getMarginEnd(), paramsClose.bottomMargin + DeviceUtils.getNavigationBarHeight(this));
        }

        closeButton.setOnClickListener(closeClickListener);

        // Needs pageCount, so it must run after the page list is built.
        initDots();

        if (!isLayoutRtl) {//LTR
            viewPager.setCurrentItem(0); //如果不是rtl, 进来显示第一页，指示器index = 0
        } else {//RTL
            // Position pageCount - 1 maps to logical index 0. refreshView ignores that index
            // because currentDot is already 0, so the initial title and dot stay as the layout and
            // initDots left them.
            viewPager.setCurrentItem(pageCount - 1); //如果是rtl, 进来显示最后一页，指示器index = pagecount - 1
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        refreshView(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Assumes rl_indicator holds at least pageCount ImageView children in logical order. Each
     * dot's tag is its logical index, and the disabled dot is the selected one, starting with dot
     * 0.
     */
    private void initDots() {
        RelativeLayout indicatorLayout = (RelativeLayout) findViewById(R.id.rl_indicator);
        int viewSize = pageCount;
        indicatorViews = new ImageView[viewSize];

        LogUtils2.log(TAG, "initDots: mViewSize = " + viewSize);

        for (int i = 0; i < viewSize; i++) {
            indicatorViews[i] = (ImageView) indicatorLayout.getChildAt(i);
            indicatorViews[i].setEnabled(true);
            indicatorViews[i].setOnClickListener(dotClickListener);
            indicatorViews[i].setTag(i);
        }
        currentDot = 0;
        indicatorViews[currentDot].setEnabled(false);
    }

    /**
     * Converts a pager position to a logical index. For example, in right-to-left layout with four
     * pages, position 1 gives index 2. The method returns early for out-of-range positions and for
     * an index that is already selected. Otherwise it re-enables the old dot and disables the new
     * one before changing the title.
     */
    private void refreshView(int position) {
        if (!isLayoutRtl) {
            currentIndex = position;
        } else {
            currentIndex = pageCount - 1 - position;
        }

        if (position < 0 || position > pageCount - 1 || currentIndex == currentDot) {
            return;
        }

        indicatorViews[currentIndex].setEnabled(false);
        indicatorViews[currentDot].setEnabled(true);

        currentDot = currentIndex;
        LogUtils2.log(TAG, "refreshView: position = " + position);
        String title;
        switch (currentIndex) {
            case 0:
                title = getString(R.string.str_scroll_guide_1);
                break;
            case 1:
                title = getString(R.string.str_scroll_guide_2);
                break;
            case 2:
                title = getString(R.string.str_scroll_guide_3);
                break;
            case 3:
                title = getString(R.string.str_scroll_guide_4);
                break;
            default:
                title = getString(R.string.str_scroll_guide_1);
                break;
        }

        instructionTitle.setText(title);

        // With four pages the button shows only at logical index 3, whichever direction the layout
        // runs.
        closeButton.setVisibility(currentIndex == pageCount - 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shared by the close button and, when opened from settings, the title's back button. Outside
     * settings it reports the close and shows the floating widget before finishing.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!fromSettings) {
                FensaBexApp.getInstance().onGuideClosed();
                showRenneBexWidget();
            }
            finish();
        }
    };

    /**
     * Takes a logical index and converts it back to a pager position. For example, in
     * right-to-left layout page 0 becomes position 3. Indices outside 0 to pageCount - 1 are
     * ignored.
     */
    private void goToPage(int page) {
        if (page < 0 || page >= pageCount)
            return;

        if (!isLayoutRtl) {//ltr
            viewPager.setCurrentItem(page);
        } else {//rtl
            viewPager.setCurrentItem(pageCount - 1 - page);
        }
    }

    /**
     * Home finishes and starts the launcher in a new task, and back just finishes. It returns true
     * for every key code, so all keys reaching this listener are consumed.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_HOME:
                    finish();
                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(intent);
                    break;
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    break;
                default:
                    break;
            }

            return true;
        }
    };

    private View.OnClickListener dotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the logical index set in initDots, so no direction conversion happens
            // here.
            int position = (Integer) v.getTag();
            goToPage(position);
        }
    };

    public boolean isFromSettings() {
        return fromSettings;
    }

    /**
     * Lets other code holding activityRef close a guide that was not opened from settings.
     */
    public void finishIfNotFromSettings() {
        if (!fromSettings) {
            finish();
        }
    }

    /**
     * Uses the Handler created in onCreate on the main thread, so finish runs there after delay
     * milliseconds.
     */
    private void finishDelayed(int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delay);
    }

    /**
     * Keeps the receiver from being registered or unregistered twice.
     */
    private boolean receiverRegistered = false;

    private BroadcastReceiver menuEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The close-system-dialogs broadcast carries a reason string. Only the recents and
            // home reasons finish the guide, after 150 ms.
            String reason = intent.getStringExtra("reason");
            if ("recentapps".equalsIgnoreCase(reason)) {
                finishDelayed(150);
                LogUtils2.log(TAG, "mMenuEventReceiver onReceive -- Menu key pressed");
            }
            if ("homekey".equalsIgnoreCase(reason)) {
                finishDelayed(150);
                LogUtils2.log(TAG, "mMenuEventReceiver onReceive -- Home key pressed");
            }
        }
    };

    private void registerMenuBroadcast() {
        if (!receiverRegistered) {
            // Delivered when the system closes transient windows, which includes pressing home or
            // recents.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(menuEventReceiver, intentFilter);
            receiverRegistered = true;
            LogUtils2.log(TAG, "registerMenuBroadcast---");
        }
    }

    private void unregisterMenuBroadcast() {
        if (receiverRegistered) {
            unregisterReceiver(menuEventReceiver);
            receiverRegistered = false;
            LogUtils2.log(TAG, "unregisterMenuBroadcast---");
        }
    }

    private void showRenneBexWidget() {
        // Kept in a static field, so the widget reference outlives this activity.
        guideWidget = FloatingShotView.getInstance(getApplicationContext());
        guideWidget.show();
    }
}
