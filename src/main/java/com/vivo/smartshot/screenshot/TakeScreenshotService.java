/*
 * Handles each screenshot request that a bound client sends through the Messenger returned by
 * onBind. Every message is handled on the main-looper handler. Each message gets its own pair of
 * callbacks, tied to the Messenger that sent it. The request is checked for locked storage and for
 * an admin capture ban, turned into ScreenshotData, passed through RequestProcessor
 * asynchronously, and then taken by ScreenshotController. Replies travel back only through
 * reportUri and sendComplete. Unbinding calls the controller's onDone, and destroying the service
 * releases the controller.
 */
package com.vivo.smartshot.screenshot;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;

import com.android.internal.logging.UiEventLogger;
import com.android.internal.util.ScreenshotRequest;
import com.vivo.smartshot.R;
import com.vivo.smartshot.flags.FeatureFlags;
import com.vivo.smartshot.utils.LogUtils2;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * The screenshot service that the system binds (the framework's ScreenshotHelper, for the keys,
 * gestures, the floating ball and this app's own menu). Each message carries a ScreenshotRequest;
 * the reply is a SCREENSHOT_MSG_URI with the saved image's uri (null on failure), then a
 * SCREENSHOT_MSG_PROCESS_COMPLETE once the shot is finished, after which the system unbinds.
 */
public class TakeScreenshotService extends Service {
    private static final String TAG = "TakeScreenshotService";

    /** Same values as the framework's ScreenshotHelper. */
    static final int SCREENSHOT_MSG_URI = 1;
    static final int SCREENSHOT_MSG_PROCESS_COMPLETE = 2;

    /**
     * Told when the screenshot has been saved and its thumbnail is gone.
     */
    public interface FinishCallback {
        void onFinish();
    }

    /**
     * Told about a request that ends without a screenshot, or that finished.
     */
    public interface RequestCallback extends FinishCallback {
        void reportError();
    }

    private final ScreenshotController mScreenshot;
    private final UserManager mUserManager;
    private final DevicePolicyManager mDevicePolicyManager;
    private final UiEventLogger mUiEventLogger;
    private final ScreenshotNotificationManager mNotificationsController;
    private final Context mContext;
    private final Executor mBgExecutor;
    private final FeatureFlags mFeatureFlags;
    private final RequestProcessor mProcessor;
    /**
     * Binder messages are delivered on the main thread to handleMessage; the callback form means
     * Handler's own handleMessage is not used.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), this::handleMessage);

    public TakeScreenshotService(ScreenshotController screenshotController, UserManager userManager,
            DevicePolicyManager devicePolicyManager, UiEventLogger uiEventLogger,
            ScreenshotNotificationManager notificationsController, Context context, Executor bgExecutor,
            FeatureFlags featureFlags, RequestProcessor processor) {
        mScreenshot = screenshotController;
        mUserManager = userManager;
        mDevicePolicyManager = devicePolicyManager;
        mUiEventLogger = uiEventLogger;
        mNotificationsController = notificationsController;
        mContext = context;
        mBgExecutor = bgExecutor;
        mFeatureFlags = featureFlags;
        mProcessor = processor;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils2.debug(TAG, "onBind: " + intent);
        // Each bind wraps the same handler, so requests from every client run one after another on
        // the main thread.
        return new Messenger(mHandler).getBinder();
    }

    /**
     * The system unbinds when a shot is complete; whatever is still shown is removed.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils2.debug(TAG, "onUnbind");
        mScreenshot.onDone();
        // Returning false means a later bind goes through onBind again instead of onRebind.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils2.debug(TAG, "onDestroy");
        mScreenshot.release();
    }

    private boolean handleMessage(Message msg) {
        // Captured per message so the replies reach the client that sent this request, not
        // whichever client bound last.
        final Messenger replyTo = msg.replyTo;
        final Consumer<Uri> onSaved = (uri) -> reportUri(replyTo, uri);
        RequestCallback callback = new RequestCallbackImpl(replyTo);
        // The message object is expected to be a ScreenshotRequest.
        ScreenshotRequest request = (ScreenshotRequest) msg.obj;
        handleRequest(request, onSaved, callback);
        return true;
    }

    private void handleRequest(ScreenshotRequest request, Consumer<Uri> onSaved, RequestCallback callback) {
        LogUtils2.debug(TAG, "handleRequest: type " + request.getType() + ", source " + request.getSource());
        // Nothing can be written while the user's storage is still locked.
        if (!mUserManager.isUserUnlocked()) {
            LogUtils2.warn(TAG, "Skipping screenshot because storage is locked!");
            // The error notification is shown directly here. reportError then sends a null uri
            // followed by the completion message.
            mNotificationsController.showError(R.string.screenshot_failed_to_save_user_locked_text);
            callback.reportError();
            return;
        }
        // A null admin with USER_ALL asks whether capture is disabled by any admin for any user.
        if (mDevicePolicyManager.getScreenCaptureDisabled(null, UserHandle.USER_ALL)) {
            LogUtils2.warn(TAG, "Skipping screenshot because capture is disabled by policy");
            // The notification is posted to the background executor. The client is told of the
            // failure right away, without waiting for it.
            mBgExecutor.execute(() -> mNotificationsController.showError(R.string.screenshot_blocked_by_admin));
            callback.reportError();
            return;
        }
        ScreenshotData screenshot = ScreenshotData.create(request);
        // The region is handed over synchronously, before processAsync launches. It is therefore
        // set before takeScreenshot runs.
        mScreenshot.handleCallback(new ScreenRegionHelper(mContext).createRegion(request));
        // The processed data may be the same object with its fields rewritten, for example a
        // work-profile task image replacing the full-screen type.
        mProcessor.processAsync(screenshot, (processed) -> mScreenshot.takeScreenshot(processed, onSaved, callback));
    }

    private static void sendComplete(Messenger target) {
        try {
            LogUtils2.debug(TAG, "sendComplete: " + target);
            // The message has no target handler of its own; the client's Messenger delivers it. A
            // RemoteException, such as from a client that has died, is logged and dropped.
            target.send(Message.obtain(null, SCREENSHOT_MSG_PROCESS_COMPLETE));
        } catch (RemoteException e) {
            LogUtils2.debug(TAG, "ignored remote exception: " + e);
        }
    }

    private static void reportUri(Messenger target, Uri uri) {
        try {
            LogUtils2.debug(TAG, "reportUri: " + uri);
            // The uri travels as the message object; it is null on failure.
            target.send(Message.obtain(null, SCREENSHOT_MSG_URI, uri));
        } catch (RemoteException e) {
            LogUtils2.debug(TAG, "ignored remote exception: " + e);
        }
    }

    /**
     * Every path ends with SCREENSHOT_MSG_PROCESS_COMPLETE. The error path first sends a
     * SCREENSHOT_MSG_URI carrying null.
     */
    private static class RequestCallbackImpl implements RequestCallback {
        private final Messenger mReplyTo;

        RequestCallbackImpl(Messenger replyTo) {
            mReplyTo = replyTo;
        }

        @Override
        public void reportError() {
            reportUri(mReplyTo, null);
            sendComplete(mReplyTo);
        }

        @Override
        public void onFinish() {
            sendComplete(mReplyTo);
        }
    }
}
