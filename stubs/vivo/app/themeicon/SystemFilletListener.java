// Stand-in for vivo.app.themeicon.SystemFilletListener, the vendor framework's listener for the system
// corner-roundness ("fillet") level (absent from android-all). Only the member the code calls is here.
package vivo.app.themeicon;

public abstract class SystemFilletListener {
    public abstract void onSystemFilletChanged(int level, int extra);
}
