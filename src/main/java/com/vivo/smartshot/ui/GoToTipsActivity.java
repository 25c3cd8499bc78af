/*
 * Hands off to the tips screen through TipsHelperSdk.jumpToTips, then finishes immediately without
 * showing any content.
 */
package com.vivo.smartshot.ui;

import android.app.Activity;
import android.os.Bundle;

import com.vivo.tipshelper.TipsHelperSdk;

public class GoToTipsActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TipsHelperSdk.getInstance().jumpToTips(this, 1, true);
        finish();
    }
}
