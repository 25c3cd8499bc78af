// Stand-in for android.media.AudioFeatures, the vendor framework's audio-feature client (absent from
// android-all). There is no vendor audio service on this host: it reports no audio-mode events, so a
// registered callback is only called when the host itself calls its onCallback. Only the members the code
// calls are here.
package android.media;

import android.content.Context;

public class AudioFeatures {
    public AudioFeatures(Context context, String name, Object handler) {
    }

    public void registerAudioFeatureCallback(AudioFeatureCallback callback, String name, Object handler) {
    }

    public void unregisterAudioFeatureCallback(AudioFeatureCallback callback, String name, Object handler) {
    }

    public abstract static class AudioFeatureCallback {
        public AudioFeatureCallback(Context context, String name, Object handler) {
        }

        public abstract String onCallback(String params, Object extra);
    }
}
