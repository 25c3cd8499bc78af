package com.vivo.smartshot.ui;

import android.os.Bundle;

import com.vivo.smartshot.R;
import com.vivo.smartshot.settings.ScreenShotSettingsActivity;

/**
 * The settings screen: the title bar, then the gesture guide pages (FastShotInstructionFragment),
 * then the switches (FensaBexPrefsFragment). Opened by its own action from the settings search and
 * by the edit screen, which may name a row to highlight in ":settings:fragment_args_key".
 */
public class SettingMenuActivity extends ScreenShotSettingsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_menu);
        initTitleBarView(this, getString(R.string.app_name));
    }
}
