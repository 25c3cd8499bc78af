// Stand-in for vivo.app.vivoscreenshot.IVivoScreenshotManager, the vendor window-manager extension
// that scrolls the app in front for a long screenshot (longScreenShot commands) and calls the bound
// IVivoScreenshotClient back. The app reaches it by reflection (CommandUtil); only those members.
package vivo.app.vivoscreenshot;

public interface IVivoScreenshotManager {
    boolean bindConnection(IVivoScreenshotClient client, int displayId);

    boolean longScreenShot(int command, boolean sync);

    void setForceMoveDis(int distance, float duration);

    void setKeepTouchStartY(boolean enable);

    void setForceStartPos(int x, int y);

    void setStopDrawEnable(boolean enable);

    void setWaitTimeForCallBack(long time);

    void setXOffsetEnable(boolean enable);
}
