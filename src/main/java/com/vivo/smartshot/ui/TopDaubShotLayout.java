/*
 * Frame layout that reports orientation changes to a handler. When the view gets a configuration
 * change whose orientation is landscape or portrait, it logs that orientation and sends empty
 * message 1115 to the handler set through setHandler. Any other orientation value is ignored.
 */
package com.vivo.smartshot.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vivo.smartshot.utils.LogUtils2;

public class TopDaubShotLayout extends FrameLayout {
    private Handler handler = null;

    public TopDaubShotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Needs setHandler to have been called with a non-null handler before a landscape or portrait
     * change arrives, because the field starts as null.
     */
    private void notifyOrientationChanged() {
        // post the orientation change to the handler
        handler.sendEmptyMessage(1115);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                LogUtils2.log("TopDaubShotLayout", "Configuration.ORIENTATION_LANDSCAPE");
                notifyOrientationChanged();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                LogUtils2.log("TopDaubShotLayout", "Configuration.ORIENTATION_PORTRAIT");
                notifyOrientationChanged();
                break;
            default:
                break;
        }
    }
}
