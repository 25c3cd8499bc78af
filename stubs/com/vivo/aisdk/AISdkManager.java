// Stand-in for com.vivo.aisdk.AISdkManager, the entry of the vendor AI SDK (on-device recognition service).
// That service can't be had here: init records nothing and useCV hands out a CVFrame that answers every
// request with "unavailable". Only the members the code calls are here (FensaBexApp, SmartMosaicHelper).
package com.vivo.aisdk;

import android.content.Context;

import com.vivo.aisdk.cv.CVFrame;

public final class AISdkManager {
    private static final CVFrame CV_FRAME = new CVFrame();

    private AISdkManager() {
    }

    public static CVFrame useCV() {
        return CV_FRAME;
    }

    public static final class Builder {
        public Builder context(Context context) {
            return this;
        }

        public Builder userId(String userId) {
            return this;
        }

        public Builder appId(String appId) {
            return this;
        }

        public Builder stat(boolean stat) {
            return this;
        }

        public void init() {
        }
    }
}
