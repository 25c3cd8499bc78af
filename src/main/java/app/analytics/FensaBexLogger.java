/*
 * Gives subclasses a log method that writes debug output under one tag while bConfig is true.
 */
package app.analytics;

import com.vivo.smartshot.utils.LogUtils2;

public abstract class FensaBexLogger {

    private boolean bConfig = true;

    public void log(String msg){
        if (this.bConfig) {
            LogUtils2.debug("VDC_FENSABEX_J_0", msg);
        }
    }
}
