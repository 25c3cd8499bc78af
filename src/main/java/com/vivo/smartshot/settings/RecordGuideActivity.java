/*
 * Shows the recording guide screen and prepares the views that RecordGuideFragment later wires up.
 * onCreate locks orientation on foldables, registers a home key listener that closes the screen,
 * inflates the layout, sets the title bar through the parent class and fills the guide text. The
 * start button is only laid out here: the fragment fetches it through getStartButton and attaches
 * the click handling. The listener registered in onCreate is released in onDestroy.
 */
package com.vivo.smartshot.settings;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torviria.widget.button.VButton;
import com.vivo.smartshot.R;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.utils.FensaBexUtil;

import app.listener.HomeKeyListener;

import java.lang.ref.WeakReference;

public class RecordGuideActivity extends ScreenShotSettingsActivity {

    /**
     * Static weak handle to the most recently created instance, so it does not keep a finished
     * activity alive.
     */
    public static WeakReference activityRef = new WeakReference(null);

    private HomeKeyListener guideHelper;

    private VButton startButton;

    /**
     * Returns null until onCreate has run setContentView and findViewById.
     */
    public VButton getStartButton() {
        return startButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only foldables change orientation: aspect type 3 leaves it unspecified, and any other
        // type locks to portrait.
        if (FensaBexUtil.isFoldable()) {
            int i = FensaBexUtil.getScreenAspectType(this);
            if (i == 3) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        activityRef = new WeakReference(this);
        guideHelper = new HomeKeyListener(this);
        guideHelper.setCallback(new HomeKeyListener.HomeKeyCallback() {

            @Override
            public void onHomeKey() {
                finish();
            }

            @Override
            public void onRecentApps() {

            }
        });
        guideHelper.register();

        // The layout must be set before initTitleBarView and findViewById, which look up views
        // inside it.
        setContentView(R.layout.activity_record_guide_settings);

        initTitleBarView(
                RecordGuideActivity.this, getResources().getString(R.string.settings_content_label));

        final FensaBexApp fensaBexApp = FensaBexApp.getInstance();
        if (fensaBexApp != null) {
            fensaBexApp.stopFloatMainWindow();
        }

        TextView totalText = (TextView) findViewById(R.id.record_follow_text);
        final String threeFinger = getString(R.string.three_finger_down);
        final String appName = getString(com.vivo.smartshot.R.string.app_name);
        final String triangle = getString(R.string.smart_shot_triangle);
        // The format string is filled with the three-finger label, the triangle label and the app
        // name, in that order.
        String totalTextField = getString(R.string.record_guide_total_text, threeFinger, triangle, appName);
        totalText.setText(totalTextField);

        startButton = (VButton) findViewById(R.id.start_record_btn);
        final int navigationBarStatus = FensaBexUtil.getNavigationBarStatus(RecordGuideActivity.this);
        // With status 0 the bottom margin is the 6.5dp space minus the navigation bar height; e.g.
        // 20px minus 48px gives -28px, so the result can be negative.
        if (navigationBarStatus == 0) {
            int bottomDiffHeight = getResources().getDimensionPixelSize(R.dimen.v_space_6_5dp) -
                    FensaBexUtil.getNavigationBarHeight(RecordGuideActivity.this);
            ((ViewGroup.MarginLayoutParams) startButton.getLayoutParams()).setMargins(0, 0, 0, bottomDiffHeight);
        }

        if (FensaBexUtil.isTablet()) {
            FensaBexUtil.addHoverTarget(getHoverEffect(), startButton, 280, 0, 30);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset make a second call harmless.
        if (guideHelper != null) {
            guideHelper.unregister();
            guideHelper = null;
        }
    }
}
