package com.vivo.smartshot.screenshot;

import android.app.ActivityTaskManager;
import android.app.IAssistDataReceiver;
import android.app.assist.AssistContent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.vivo.smartshot.utils.LogUtils2;

import java.util.concurrent.Executor;

/**
 * Asks the system for the assist content of a task (for example the web page it shows). The
 * request goes out on the background executor; the answer comes back on the main executor, and
 * only when the task supplied content.
 */
public class DisplayInfo {
    private static final String TAG = "DisplayInfo";

    /** Key of the AssistContent in the bundle the system sends back. */
    private static final String ASSIST_KEY_CONTENT = "content";

    /**
     * Receives the task's assist content.
     */
    public interface Callback {
        void onAssistContentAvailable(AssistContent assistContent);
    }

    private final Context context;
    private final Executor mainExecutor;
    private final Executor bgExecutor;

    public DisplayInfo(Context context, Executor mainExecutor, Executor bgExecutor) {
        this.context = context;
        this.mainExecutor = mainExecutor;
        this.bgExecutor = bgExecutor;
    }

    public void requestAssistContent(int taskId, Callback callback) {
        bgExecutor.execute(() -> {
            try {
                ActivityTaskManager.getService().requestAssistDataForTask(
                        new AssistDataReceiver(callback, mainExecutor), taskId,
                        context.getPackageName(), context.getAttributionTag());
            } catch (RemoteException e) {
                LogUtils2.e(TAG, "requestAssistContent failed: " + e.getMessage());
            }
        });
    }

    private static final class AssistDataReceiver extends IAssistDataReceiver.Stub {
        private final Callback callback;
        private final Executor executor;

        AssistDataReceiver(Callback callback, Executor executor) {
            this.callback = callback;
            this.executor = executor;
        }

        @Override
        public void onHandleAssistData(Bundle data) {
            AssistContent content = data.getParcelable(ASSIST_KEY_CONTENT, AssistContent.class);
            if (content == null) {
                LogUtils2.e(TAG, "assist data without AssistContent");
                return;
            }
            executor.execute(() -> callback.onAssistContentAvailable(content));
        }

        @Override
        public void onHandleAssistScreenshot(Bitmap screenshot) {
        }
    }
}
