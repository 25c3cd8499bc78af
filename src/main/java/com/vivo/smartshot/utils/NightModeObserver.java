/*
 * A content observer whose change handling depends on the type set through setType. "AREA_SHOT"
 * calls the shared controller's onNightModeChanged, and "SCROLL_SHOT" broadcasts
 * "night.mode.change" to UnexpectedEventReceiver. Any other type, or none, does nothing.
 */
package com.vivo.smartshot.utils;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.text.TextUtils;

import share.ShareResultHandler;
import com.vivo.smartshot.rennebex.view.UnexpectedEventManager;
import com.vivo.smartshot.ui.FensaBexApp;

public class NightModeObserver extends ContentObserver {
    private final String mTag = "NightModeObserver";
    private String mType;

    NightModeObserver(Handler handler) {
        super(handler);
    }

    public void setType(String type) {
        this.mType = type;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        LogUtils2.debugTag("NightModeObserver", "onChange:" + selfChange + ",type:"+mType);
        // Until setType gives a non-empty type, each change is only logged.
        if (TextUtils.isEmpty(this.mType)) {
            return;
        }
        String str = this.mType;
        if (!str.equals("AREA_SHOT")) {
            if (str.equals("SCROLL_SHOT")) {
                Context context = FensaBexApp.getInstance().getApplicationContext();
                Intent intent = new Intent(context, UnexpectedEventManager.UnexpectedEventReceiver.class);
                intent.setAction("night.mode.change");
                context.sendBroadcast(intent);
                return;
            }
            return;
        }
        // Errors from the controller, including a null controller, are logged instead of escaping
        // the observer callback.
        try {
            ShareResultHandler.getInstance().getController().onNightModeChanged();
        }
        catch (Exception ex){
            LogUtils2.errorTag("NightModeObserver", ex.toString());
        }
    }
}
