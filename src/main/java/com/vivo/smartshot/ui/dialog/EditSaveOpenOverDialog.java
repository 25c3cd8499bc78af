/*
 * Dialog that points the user to the open_edit_cover setting, with a header and title but no
 * animated content. One button reports click type 4 and closes. The other closes, reports click
 * type 5 on the single-thread pool, opens SettingMenuActivity on the open_edit_cover entry and
 * posts a HighLightEvent for it. One closing handler unregisters the receiver, stores the
 * first-save flag and runs the dismiss callback; another only runs the callback.
 */
package com.vivo.smartshot.ui.dialog;

import android.content.Context;
import android.content.Intent;

import app.analytics.EventReporter;
import prefs.FensaBexPrefs;

import com.torviria.widget.dialog.VDialogBuilder;
import com.vivo.smartshot.event.HighLightEvent;
import com.vivo.smartshot.ui.SettingMenuActivity;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.ThreadPoolUtils;
import com.vivo.vdc.FensaBexEventParams;

import java.util.HashMap;

/**
 * 截屏编辑第一次保存后 配置开启提醒对话框
 */
public class EditSaveOpenOverDialog extends BaseGuideDialog {


    public EditSaveOpenOverDialog(Context context) {
        super(context);
    }

    @Override
    public int getTitleRes() {
        return 2131689778;
    }

    @Override
    public int getLottieHeightRes() {
        return 0;
    }

    @Override
    public String getAnimationFile() {
        return "";
    }

    @Override
    public void createDialog() {
        if (context == null) {
            LogUtils2.debug("EditSaveOpenOverDialog", "mContext is null");
            return;
        }
        alertDialog = new VDialogBuilder(context, 2131755482)
                .J(getHeaderRes())
                .z(getTitleRes())
                .C(2131689534, (dialog, which) -> {
                    // Neither button handler calls the callback itself: the dismiss listener
                    // below does, once for either button.
                    HashMap<String, String> eventMap = new HashMap<>();
                    // Both buttons report event A346|10058 with pop-window type 5 and differ only
                    // in the click type.
                    eventMap.put(FensaBexEventParams.POP_WINDOW_TYPE.getName(), "5");
                    eventMap.put(FensaBexEventParams.POP_WINDOW_CLICK_BTN_TYPE.getName(), "4");
                    EventReporter.reportEvent("A346|10058", eventMap);
                    dialog.dismiss();
                })
                .m(context.getResources().getString(2131689667), (dialog, which) -> {
                    // The dialog is dismissed before the settings screen starts. This button's
                    // event report runs on the single-thread pool rather than inline.
                    dialog.dismiss();
                    ThreadPoolUtils.getSingleThreadPool().execute(() -> {
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put(FensaBexEventParams.POP_WINDOW_TYPE.getName(), "5");
                        eventMap.put(FensaBexEventParams.POP_WINDOW_CLICK_BTN_TYPE.getName(), "5");
                        EventReporter.reportEvent("A346|10058", eventMap);
                    });
                    Intent intent = new Intent(context, SettingMenuActivity.class);
                    // NEW_TASK is required when starting an activity from a context that is not an
                    // Activity, which context may be here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(":settings:fragment_args_key", "open_edit_cover");
                    FensaBexUtil.startActivitySafely(context, intent, null);
                    // Posts the same key as the fragment argument to EventBus subscribers.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new HighLightEvent("open_edit_cover"));
                })
                .F(dialog -> {
                    context.unregisterReceiver(navigationKeyReceiver);
                    // The flag write and the click-5 report share the single-thread pool, so they
                    // run one at a time in the order they were submitted.
                    ThreadPoolUtils.getSingleThreadPool().execute(() -> {
                        saveEditFlag();
                    });

                    if (dismissCallback != null) {
                        dismissCallback.onDismiss();
                    }
                })
                .E(dialog -> {
                    if (dismissCallback != null) {
                        dismissCallback.onDismiss();
                    }
                })
                .a();
        // With false, show adds no unregistering dismiss listener; the handler above unregisters
        // the receiver instead.
        show(false);
    }

    public int getHeaderRes() {
        return 2131689899;
    }

    /**
     * Stores true under key_edit_first_save through FensaBexPrefs. It is called from the
     * single-thread pool, off the main thread.
     */
    private void saveEditFlag() {
        FensaBexPrefs.putBoolean2(context, "key_edit_first_save", true);
    }
}
