// Stand-in for com.vivo.tipshelper.TipsHelperSdk, the vendor SDK that opens the system Tips app at a topic.
// The Tips app isn't on this host: setRunEnv keeps the environment and jumpToTips only logs the request.
// Only the members the code calls are here (FensaBexApp, GoToTipsActivity, FensaBexPrefsFragment).
package com.vivo.tipshelper;

import android.content.Context;
import android.util.Log;

public final class TipsHelperSdk {
    private static final String TAG = "TipsHelperSdk";
    private static final TipsHelperSdk INSTANCE = new TipsHelperSdk();

    private int mRunEnv;

    private TipsHelperSdk() {
    }

    public static TipsHelperSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    public void setRunEnv(int env) {
        mRunEnv = env;
    }

    public void jumpToTips(Context context, int topic, boolean newTask) {
        Log.i(TAG, "jumpToTips topic=" + topic + " newTask=" + newTask + " env=" + mRunEnv
                + ": Tips app not available");
    }
}
