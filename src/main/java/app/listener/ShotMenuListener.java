/*
 * Click handler for a floating shortcut menu. The close button stops the floating window; each
 * other entry starts a rectangle, full or scroll screenshot, or a full or area screen recording,
 * through ModeFactory. A click 600 ms or less after the last accepted one is dropped. Each entry
 * that starts something disables its view for 500 ms, and a main-looper message re-enables it.
 * Accepted clicks on close or an entry report an analytics event with is_private, in_out and
 * is_click values. Without mounted storage, the entries only show a toast.
 */
package app.listener;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import app.analytics.EventReporter;
import app.shot.factory.ModeFactory;

import com.vivo.smartshot.R;
import com.vivo.smartshot.base.BaseFunction;
import com.vivo.smartshot.listener.TalkBackListener;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.XSpaceUtils;
import com.vivo.vdc.FensaBexEventParams;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ShotMenuListener implements View.OnClickListener {
    private long lastClickTime;
    /**
     * Uses the main looper, so setEnabled runs on the UI thread; message 1120 carries the view to
     * re-enable.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            if (message.what == 1120) {
                View view = (View) message.obj;
                view.setEnabled(true);
            }
        }
    };
    private Context context;

    public ShotMenuListener(Context context) {
        this.context = context;
    }

    private void disableTemporarily(View view) {
        // With TalkBack on, the view stays enabled and only the 600 ms click guard applies.
        if (!TalkBackListener.Companion.isTalkBackEnabled()) {
            view.setEnabled(false);
            Message msg = this.handler.obtainMessage(1120, view);
            this.handler.sendMessageDelayed(msg, 500L);
        }
    }

    @Override
    public void onClick(View view) {
        long currTimeMillis = System.currentTimeMillis();
        LogUtils2.i("ShotMenuListener", "currTimeMillis - lastTimeMillis = " + (currTimeMillis - lastClickTime));
        // Wall-clock time. lastClickTime is updated only for accepted clicks, so taps every 400 ms
        // alternate between accepted and dropped. The first click is always accepted because
        // lastClickTime starts at 0.
        if (currTimeMillis - lastClickTime > 600) {
            lastClickTime = currTimeMillis;
            // is_private is 2 when XSpaceUtils reports its launcher enabled, else 1. in_out is 2
            // on the foldable outer screen, else 1.
            Map map = new HashMap(1);
            if (XSpaceUtils.isXSpaceLauncherEnabled()) {
                map.put("is_private", "2");
            } else {
                map.put("is_private", "1");
            }
            if (FensaBexUtil.isFoldableOuterScreen(context)) {
                map.put("in_out", String.valueOf(2));
            } else {
                map.put("in_out", String.valueOf(1));
            }
            // Close is handled before the storage check, so it works even without mounted storage;
            // it reports is_click 0.
            if (view.getId() == R.id.iv_close) {
                LogUtils2.i("ShotMenuListener", "onClick ->  X ");
                FensaBexApp.getInstance().stopFloatMainWindow();
                map.put("is_click", "0");
                EventReporter.report("A346|10046", map);
                return;
            }
            // "mounted" is the value of Environment.MEDIA_MOUNTED. Any other state shows a toast
            // and starts nothing.
            if (!(Environment.getExternalStorageState().equals("mounted"))) {
                Toast.makeText(context, context.getString(R.string.shot_storage_available_text),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Each case disables the view, starts its mode and reports its own is_click code. Ids
            // not listed do nothing beyond updating lastClickTime.
            switch (view.getId()) {
                case R.id.rect_shot_text: {
                    LogUtils2.i("ShotMenuListener", "onClick ->  rect_shot_text ");
                    this.disableTemporarily(view);
                    // Only the rectangle shot sets LAUNCH_AREA_SHOW_WAY, and it does so before
                    // onDone runs.
                    FensaBexEventParams.LAUNCH_AREA_SHOW_WAY.setValue("1");
                    // requireNonNull throws NullPointerException if the factory returns null, so
                    // the report after it is skipped.
                    Objects.requireNonNull(ModeFactory.createMode(
                            "SHOT")
                            .createCapturer(BaseFunction.RECT_SHOT))
                                    .onDone(context);
                    map.put("is_click", "2");
                    EventReporter.report("A346|10046", map);
                    break;
                }
                case R.id.screen_record_text: {
                    LogUtils2.i("ShotMenuListener", "onClick ->  screen_record_text ");
                    this.disableTemporarily(view);
                    // Both recording entries pass false to onStateChanged.
                    Objects.requireNonNull(ModeFactory.createMode(
                            "RECORD")
                            .createRecorder(BaseFunction.FULL_SCREEN_RECORD))
                                    .onStateChanged(this.context, false);
                    map.put("is_click", "3");
                    EventReporter.report("A346|10046", map);
                    break;
                }
                case R.id.area_record_text: {
                    LogUtils2.i("ShotMenuListener", " onClick -> startAreaRecord");
                    this.disableTemporarily(view);
                    Objects.requireNonNull(ModeFactory.createMode(
                            "RECORD")
                            .createRecorder(BaseFunction.AREA_SCREEN_RECORD))
                                    .onStateChanged(this.context, false);
                    map.put("is_click", "4");
                    EventReporter.report("A346|10046", map);
                    break;
                }
                case R.id.screen_shot_text: {
                    LogUtils2.i("ShotMenuListener", "onClick ->  screen_shot_text ");
                    this.disableTemporarily(view);
                    Objects.requireNonNull(ModeFactory.createMode(
                            "SHOT")
                            .createCapturer(BaseFunction.SCREEN_SHOT))
                                    .onDone(this.context);
                    map.put("is_click", "5");
                    EventReporter.report("A346|10046", map);
                    break;
                }
                case R.id.scroll_shot_text: {
                    LogUtils2.i("ShotMenuListener", "onClick ->  scroll_shot_text ");
                    this.disableTemporarily(view);
                    Objects.requireNonNull(
                            ModeFactory.createMode("SHOT").createCapturer(BaseFunction.SCROLL_SHOT))
                                    .onDone(this.context);
                    map.put("is_click", "1");
                    EventReporter.report("A346|10046", map);
                    break;
                }
            }
        }
    }
}
