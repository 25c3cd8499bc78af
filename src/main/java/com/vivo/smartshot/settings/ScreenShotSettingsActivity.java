/*
 * Base activity that keeps the settings toolbar and gives it to subclasses and fragments through
 * getToolbar. Subclasses call initTitleBarView after setContentView; until then getToolbar returns
 * null.
 */
package com.vivo.smartshot.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.smartshot.R;
import com.vivo.widget.hover.app.HoverFragmentActivity;

public class ScreenShotSettingsActivity extends HoverFragmentActivity {
    private VToolbar mToolbar;

    public VToolbar getToolbar() {
        return mToolbar;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing when the layout has no toolbar view. Otherwise it sets the title and a
     * navigation click that finishes the given activity.
     */
    public void initTitleBarView(final Activity activity, String title) {
        mToolbar = (VToolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setTitle(title);
            mToolbar.setNavigationIcon(3859);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity(activity, v);
                }
            });
        }
    }

    private static void finishActivity(final Activity activity, final View view) {
        activity.finish();
    }

}
