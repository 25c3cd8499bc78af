/*
 * Guide dialog for the fast-shot feature, built on BaseGuideDialog, from which it inherits the
 * context, dismiss callback, alertDialog field, content view and show. createDialog reports an
 * exposure event, builds the dialog with the message, the content view, two click listeners and a
 * dismiss listener, then shows it. Both click handlers dismiss the dialog, notify the callback and
 * report the same click event, differing only in the button-type value.
 */
package app.guide;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.torviria.widget.dialog.VDialogBuilder;
import com.vivo.smartshot.R;
import com.vivo.smartshot.ui.GoToTipsActivity;
import com.vivo.smartshot.ui.dialog.BaseGuideDialog;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.NightModeManager;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.vdc.FensaBexEventParams;

import java.util.HashMap;

import app.analytics.EventReporter;

public class FastShotGuideDialog extends BaseGuideDialog {

    public FastShotGuideDialog(Context context) {
        super(context);
    }

    /**
     * The dialog is dismissed and the callback notified before the event is sent; button type "1"
     * tells this click apart from the tips click.
     */
    private void onPositiveClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.dismissCallback != null) {
            this.dismissCallback.onDismiss();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put(FensaBexEventParams.POP_WINDOW_TYPE.getName(), "1");
        map.put(FensaBexEventParams.POP_WINDOW_CLICK_BTN_TYPE.getName(), "1");
        EventReporter.reportEvent("A346|10058", map);
    }

    /**
     * Invoked through the listener handed to the builder; a null callback is skipped.
     */
    private void onDismiss(DialogInterface dialog) {
        if (this.dismissCallback != null) {
            this.dismissCallback.onDismiss();
        }
    }

    /**
     * Starts the tips activity from the stored context through startActivitySafely, then dismisses
     * and notifies like the other handler, reporting button type "2".
     */
    private void onTipsClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.context, GoToTipsActivity.class);
        intent.addFlags(268435456);
        FensaBexUtil.startActivitySafely(this.context, intent, null);
        dialog.dismiss();
        if (this.dismissCallback != null) {
            this.dismissCallback.onDismiss();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put(FensaBexEventParams.POP_WINDOW_TYPE.getName(), "1");
        map.put(FensaBexEventParams.POP_WINDOW_CLICK_BTN_TYPE.getName(), "2");
        EventReporter.reportEvent("A346|10058", map);
    }

    @Override
    public int getTitleRes() {
        return R.string.s_fast_shot;
    }

    @Override
    public int getLottieHeightRes() {
        return R.dimen.lottie_fastshot_height;
    }

    public int getMessageRes() {
        return R.string.s_fast_shot_open_tips;
    }

    @Override
    public String getAnimationFile() {
        // The night-mode check is made on each call and picks the dark or light animation file.
        boolean isDarkMode = NightModeManager.getInstance().isNightMode(this.context);
        return isDarkMode ? "dialog_guide_fast_shot_night.json" : "dialog_guide_fast_shot.json";
    }

    @Override
    public void createDialog() {
        // Without a context nothing is built or shown and no event is reported.
        if (this.context == null) {
            LogUtils2.log("FastShotGuideDialog", "mContext is null");
            return;
        }
        // The exposure event is sent before the dialog is built and shown.
        EventReporter.reportSingleParamEvent(FensaBexEventParams.POP_WINDOW_TYPE.getName(), "1", "A346|10057");
        this.alertDialog = new VDialogBuilder(this.context, R.style.vdialogBaseStyle6)
                .J(getMessageRes())
                .p(createContentView())
                .m(this.context.getResources().getString(R.string.s_run_intelligent_grocery_shopping_entrance),
                        (dialog, which) -> onPositiveClick(dialog, which))
                .E((mdialog) -> onDismiss(mdialog))
                .C(R.string.s_run_intelligent_grocery_shopping_entrance_tips,
                        (dialog, which) -> onTipsClick(dialog, which))
                .a();
        // Runs only after the builder chain has assigned alertDialog.
        show(true);
    }
}
