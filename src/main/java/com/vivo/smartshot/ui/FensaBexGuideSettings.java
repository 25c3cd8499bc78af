/*
 * Shows the second-level guide settings page, a preference list whose entries each open a guide or
 * instruction screen. onCreate sets the window flag, inflates the layout, sets up the title bar
 * and loads the preference XML, then caches six Preference objects by key. onPreferenceTreeClick
 * matches the tapped preference against those cached objects and starts the matching activity,
 * sometimes with an extra that picks a mode. The title bar's back button only finishes this
 * activity.
 */
package com.vivo.smartshot.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.vivo.common.BbkTitleView;
import com.vivo.smartshot.R;
import com.vivo.smartshot.util.DeviceUtils;
import com.vivo.smartshot.settings.GuideAnimationAcitivity;
import com.vivo.smartshot.settings.ReocordInstructionActivity;
import com.vivo.smartshot.settings.ViewPagerGuideActivity;

/**
 * @Description: Smartshot设置项二级引导页
 */

public class FensaBexGuideSettings extends PreferenceActivity {
    private Preference scrollPref, recShotPref, lassoShotPref, paintShotPref, recordPref, rectShotPref;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen bounds, so content can sit
        // under the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.smart_shot_setting_layout);
        // Has to run after setContentView, because the title view is looked up in that layout and
        // findViewById would return null earlier.
        initTitleBar();
        addPreferencesFromResource(R.xml.guide_setting_preference);
        // findPreference only works after addPreferencesFromResource, and each key must match the
        // XML; a key that is not found leaves the field null, so its click branch can never match.
        scrollPref = findPreference("key_of_scroll");
        recShotPref = findPreference("key_of_rec_shot");
        lassoShotPref = findPreference("key_of_lasso_shot");
        paintShotPref = findPreference("key_of_paint_shot");
        recordPref = findPreference("key_of_record");
        rectShotPref = findPreference("key_of_rect_shot");

        listView = getListView();
        // Styles the list that PreferenceActivity builds from the loaded preferences.
        DeviceUtils.applyListViewStyle(this, listView);
    }

    private void initTitleBar() {
        BbkTitleView titleView = (BbkTitleView) findViewById(R.id.virus_setting_title);
        titleView.setCenterText(getResources().getString(R.string.screenshot));
        titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        titleView.showLeftButton();
        titleView.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Compares by reference, so this relies on the same Preference instances that onCreate
        // fetched; an unmatched preference starts nothing.
        if (scrollPref == preference) {
            Intent intent = new Intent();
            intent.setClass(this, ViewPagerGuideActivity.class);
            startActivity(intent);
        } else if (recShotPref == preference) {
            Intent intent = new Intent();
            intent.setClass(this, ReocordInstructionActivity.class);
            // ReocordInstructionActivity is opened three ways: with Is_Fun_Shot, with no extra
            // (record entry) and with Is_Rect_Shot.
            intent.putExtra("Is_Fun_Shot", true);
            startActivity(intent);
        } else if (lassoShotPref == preference) {
            Intent intent = new Intent();
            // The lasso and paint entries both open GuideAnimationAcitivity and differ only in
            // this Tag_Guide_Animation value, 100 here and 101 below.
            intent.putExtra("Tag_Guide_Animation", 100);
            intent.setClass(this, GuideAnimationAcitivity.class);
            startActivity(intent);
        } else if (paintShotPref == preference) {
            Intent intent = new Intent();
            intent.putExtra("Tag_Guide_Animation", 101);
            intent.setClass(this, GuideAnimationAcitivity.class);
            startActivity(intent);
        } else if (recordPref == preference) {
            Intent intent = new Intent();
            intent.setClass(this, ReocordInstructionActivity.class);
            startActivity(intent);
        } else if (rectShotPref == preference) {
            Intent intent = new Intent();
            intent.setClass(this, ReocordInstructionActivity.class);
            intent.putExtra("Is_Rect_Shot", true);
            startActivity(intent);
        }
        // Every click, matched or not, still goes to the superclass, and its result is returned.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
