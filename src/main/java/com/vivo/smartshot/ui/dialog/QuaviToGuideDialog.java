/*
 * Guide dialog with an area-shot animation whose day or night file follows the current mode.
 * createDialog reports pop-window type 2, builds the dialog from the base content view and a
 * header, and shows it with unregistering on dismiss. One button only closes; the other opens
 * GoToTipsActivity first. Both run the dismiss callback and then report the click.
 */
package com.vivo.smartshot.ui.dialog;

import android.content.Context;
import android.content.Intent;

import app.analytics.EventReporter;

import com.torviria.widget.dialog.VDialogBuilder;
import com.vivo.smartshot.ui.GoToTipsActivity;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.NightModeManager;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.vdc.FensaBexEventParams;

import java.util.HashMap;

/**
 * 框选截屏引导弹窗
 */
public class QuaviToGuideDialog extends BaseGuideDialog {

    public QuaviToGuideDialog(Context context, boolean useOverlayType) {
        super(context, useOverlayType);
    }

    @Override
    public int getTitleRes() {
        return 2131689755;
    }

    @Override
    public int getLottieHeightRes() {
        return 2131165925;
    }

    @Override
    public String getAnimationFile() {
        // Read on every call, so the base class reload after a night-mode change picks up the
        // other file.
        return NightModeManager.getInstance().isNightModeUsed(context)
                ? "dialog_guide_area_shot_night.json" : "dialog_guide_area_shot.json";
    }


    @Override
    public void createDialog() {
        if (context == null) {
            LogUtils2.debug("FastShotGuideDialog", "mContext is null");
            return;
        }
        // Reported once per createDialog call, after the context check and before the dialog is
        // built or shown.
        EventReporter.reportParam(FensaBexEventParams.POP_WINDOW_TYPE.getName(),
                "2", "A346|10057");
        alertDialog = new VDialogBuilder(context, 2131755482)
                .J(getHeaderRes())
                .p(createContentView())
                .m(context.getResources().getString(2131689567), (dialog, which) -> {
                    // Each button dismisses, runs the callback, then reports event A346|10058 with
                    // popup type 2 and its own click type: 1 here, 2 for the tips button.
                    dialog.dismiss();
                    if (dismissCallback != null) {
                        dismissCallback.onDismiss();
                    }
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put(FensaBexEventParams.POP_WINDOW_TYPE.getName(), "2");
                    eventMap.put(FensaBexEventParams.POP_WINDOW_CLICK_BTN_TYPE.getName(), "1");
                    EventReporter.reportEvent("A346|10058", eventMap);
                })
                .F(dialog -> {
                    context.unregisterReceiver(navigationKeyReceiver);
                })
                .E(dialog -> {
                    if (dismissCallback != null) {
                        dismissCallback.onDismiss();
                    }
                })
                .C(2131689751, (dialog, which) -> {
                    // The tips activity starts before the dismiss, with NEW_TASK because context
                    // need not be an Activity.
                    Intent intent = new Intent(context, GoToTipsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    FensaBexUtil.startActivitySafely(context, intent, null);
                    dialog.dismiss();
                    if (dismissCallback != null) {
                        dismissCallback.onDismiss();
                    }
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put(FensaBexEventParams.POP_WINDOW_TYPE.getName(), "2");
                    eventMap.put(FensaBexEventParams.POP_WINDOW_CLICK_BTN_TYPE.getName(), "2");
                    EventReporter.reportEvent("A346|10058", eventMap);
                })
                .a();
        // true makes show install a dismiss listener that unregisters the receiver.
        show(true);
    }

    public int getHeaderRes() {
        return 2131689746;
    }
}
