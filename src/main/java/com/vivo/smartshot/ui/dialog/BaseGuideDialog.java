/*
 * Base for guide dialogs that builds an animated content view: a start-aligned title above a
 * Lottie animation whose file, height and optional width come from subclass hooks. It records the
 * fold state and night mode at build time. A layout-change listener on the content view compares
 * them with the current values: it reloads the animation, replays it on a resize, and resets the
 * button colors and background when either value changes. Subclasses build the dialog itself in
 * createDialog and pass the result of createContentView to the builder.
 */
package com.vivo.smartshot.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.vivo.smartshot.R;

import com.airbnb.lottie.LottieAnimationView;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.NightModeManager;
import com.vivo.smartshot.utils.FensaBexUtil;

public abstract class BaseGuideDialog extends BaseSimpleDialog {
    /**
     * Fold state and night mode as last seen. Both are set in createContentView and refreshed only
     * when the listener detects a change.
     */
    private boolean foldable;
    private boolean nightMode;

    /**
     * 对话框页面
     */
    public BaseGuideDialog(Context context) {
        super(context);
    }

    public BaseGuideDialog(Context context, boolean useOverlayType) {
        super(context, useOverlayType);
    }

    public abstract int getTitleRes();

    /**
     * Dimension resource for the animation width. It is read only when usesCustomWidth returns
     * true.
     */
    public int getLottieWidthRes() {
        return 0;
    }

    /**
     * The default false keeps the animation width from the inflated layout.
     */
    public boolean usesCustomWidth() {
        return false;
    }


    public abstract String getAnimationFile();

    /**
     * Must name a valid dimension resource, because createContentView always reads it with
     * getDimensionPixelSize.
     */
    public abstract int getLottieHeightRes();


    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(2131492903, null);
        TextView mTitleView = contentView.findViewById(R.id.title);
        mTitleView.setText(getTitleRes());
        mTitleView.setGravity(Gravity.START);
        LottieAnimationView mLottieAnimationView = contentView.findViewById(2131296344);
        if (usesCustomWidth()) {
            mLottieAnimationView.getLayoutParams().width = context.getResources().getDimensionPixelSize(getLottieWidthRes());
        }
        mLottieAnimationView.getLayoutParams().height = context.getResources().getDimensionPixelSize(getLottieHeightRes());
        mLottieAnimationView.setAnimation(getAnimationFile());
        NightModeManager.getInstance().clearViewNightMode(mLottieAnimationView);
        // Forced dark is turned off for the animation view, so night styling is left to the file
        // that getAnimationFile returns.
        mLottieAnimationView.setForceDarkAllowed(false);
        mLottieAnimationView.playAnimation();
        foldable = FensaBexUtil.isFoldableInnerScreen(context);
        nightMode = NightModeManager.getInstance().isNightModeUsed(context);
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LogUtils2.debug("BaseGuideDialog", "addOnLayoutChangeListener onLayoutChange");
                // isNightMode is true when night mode differs from the snapshot, not when night
                // mode is on. Example: the dialog is built in light mode (nightMode false) and the
                // system switches to dark, so this is true. The file is reloaded here, and the
                // last block restarts the animation and stores true. The next layout pass with no
                // mode change then computes false.
                boolean isNightMode = nightMode != NightModeManager.getInstance().isNightModeUsed(context);
                if (isNightMode) {
                    mLottieAnimationView.setAnimation(getAnimationFile());
                }
                // Any move or resize of the content view replays the animation. On flip devices
                // the dialog window type is also set to TYPE_APPLICATION.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    LogUtils2.debug("BaseGuideDialog", " onLayoutChange:left != oldLeft,top != oldTop ...");
                    mLottieAnimationView.playAnimation();
                    if (FensaBexUtil.isFlipDevice()) {
                        getAlertDialog().getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                    }
                }
                // The fold state is compared before the snapshot is refreshed below, so each
                // change is handled once. The button colors and the background are then fetched
                // from resources again.
                if (foldable != FensaBexUtil.isFoldableInnerScreen(context) || isNightMode) {
                    mLottieAnimationView.cancelAnimation();
                    mLottieAnimationView.playAnimation();
                    LogUtils2.debug("BaseGuideDialog", "isFoldableLargeScreen :" + foldable + ",  mIsNightMode:" + nightMode);
                    foldable = FensaBexUtil.isFoldableInnerScreen(context);
                    nightMode = NightModeManager.getInstance().isNightModeUsed(context);
                    getAlertDialog().d(DialogInterface.BUTTON_POSITIVE).setFillColor(ContextCompat.getColor(context, 2131099737));
                    getAlertDialog().d(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, 2131099737));
                    getAlertDialog().d(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, 2131099829));
                    getAlertDialog().c().setBackground(ContextCompat.getDrawable(context, 2131231443));
                }
            }
        });
        return contentView;
    }


}
