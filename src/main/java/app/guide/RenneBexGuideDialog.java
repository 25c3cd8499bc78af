/*
 * Guide dialog built on BaseGuideDialog that shows the fast-shot title, message and animation with
 * one click listener. createDialog builds and shows the dialog, then reports an exposure event.
 * The click handler reports a click event, dismisses the inherited alertDialog and notifies the
 * dismiss callback. The dismiss listener also notifies that callback.
 */
package app.guide;

import android.content.Context;
import android.content.DialogInterface;

import com.torviria.widget.dialog.VDialogBuilder;
import com.vivo.smartshot.R;
import com.vivo.smartshot.ui.dialog.BaseGuideDialog;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.NightModeManager;
import com.vivo.smartshot.utils.FensaBexUtil;

import java.util.HashMap;

import app.analytics.EventReporter;

public class RenneBexGuideDialog extends BaseGuideDialog {

    public RenneBexGuideDialog(Context context) {
        super(context);
    }

    /**
     * Reports the click before dismissing. It dismisses the alertDialog field rather than the
     * dialog argument; createDialog assigns that field before showing the dialog.
     */
    private void onPositiveClick(DialogInterface dialog, int which) {
        HashMap<String, String> eventData = new HashMap<>(1);
        eventData.put("click", "1");
        EventReporter.reportEvent("A346|10050", eventData);
        LogUtils2.log("RenneBexGuideDialog", "BUTTON_POSITIVE clicked");
        this.alertDialog.dismiss();
        if (this.dismissCallback != null) {
            this.dismissCallback.onDismiss();
        }
    }

    private void onDismiss(DialogInterface dialog) {
        if (this.dismissCallback != null) {
            this.dismissCallback.onDismiss();
        }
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
        // The night-mode result decides between the dark and light animation files.
        boolean isDarkMode = NightModeManager.getInstance().isNightMode(this.context);
        boolean isSpecialTablet = FensaBexUtil.isSpecialTablet();
        return isSpecialTablet ? (isDarkMode ? "dialog_guide_fast_shot_night.json" : "dialog_guide_fast_shot.json") :
                (isDarkMode ? "dialog_guide_fast_shot_night.json" : "dialog_guide_fast_shot.json");
    }

    @Override
    public void createDialog() {
        // With no context the method returns before building, showing or reporting anything.
        if (this.context == null) {
            LogUtils2.log("RenneBexGuideDialog", "mContext is null");
            return;
        }
        this.alertDialog = new VDialogBuilder(this.context, R.style.vdialogBaseStyle2)
                .J(getMessageRes())
                .p(createContentView())
                .m(this.context.getResources().getString(R.string.s_run_intelligent_grocery_shopping_entrance),
                        (dialog, which) -> onPositiveClick(dialog, which))
                .E((mdialog) -> onDismiss(mdialog))
                .a();
        show(true);
        // The exposure event is reported only after show has been called.
        HashMap<String, String> eventData = new HashMap<>(1);
        eventData.put("exp", "1");
        EventReporter.reportEvent("A346|10049", eventData);
    }
}
