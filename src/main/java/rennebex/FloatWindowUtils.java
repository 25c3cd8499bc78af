/*
 * Helpers for floating windows: a fixed array of window names that grows by one navigation-bar
 * name depending on the device, a short toast centered near the bottom of the screen, and a hook
 * that hands the context to QuitFensaBexUtils.
 */
package rennebex;

import android.content.Context;
import android.widget.Toast;

import com.vivo.smartshot.utils.QuitFensaBexUtils;
import com.vivo.smartshot.utils.FensaBexUtil;

import java.util.ArrayList;

import rennebex.RenneBexState;

public abstract class FloatWindowUtils {
    /**
     * The order is fixed: the listed names first, then NavigationBar0 when it is allowed, then
     * FreeformMini as the last entry in every case.
     */
    public static String[] getExcludedWindowNames(boolean includeNavigationBar) {
        ArrayList arrayList = new ArrayList();
        arrayList.add("FensaBexMainFloatView");
        arrayList.add("RennebexDisplay");
        arrayList.add("ThumbnailFloatingWindow");
        arrayList.add("ScreenshotAnimation");
        arrayList.add("FloatingBallIdleView");
        arrayList.add("FloatingBallEdgeView");
        arrayList.add("FloatingBallExpandedView");
        arrayList.add("FloatingBallContent");
        arrayList.add("FloatingBallDragView");
        arrayList.add("ScreenRecordTrackBall");
        arrayList.add("screen_record_menu");
        arrayList.add("Jovi_FloatWindow");
        arrayList.add("Jovi_FloatWindow_bg");
        arrayList.add("Jovi_FloatWindow_ico");
        arrayList.add("Jovi_FloatWindow_lgb");
        arrayList.add("LightEffectView");
        arrayList.add("CapacityKey");
        arrayList.add("VirtualButtonPress");
        arrayList.add("VivoFensaBexRectRecordFrame");
        arrayList.add("VivoFensaBexRectRecordMenu");
        arrayList.add("FensaBexMainFloatView");
        arrayList.add("WINDOW_SHOT_MENU");
        arrayList.add("SuperShotWindowShotView");
        arrayList.add("QSCenter");
        arrayList.add("NotificationShade");
        arrayList.add("VivoActionsDialog");
        arrayList.add("UpSlideTransparentView");
        arrayList.add("VivoVolumeDialogImpl");
        arrayList.add("TITLE_AREA_RECT_TIP_VIEW");
        arrayList.add("BbkLogFloatingWindow");
        // The navigation bar is listed only when requested and the device is a phone, a flip
        // device, or a foldable with aspect type 2. The aspect check runs only for foldables and
        // reads RenneBexState.context.
        if ((FensaBexUtil.isPhone() || FensaBexUtil.isFlipDevice() || (FensaBexUtil.isFoldable() && FensaBexUtil.getScreenAspectType(RenneBexState.context) == 2)) && includeNavigationBar) {
            arrayList.add("NavigationBar0");
        }
        arrayList.add("FreeformMini");
        return (String[]) arrayList.toArray(new String[0]);
    }

    public static void showToast(Context context, String message) {
        // Duration 0 is Toast.LENGTH_SHORT, and gravity 81 is Gravity.BOTTOM |
        // Gravity.CENTER_HORIZONTAL (80 + 1); a dimension resource, in pixels, lifts the toast
        // from the bottom edge.
        Toast makeText = Toast.makeText(context, message, 0);
        makeText.setGravity(81, 0, context.getResources().getDimensionPixelSize(2131166164));
        makeText.show();
    }

    /**
     * Its only action is QuitFensaBexUtils.quit.
     */
    public static void initUtils(Context context) {
        QuitFensaBexUtils.returnToLauncher(context);
    }
}
