/*
 * Moves a shared screenshot's media entry into the gallery recycle bin through a bound remote
 * service, once a system share reports success. The broadcast receiver decides for each share
 * result whether to bind. A new connection, or a service that is already bound, runs a
 * MediaSaveTask on the fixed pool, and insertIntoBin calls the service with a callback. Unbinding
 * happens on the handler, either right after the callback or 3 seconds after the insert, whichever
 * comes first. setContext and setHandler must be called before the receiver is registered or a
 * bind starts.
 */
package com.vivo.smartshot.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.UserHandle;

import com.vivo.smartshot.ui.MediaSaveTask;
import com.vivo.smartshot.ui.FensaBexApp;

import bus.LiveDataBus;
import app.config.DeviceConfig2;
import gallery.IGalleryService;
import gallery.ShareCallbacks;
import share.ShareResultHandler;
import state.ShareState;

public class GalleryServiceUtils {
    private String TAG = "GalleryServiceUtils";
    private Context context;
    private IGalleryService galleryService;
    /**
     * Static and created once in getGalleryConnection, so every bind and unbind uses the same
     * connection object.
     */
    private static ServiceConnection galleryConnection;
    private MediaSaveTask shareTask;
    private Handler handler;
    /**
     * Action of the share-done broadcast. The receiver registered for it requires senders to hold
     * the notify permission.
     */
    private final String SHARE_DONE_ACTION = "vivo.intent.system_share_done";
    private final String EXTRA_SHARE_SUCCESS = "share_success";
    /**
     * Broadcasts aimed at any other package are ignored, apart from clearing the sharing flag.
     */
    private final String PACKAGE_NAME = "com.vivo.smartshot";
    /**
     * A single instance, so that removeCallbacks can cancel a pending delayed unbind.
     */
    private UnbindServiceTask unbindTask = new UnbindServiceTask();

    private GalleryServiceUtils() {
    }

    private static abstract class SingletonHolder {
        private static final GalleryServiceUtils instance = new GalleryServiceUtils();
    }

    public static GalleryServiceUtils getInstance() {
        return SingletonHolder.instance;
    }

    private class UnbindServiceTask implements Runnable {

        @Override
        public void run() {
            LogUtils2.info(TAG, "unbindGalleryService");
            // Both checks make repeated runs harmless. After the first unbind galleryService is
            // null, so a later queued run does nothing.
            if (galleryConnection != null && galleryService != null) {
                context.unbindService(galleryConnection);
                galleryService = null;
            }
        }
    }

    private ShareCallbacks resultCallback = new ShareCallbacks.ShareResultCallback() {

        @Override
        public void onResult(Uri newUri, String path) {
            LogUtils2.info(TAG, "onResult uri = " + newUri + ", filepath = " + path);
            // Cancels the pending 3-second unbind and unbinds promptly on the handler thread
            // instead.
            handler.removeCallbacks(unbindTask);
            handler.post(unbindTask);
        }
    };

    /**
     * When no service is held, it binds and leaves the task to onServiceConnected. When one is
     * held, it cancels any pending unbind so the service stays up, and runs the task at once.
     */
    private void bindGalleryService() {
        LogUtils2.info(TAG, "bindGalleryService , mScreenShot : " + galleryService);
        if (galleryService == null) {
            Intent intent = new Intent();
            intent.putExtra("from-screenshot", true);
            intent.setComponent(new ComponentName("com.vivo.gallery",
                    "com.aidl.NewPictureService"));
            LogUtils2.info(TAG, "intent set successful! ");
            // While a share is in progress, the bind targets the user returned by
            // XSpaceUtils.getXSpaceUserId instead of the current user.
            if (GalleryFileUtils.getInstance().isShareInProgress()) {
                LogUtils2.info(TAG, "bindServiceAsUser");
                context.bindServiceAsUser(intent, getGalleryConnection(), Context.BIND_AUTO_CREATE,
                        UserHandle.of(XSpaceUtils.getXSpaceUserId()));
            } else {
                context.bindService(intent, getGalleryConnection(), Context.BIND_AUTO_CREATE);
            }
        } else {
            handler.removeCallbacks(unbindTask);
            runShareTask();
        }
    }

    private ServiceConnection getGalleryConnection() {
        LogUtils2.info(TAG, "getGalleryConnection");
        if (galleryConnection == null) {
            galleryConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    LogUtils2.info(TAG, "onServiceConnected");
                    // The task starts only after galleryService is assigned, so the work it runs
                    // finds the service bound.
                    galleryService = IGalleryService.GalleryServiceStub.asInterface(service);
                    runShareTask();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    LogUtils2.info(TAG, "onServiceDisconnected");
                    // Clearing the field makes the next bindGalleryService call bind afresh.
                    galleryService = null;
                }
            };
        }
        return galleryConnection;
    }

    private void runShareTask() {
        // A fresh task object is created for each run.
        shareTask = new MediaSaveTask();
        ThreadPoolUtils.getFixedThreadPool().execute(shareTask);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    /**
     * Does nothing when no service is bound. On success it clears the shared URI and the
     * in-progress flag in GalleryFileUtils. Either way it schedules an unbind, so the binding does
     * not outlive the call.
     */
    public void insertIntoBin(ContentValues params, String serverID, boolean isNetSave, int type) {
        LogUtils2.info(TAG, "intoBin");
        if (galleryService != null) {
            try {
                galleryService.intoBin(params, serverID, isNetSave, type, resultCallback);
                LogUtils2.info(TAG, "intoBin: " + params.toString() + "," + serverID + "," + isNetSave + "," + type);

                GalleryFileUtils.getInstance().setShareUri(null);
                GalleryFileUtils.getInstance().setShareInProgress(false);

                scheduleUnbind();
            } catch (Exception e) {
                LogUtils2.error(TAG, e.toString());
                scheduleUnbind();
            }
        }
    }

    private void scheduleUnbind() {
        // Delay of 3000 ms; resultCallback may cancel it and unbind sooner.
        handler.postDelayed(unbindTask, 3000);
    }

    /**
     * 发送TAG_HIDE_SHOW事件
     */
    public void postHideShowEvent() {
        LiveDataBus.getInstance().getChannel("TAG_HIDE_SHOW").postValue(0);
    }

    public void registerShareReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SHARE_DONE_ACTION);
        // Exported registration guarded by the custom permission, so only senders holding it reach
        // shareDoneReceiver. Pair each call with unregisterShareReceiver, which throws if the
        // receiver is not registered.
        context.registerReceiver(shareDoneReceiver, intentFilter, "com.vivo.smartshot.permission.NOTIFY_SYSTEM_SHARE_STATE", null, Context.RECEIVER_EXPORTED);
    }

    public void unregisterShareReceiver() {
        context.unregisterReceiver(shareDoneReceiver);
    }

    private BroadcastReceiver shareDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // The flag is cleared for every broadcast, even ones not aimed at this package.
            ShareState.sharing = false;
            // Only broadcasts addressed to this package drive the bind and UI steps.
            if (PACKAGE_NAME.equals(intent.getPackage())) {
                //自身分享流程处理
                boolean isOpenKJB = FensaBexUtil.isShareAutoDelete() && GalleryRecycleHelper.isRecycleEnabled(context);
                LogUtils2.info(TAG, "onReceive: isOpen:" + isOpenKJB + ", " + DeviceConfig2.currentPackage);
                //fastshot入口单独处理
                if ("fastshot".equals(DeviceConfig2.currentPackage)) {
                    boolean shareSuccess = intent.getBooleanExtra(EXTRA_SHARE_SUCCESS, false);
                    if (shareSuccess && isOpenKJB) {
                        bindGalleryService();
                    }
                    return;
                }
                boolean shareSuccess = intent.getBooleanExtra(EXTRA_SHARE_SUCCESS, false);
                // On success the bin move starts only when auto-delete is enabled, but
                // ShareResultHandler is notified in both cases.
                if (shareSuccess) {
                    if (isOpenKJB) {
                        bindGalleryService();
                    }
                    ShareResultHandler.getInstance().onShareSuccess();
                    return;
                }
                //取消分享
                boolean sortOpened = "com.vivo.app.SharedScopeSortActivity".equals(FensaBexUtil.getTopActivityClassName(FensaBexApp.getInstance()));
                // A failed or cancelled share while the share-sort activity is on top leaves the
                // UI as it is; otherwise the hide-show event is posted.
                if (sortOpened) {
                    return;
                }
                postHideShowEvent();
            }
        }
    };

}
