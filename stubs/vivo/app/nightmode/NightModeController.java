// Stand-in for vivo.app.nightmode.NightModeController, the vendor framework's night-mode controller
// (absent from android-all). The code only reads its declared methods by reflection; this host has none
// of them, so infinite dark mode counts as unsupported.
package vivo.app.nightmode;

public final class NightModeController {
    private NightModeController() {
    }
}
