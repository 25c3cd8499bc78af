/*
 * Closes system panels: the status bar through WindowFlagUtils, and a separate upslide panel
 * through a broadcast limited to one package. collapseAllPanels does both, in that order.
 */
package com.vivo.smartshot.utils;

import android.content.Context;
import android.content.Intent;

import floatwindow.WindowFlagUtils;

public abstract class PanelCollapser {

    public static void collapseStatusBar(Context context) {
        WindowFlagUtils.collapseStatusBarPanels(context);
    }

    public static void collapseUpslidePanel(Context context) {
        Intent intent = new Intent("vivo.intent.action.COLLAPSE_UPSLIDE_PANEL");
        intent.setPackage("com.vivo.upslide");
        context.sendBroadcast(intent);
    }

    public static void collapseAllPanels(Context context) {
        collapseStatusBar(context);
        collapseUpslidePanel(context);
    }

}
