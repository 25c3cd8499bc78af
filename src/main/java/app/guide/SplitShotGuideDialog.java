/*
 * Guide dialog for split shots, built on BaseGuideDialog, with one click listener and a dismiss
 * listener that both notify the inherited dismiss callback. Title, message and animation files are
 * fixed, while the custom-width flag and the animation height depend on the tablet check.
 * createDialog builds the dialog and shows it.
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

public class SplitShotGuideDialog extends BaseGuideDialog {

    public SplitShotGuideDialog(Context context) {
        super(context);
    }

    @Override
    public boolean usesCustomWidth() {
        // The same tablet check also selects the animation height below, so width handling and
        // height stay consistent.
        return FensaBexUtil.isTablet();
    }

    /**
     * Dismisses the dialog passed to the listener, then notifies the callback if one is set.
     */
    private void onPositiveClick(DialogInterface dialog, int which) {
        LogUtils2.log("FastShotSplitGuideDialog", "BUTTON_POSITIVE clicked");
        dialog.dismiss();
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
        return R.string.s_split;
    }

    @Override
    public int getLottieWidthRes() {
        return R.dimen.lottie_fastshot_width;
    }

    @Override
    public int getLottieHeightRes() {
        // On tablets a named dimension resource is returned; otherwise a raw resource id is
        // returned.
        if (FensaBexUtil.isTablet()) {
            return R.dimen.lottie_rennebex_height;
        } else {
            return 2131166061;
        }
    }

    public int getMessageRes() {
        return R.string.s_fast_shot_tips_2;
    }

    @Override
    public String getAnimationFile() {
        boolean isDarkMode = NightModeManager.getInstance().isNightMode(this.context);
        return isDarkMode ? "dialog_guide_split_shot_night.json" : "dialog_guide_split_shot.json";
    }

    @Override
    public void createDialog() {
        // A missing context stops creation before anything is built or shown.
        if (this.context == null) {
            LogUtils2.log("FastShotSplitGuideDialog", "mContext is null");
            return;
        }
        this.alertDialog = new VDialogBuilder(this.context, R.style.vdialogBaseStyle2)
                .J(getMessageRes())
                .p(createContentView())
                .m(this.context.getResources().getString(R.string.s_run_intelligent_grocery_shopping_entrance),
                        (dialog, which) -> onPositiveClick(dialog, which))
                .E((mdialog) -> onDismiss(mdialog))
                .a();
        // Runs after the builder chain has assigned alertDialog.
        show(true);
    }
}
