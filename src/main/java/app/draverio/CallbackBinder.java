/*
 * Binder that takes transaction code 1, carrying a callback id followed by a Bundle, and hands the
 * result to the SDK worker thread. That thread looks the id up in CallbackLimiter.callbacks and
 * calls the matching ResultCallback, passing the id as its code and a null message.
 */
package app.draverio;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.SparseArray;

public final class CallbackBinder extends Binder {

    @Override
    public final boolean onTransact(
            int code,
            Parcel data,
            Parcel reply,
            int flags
    ) throws RemoteException {
        // Code 1 is always reported as handled, even when the SDK is not initialized and the
        // parcel is left unread. Any other code goes to Binder's default handling.
        if (code == 1) {
            SdkDelegate sdkDelegate = SdkDelegate.getInstance();
            int state = sdkDelegate.getState();
            if (state == DraveRioSdk.AppInfo.SDK_INITIALIZED) {
                int callbackId = data.readInt();
                Bundle bundle = new Bundle();
                // Read on the binder thread before posting, because the incoming Parcel is only
                // valid during onTransact.
                bundle.readFromParcel(data);

                // Same double-checked lazy creation as in SdkDelegate.init, so whichever path runs
                // first creates the one worker thread.
                if (SdkWorker.instance == null) {
                    synchronized (SdkWorker.class) {
                        if (SdkWorker.instance == null) {
                            SdkWorker.instance = new SdkWorker();
                        }
                    }
                }
                SdkWorker sdkWorker = SdkWorker.instance;
                Handler handler = sdkWorker.handler;
                handler.post(
                        () -> {
                            // The lookup and the call happen under the CallbackLimiter.class lock.
                            // Exceptions from the callback are caught and dropped, so they do not
                            // escape into the worker's message loop.
                            synchronized (CallbackLimiter.class) {
                                SparseArray callbacks = CallbackLimiter.callbacks;
                                ResultCallback callback = (ResultCallback) callbacks.get(callbackId);
                                if (callback != null) {
                                    try {
                                        String message = null;
                                        callback.onResult(callbackId, message, bundle);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                );
            }
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
