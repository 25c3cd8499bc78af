// Stand-in for android.preference.VivoPreferenceBackground, the vendor framework's interface by which a
// preference names its row background (absent from android-all). Only the member the code implements is
// here.
package android.preference;

public interface VivoPreferenceBackground {
    int getBackgroundRes();
}
