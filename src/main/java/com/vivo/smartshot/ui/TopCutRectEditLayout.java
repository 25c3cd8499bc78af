/*
 * Forwards orientation changes to a Handler as message 1114 and does nothing more with the
 * configuration. setHandler has to be called before any portrait or landscape change arrives,
 * because sendRefreshMessage uses the handler field without a null check.
 */
package com.vivo.smartshot.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vivo.smartshot.utils.LogUtils2;

public class TopCutRectEditLayout extends FrameLayout {
    private final String TAG = "TopCutRectEditLayout";
    private Handler handler;

    public TopCutRectEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stored for sendRefreshMessage; it replaces any earlier handler.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void sendRefreshMessage() {
        // The message carries no data; the receiver reads the new layout state itself.
        handler.sendEmptyMessage(1114);
    }

    /**
     * screen direction changed listener
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Portrait and landscape trigger the same message; an undefined orientation is ignored.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                LogUtils2.d(TAG, "Configuration.ORIENTATION_PORTRAIT");
                sendRefreshMessage();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                LogUtils2.d(TAG, "Configuration.ORIENTATION_LANDSCAPE");
                sendRefreshMessage();
                break;
        }
    }
}
