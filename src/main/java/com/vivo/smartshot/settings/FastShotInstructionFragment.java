/*
 * Shows a four-page swipeable guide to the screenshot gestures inside the settings menu activity.
 * onCreate captures the host activity, a main-thread handler and the screen aspect type, and
 * registers for EventBus events. onCreateView then builds each page with a Lottie animation chosen
 * by device type and night mode, and hands the pages to a ViewPager2. Selecting a page replays its
 * animation, rewrites its guide text and accessibility descriptions, and reports the page's tag as
 * an analytics value. EventBus events pause or refresh the animations, and onDestroy unregisters
 * and drops the page list.
 */
package com.vivo.smartshot.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import floatwindow.SystemPropertiesHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.torviria.widget.pageindicator.VPageIndicator;
import com.vivo.smartshot.listener.TalkBackListener;
import com.vivo.smartshot.ui.SettingMenuActivity;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.NightModeManager;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.vdc.FensaBexEventParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.config.DeviceConfig2;
import app.analytics.EventReporter;
import events.GuideAnimationEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;

import org.greenrobot.eventbus.ThreadMode;

public class FastShotInstructionFragment extends Fragment implements ViewPager.OnPageChangeListener {
    /**
     * Read once when the class loads. It is true only when the system property is exactly 1, and
     * the default is 0 when the property is unset.
     */
    private static final boolean isPressKeySupported = 1 == SystemPropertiesHelper.getInt("persist.vivo.support_press_key", 0);
    private SettingMenuActivity activity;
    private LottieAnimationView quaviToAnimation;
    private Context context;
    /**
     * Cleared by the first onPageSelected, so the accessibility event is sent only on later page
     * changes.
     */
    private boolean firstSelection = true;
    /**
     * Page views in pager order. Their tags "1" to "4" are the analytics values reported by
     * onPageSelected. The list is null before onCreateView and after onDestroy.
     */
    private ArrayList guidePages;
    /**
     * Main-looper handler created in onCreate; restoreCurrentPage uses it to post the delayed page
     * restore.
     */
    private Handler handler;
    /**
     * Reassigned by updateTeachText to the title view of the page being shown.
     */
    private TextView guideTitle;
    private LottieAnimationView longPressAnimation;
    private int orientation;
    private ViewPager2 pager;
    private View rootView;
    private LottieAnimationView fastKeyAnimation;
    private LottieAnimationView threeFingerDownAnimation;
    /**
     * Last screen aspect type seen. onConfigurationChanged compares against it so that it acts
     * only when the type changes.
     */
    private int lastMode;

    private void adjustDialogParameters(boolean z) {
    }

    private void setGuideAnimation(String str, LottieAnimationView lottieAnimationView, int i, int i2, int i3) {
        lottieAnimationView.setAnimation(str);
    }

    /**
     * Searches children in order. A LottieAnimationView child is returned directly. The first
     * child that is a ViewGroup decides the result through a recursive search of that subtree.
     */
    private LottieAnimationView findAnimationView(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof LottieAnimationView) {
                return (LottieAnimationView) childAt;
            }
            if (childAt instanceof ViewGroup) {
                return findAnimationView((ViewGroup) childAt);
            }
        }
        return null;
    }

    /**
     * Applies the consumer to the animation view of each page that is a ViewGroup. It does nothing
     * when the page list is null or empty, as it is after onDestroy.
     */
    private void forEachAnimation(Consumer consumer) {
        ArrayList arrayList = this.guidePages;
        if (!(arrayList == null || arrayList.isEmpty())) {
            for (int i = 0; i < this.guidePages.size(); i++) {
                View view = (View) this.guidePages.get(i);
                if (view instanceof ViewGroup) {
                    LottieAnimationView findAnimationView = findAnimationView((ViewGroup) view);
                    if (findAnimationView != null) {
                        consumer.accept(findAnimationView);
                    }
                }
            }
        }
    }

    /**
     * Assumes the index lies within guidePages and that the page is a ViewGroup;
     * refreshCurrentAnimation checks the range before the calls that reach here.
     */
    private LottieAnimationView getAnimationAt(int i) {
        return findAnimationView((ViewGroup) this.guidePages.get(i));
    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Builds the third page. A foldable with aspect type 3 goes through setGuideAnimation, and a
     * phone that is not a tablet gets the upward asset. A special tablet gets a day or night asset
     * depending on night mode. In any other case the layout's own animation stays.
     */
    private View createQuaviToPage(LayoutInflater layoutInflater) {
        View inflate = layoutInflater.inflate(2131493029, null);
        this.quaviToAnimation = findAnimationView((ViewGroup) inflate);
        if (this.quaviToAnimation != null) {
            if (FensaBexUtil.isFoldable() && FensaBexUtil.getScreenAspectType(this.context) == 3) {
                setGuideAnimation("guide_three_finger_area_shot.json", this.quaviToAnimation, (int) this.context.getResources().getDimension(2131166089), 0, 0);
            } else if (FensaBexUtil.isPhone()) {
                if (!DeviceConfig2.isTablet) {
                    this.quaviToAnimation.setAnimation("guide_three_finger_area_shot_up.json");
                }
            } else if (FensaBexUtil.isSpecialTablet()) {
                LottieAnimationView lottieAnimationView = this.quaviToAnimation;
                boolean isNightModeUsed = NightModeManager.getInstance().isNightModeUsed(this.context);
                String str = "guide_three_finger_area_shot_pad_landscape_top_power_night.json";
                if (!isNightModeUsed) {
                    str = "guide_three_finger_area_shot_pad_landscape_top_power.json";
                }
                lottieAnimationView.setAnimation(str);
            }
        }
        // Tag "3" is reported as the teach type when this page is selected.
        inflate.setTag("3");
        return inflate;
    }

    /**
     * Follows the same selection rules as the other pages, except that the foldable and phone
     * branches both use the same downward asset.
     */
    private View createLongPressPage(LayoutInflater layoutInflater) {
        View inflate = layoutInflater.inflate(2131493030, null);
        this.longPressAnimation = findAnimationView((ViewGroup) inflate);
        if (this.longPressAnimation != null) {
            if (FensaBexUtil.isFoldable() && FensaBexUtil.getScreenAspectType(this.context) == 3) {
                setGuideAnimation("nex_guide_three_finger_long_press_area_shot_down.json", this.longPressAnimation, (int) this.context.getResources().getDimension(2131166089), 0, 0);
            } else if (FensaBexUtil.isPhone()) {
                if (!DeviceConfig2.isTablet) {
                    this.longPressAnimation.setAnimation("nex_guide_three_finger_long_press_area_shot_down.json");
                }
            } else if (FensaBexUtil.isSpecialTablet()) {
                LottieAnimationView lottieAnimationView = this.longPressAnimation;
                boolean isNightModeUsed = NightModeManager.getInstance().isNightModeUsed(this.context);
                String str = "pad_guide_three_finger_long_press_area_shot_down_top_power_night.json";
                if (!isNightModeUsed) {
                    str = "pad_guide_three_finger_long_press_area_shot_down_top_power.json";
                }
                lottieAnimationView.setAnimation(str);
            }
        }
        inflate.setTag("4");
        return inflate;
    }

    /**
     * Unlike the other pages, this one gives a phone that is also a tablet the virtual-key asset,
     * provided the press-key property is set.
     */
    private View createFastKeyPage(LayoutInflater layoutInflater) {
        View inflate = layoutInflater.inflate(2131492996, null);
        this.fastKeyAnimation = findAnimationView((ViewGroup) inflate);
        if (this.fastKeyAnimation != null) {
            if (FensaBexUtil.isFoldable() && FensaBexUtil.getScreenAspectType(this.context) == 3) {
                setGuideAnimation("guide_fast_key.json", this.fastKeyAnimation, (int) this.context.getResources().getDimension(2131166089), 0, 0);
            } else if (FensaBexUtil.isPhone()) {
                if (!DeviceConfig2.isTablet) {
                    this.fastKeyAnimation.setAnimation("guide_fast_key_up.json");
                } else if (isPressKeySupported) {
                    this.fastKeyAnimation.setAnimation("fast_screenshot_guide_guide_virtual_key.json");
                }
            } else if (FensaBexUtil.isSpecialTablet()) {
                LottieAnimationView lottieAnimationView = this.fastKeyAnimation;
                boolean isNightModeUsed = NightModeManager.getInstance().isNightModeUsed(this.context);
                String str = "guide_fast_key_pad_landscape_top_power_night.json";
                if (!isNightModeUsed) {
                    str = "guide_fast_key_pad_landscape_top_power.json";
                }
                lottieAnimationView.setAnimation(str);
            }
        }
        // This page is second in the list, so its tag "2" equals its position plus one, as with
        // the other page tags.
        inflate.setTag("2");
        return inflate;
    }

    /**
     * On a special tablet the asset is set through startAnimation, which logs and swallows an
     * IllegalStateException instead of letting it escape.
     */
    private View createThreeFingerPage(LayoutInflater layoutInflater) {
        View inflate = layoutInflater.inflate(2131493031, null);
        this.threeFingerDownAnimation = findAnimationView((ViewGroup) inflate);
        if (this.threeFingerDownAnimation != null) {
            if (FensaBexUtil.isFoldable() && FensaBexUtil.getScreenAspectType(this.context) == 3) {
                setGuideAnimation("guide_three_finger_down.json", this.threeFingerDownAnimation, (int) this.context.getResources().getDimension(2131166089), 0, 0);
            } else if (FensaBexUtil.isPhone()) {
                if (!DeviceConfig2.isTablet) {
                    this.threeFingerDownAnimation.setAnimation("guide_three_finger_up.json");
                }
            } else if (FensaBexUtil.isSpecialTablet()) {
                LottieAnimationView lottieAnimationView = this.threeFingerDownAnimation;
                boolean isNightModeUsed = NightModeManager.getInstance().isNightModeUsed(this.context);
                String str = "guide_three_finger_down_pad_landscape_top_power_night.json";
                if (!isNightModeUsed) {
                    str = "guide_three_finger_down_pad_landscape_top_power.json";
                }
                startAnimation(lottieAnimationView, str);
            }
        }
        inflate.setTag("1");
        return inflate;
    }

    /**
     * Jumps straight to the page without the smooth-scroll animation.
     */
    private void setCurrentPage(int i) {
        this.pager.setCurrentItem(i, false);
    }

    /**
     * Pauses the animation on every page that has one. resetAnimations, onDestroy and the type-30
     * event all reach it.
     */
    private void playAllAnimations() {
        forEachAnimation(new Consumer() {
            public void play(LottieAnimationView lottieAnimationView) {
                lottieAnimationView.pauseAnimation();
            }

            @Override
            public void accept(Object obj) {
                play((LottieAnimationView) obj);
            }
        });
    }

    /**
     * Does nothing if the page holds no animation view.
     */
    private void playAnimationAt(int i) {
        LottieAnimationView animationAt = getAnimationAt(i);
        if (animationAt != null) {
            animationAt.playAnimation();
        }
    }

    /**
     * Moves the pager to page 0 at once and posts a return to the saved page 30 ms later on the
     * main looper. For example, with page 2 showing, the pager shows page 0 briefly and then page
     * 2 again. Does nothing before the pager and handler exist.
     */
    private void restoreCurrentPage() {
        ViewPager2 viewPager2 = this.pager;
        if (viewPager2 != null && this.handler != null) {
            int currentItem = viewPager2.getCurrentItem();
            this.pager.setCurrentItem(0, false);
            this.handler.postDelayed(() -> setCurrentPage(currentItem), 30);
        }
    }

    /**
     * Replays the current page's animation and rewrites its text only when the pager index lies
     * within the page list. It does nothing when the list is null or empty.
     */
    private void refreshCurrentAnimation() {
        ArrayList arrayList = this.guidePages;
        if (arrayList != null && !arrayList.isEmpty()) {
            int currentItem = this.pager.getCurrentItem();
            int size = this.guidePages.size();
            if (currentItem >= 0 && currentItem < size) {
                playAnimationAt(currentItem);
                updateTeachText(currentItem);
            }
        }
    }

    /**
     * Only sets the asset. A null view is ignored, and an IllegalStateException from loading is
     * logged at debug level.
     */
    private void startAnimation(LottieAnimationView lottieAnimationView, String str) {
        if (lottieAnimationView != null) {
            try {
                lottieAnimationView.setAnimation(str);
            } catch (IllegalStateException e) {
                LogUtils2.debug("FastShotInstructionFragment", "startAnimation: " + e.getMessage());
            }
        }
    }

    /**
     * Finds the title view inside the given page and marks it as not important for accessibility
     * (value 2) and scrollable. It then picks the text by the animation view's id, with tablet
     * variants for two of the ids. The resulting description is copied to the pager and the root
     * view. An unknown id leaves the text unchanged but still copies the description.
     */
    private void updateTeachText(int i) {
        ImageView animationAt = getAnimationAt(i);
        if (animationAt != null) {
            this.guideTitle = (TextView) ((View) this.guidePages.get(i)).findViewById(2131296951);
            if (this.guideTitle != null) {
                this.guideTitle.setImportantForAccessibility(2);
                this.guideTitle.setMovementMethod(ScrollingMovementMethod.getInstance());
                switch (animationAt.getId()) {
                    case 2131296358:
                        this.guideTitle.setText(DeviceConfig2.isTablet ? 2131689736 : 2131689587);
                        TextView textView = this.guideTitle;
                        textView.setContentDescription(textView.getText());
                        break;
                    case 2131296603:
                        String string = DeviceConfig2.isTablet ? this.context.getResources().getString(2131689737) : this.context.getResources().getString(2131689852);
                        this.guideTitle.setText(string);
                        TextView textView2 = this.guideTitle;
                        textView2.setContentDescription(textView2.getText());
                        break;
                    case 2131296615:
                        // For this id the shown text depends on the preset list check, but the
                        // content description always uses the second string.
                        String str = FensaBexUtil.isInPresetList(this.context.getApplicationContext()) ? this.context.getResources().getString(2131689568) : this.context.getResources().getString(2131689739);
                        this.guideTitle.setText(str);
                        this.guideTitle.setContentDescription(this.context.getString(2131689739));
                        break;
                    case 2131296925:
                        this.guideTitle.setText(2131689754);
                        TextView textView3 = this.guideTitle;
                        textView3.setContentDescription(textView3.getText());
                        break;
                }
                this.pager.setContentDescription(this.guideTitle.getContentDescription());
                this.rootView.setContentDescription(this.guideTitle.getContentDescription());
            }
        }
    }

    private void resetAnimations() {
        playAllAnimations();
    }

    private void setupAccessibility() {
        // Called on each page selection while TalkBack is on, and each call replaces the delegate.
        // The hint is formatted when the node info is built, so it reflects the page that is
        // current at that moment.
        ViewCompat.setAccessibilityDelegate(this.rootView, new AccessibilityDelegateCompat() {

            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat);
                accessibilityNodeInfoCompat.setRoleDescription(FastShotInstructionFragment.this.getString(2131689824));
                if (!(FastShotInstructionFragment.this.pager == null || FastShotInstructionFragment.this.pager.getAdapter() == null)) {
                    // Positions are shown one-based: on the first of four pages the arguments are
                    // 1 and 4.
                    accessibilityNodeInfoCompat.setHintText(FastShotInstructionFragment.this.getString(2131689826, new Object[]{Integer.valueOf(FastShotInstructionFragment.this.pager.getCurrentItem() + 1), Integer.valueOf(FastShotInstructionFragment.this.pager.getAdapter().getItemCount())}));
                }
                // Action id 32 is the long-click action, given a custom label here.
                accessibilityNodeInfoCompat.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(32, FastShotInstructionFragment.this.getString(2131689832)));
            }
        });
    }

    /**
     * Delivered on the main thread. Type 30 pauses every animation and type 31 replays the current
     * page; other types are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint({"SecDev_Quality_03_1"})
    public void handleGuideAnimationWhenScrollingShot(GuideAnimationEvent guideAnimationEvent) {
        LogUtils2.info("FastShotInstructionFragment", "handleGuideAnimationWhenScrollingShot: " + guideAnimationEvent);
        if (guideAnimationEvent.getType() == 30) {
            playAllAnimations();
        } else if (guideAnimationEvent.getType() == 31) {
            refreshCurrentAnimation();
        }
    }

    /**
     * Records the new orientation and re-seats the current page through restoreCurrentPage. On a
     * foldable, adjustDialogParameters runs only when the aspect type differs from lastMode. Its
     * argument is true only in multi-window mode with a type other than 3.
     */
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int i = configuration.orientation;
        boolean isInMultiWindowMode = this.activity.isInMultiWindowMode();
        this.orientation = i;
        restoreCurrentPage();
        if (FensaBexUtil.isFoldable()) {
            int screenAspectType = FensaBexUtil.getScreenAspectType(this.context);
            if (this.lastMode != screenAspectType) {
                adjustDialogParameters(isInMultiWindowMode && screenAspectType != 3);
                this.lastMode = screenAspectType;
            }
        }
    }

    /**
     * The host must be a SettingMenuActivity, otherwise the cast throws. context, lastMode and
     * handler are set here because onCreateView and the page builders rely on them. The EventBus
     * registration made here is undone in onDestroy.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activity = (SettingMenuActivity) getActivity();
        SettingMenuActivity settingMenuActivity = this.activity;
        this.context = settingMenuActivity;
        this.orientation = getOrientation();
        EventBus.getDefault().register(this);
        this.lastMode = FensaBexUtil.getScreenAspectType(this.context);
        this.handler = new Handler(Looper.getMainLooper());
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // Inflates from the activity context instead of the inflater passed in, and without a
        // parent view.
        LayoutInflater from = LayoutInflater.from(this.context);
        this.rootView = from.inflate(2131492912, null);
        this.rootView.setImportantForAccessibility(1);
        this.guideTitle = (TextView) this.rootView.findViewById(2131296951);
        VPageIndicator vPageIndicator = (VPageIndicator) this.rootView.findViewById(2131296716);
        // Runs on a later main-thread turn through post, then turns off long-click on the page
        // indicator.
        vPageIndicator.post(new Runnable() {

            public void run() {
                vPageIndicator.setLongClickable(false);
            }
        });
        // The order of these adds fixes each page's position, and with it the tag reported for
        // that position.
        this.guidePages = new ArrayList();
        this.guidePages.add(createThreeFingerPage(from));
        this.guidePages.add(createFastKeyPage(from));
        this.guidePages.add(createQuaviToPage(from));
        this.guidePages.add(createLongPressPage(from));
        SmoothnessHelper.ViewPagerWrapper wrap = SmoothnessHelper.wrap(this.rootView.findViewById(2131296988));
        this.pager = wrap.viewPager2;
        wrap.setAdapter(new ViewListPagerAdapter(this.guidePages));
        wrap.addPageChangeListener(this);
        // A limit of 5 is above the four pages, so no page falls outside the offscreen window.
        this.pager.setOffscreenPageLimit(5);
        this.pager.setCurrentItem(0);
        // The pager itself is excluded from accessibility; the root view carries the description
        // and the delegate instead.
        this.pager.setImportantForAccessibility(2);
        this.pager.setFocusable(true);
        NightModeManager.getInstance().clearViewNightMode(this.pager);
        return this.rootView;
    }

    /**
     * Unregisters first so no event reaches the pages while they are torn down. It then pauses
     * every animation and clears and nulls guidePages. The null checks in forEachAnimation and
     * refreshCurrentAnimation allow for this.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        resetAnimations();
        super.onDestroy();
        ArrayList arrayList = this.guidePages;
        if (arrayList != null) {
            arrayList.clear();
            this.guidePages = null;
        }
    }

    public void onPageScrollStateChanged(int i) {
    }

    public void onPageScrolled(int i, float f, int i2) {
    }

    /**
     * Refreshes the animation and text, and rebuilds the accessibility delegate while TalkBack is
     * on. It sends event 128 (hover enter) from the root view on every selection except the first.
     */
    public void onPageSelected(int i) {
        LogUtils2.info("FastShotInstructionFragment", "onPageSelected: position " + i);
        refreshCurrentAnimation();
        if (TalkBackListener.Companion.isTalkBackEnabled()) {
            setupAccessibility();
            if (this.firstSelection) {
                this.firstSelection = false;
            } else {
                this.rootView.sendAccessibilityEvent(128);
            }
        }
        // The shared GESTURE_TEACH_TYPE parameter is set to the selected page's tag before it is
        // reported, for example "3" for position 2.
        HashMap hashMap = new HashMap(1);
        FensaBexEventParams fensaBexEventParams = FensaBexEventParams.GESTURE_TEACH_TYPE;
        fensaBexEventParams.setValue((String) ((View) this.guidePages.get(i)).getTag());
        hashMap.put(fensaBexEventParams.getName(), fensaBexEventParams.getValue());
        LogUtils2.info("FastShotInstructionFragment", "onPageSelected:teach type is " + fensaBexEventParams.getValue());
        EventReporter.report("A346|10031", hashMap);
    }

    /**
     * Re-seats the pager and replays the current page's animation each time the fragment becomes
     * visible.
     */
    public void onResume() {
        super.onResume();
        LogUtils2.info("FastShotInstructionFragment", "onResume: ");
        restoreCurrentPage();
        refreshCurrentAnimation();
    }
}
