// Host stand-in (tests only) for the screen-capture consent token that the system's consent dialog
// hands back. Robolectric's MediaProjectionManager.getMediaProjection(RESULT_OK, data) builds a real
// MediaProjection from the binder in the data's "android.media.projection.extra.EXTRA_MEDIA_PROJECTION";
// this binder answers as a valid projection that may capture video and audio, and tells the
// registered callbacks when it is stopped.
package shadows;

import android.app.ActivityOptions;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class FakeMediaProjection extends IMediaProjection.Stub {
    public static final String EXTRA_MEDIA_PROJECTION = "android.media.projection.extra.EXTRA_MEDIA_PROJECTION";

    private final List<IMediaProjectionCallback> callbacks = new ArrayList<>();
    private boolean stopped;
    private int taskId = -1;
    private ActivityOptions.LaunchCookie launchCookie;

    /**
     * The data Intent a granted consent dialog returns.
     */
    public static Intent consentData() {
        Intent data = new Intent();
        data.putExtra(EXTRA_MEDIA_PROJECTION, new FakeMediaProjection().asBinder());
        return data;
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void start(IMediaProjectionCallback callback) {
        registerCallback(callback);
    }

    @Override
    public synchronized void stop() throws RemoteException {
        stopped = true;
        for (IMediaProjectionCallback callback : new ArrayList<>(callbacks)) {
            callback.onStop();
        }
    }

    @Override
    public boolean canProjectAudio() {
        return true;
    }

    @Override
    public boolean canProjectVideo() {
        return true;
    }

    @Override
    public boolean canProjectSecureVideo() {
        return false;
    }

    @Override
    public int applyVirtualDisplayFlags(int flags) {
        return flags;
    }

    @Override
    public synchronized void registerCallback(IMediaProjectionCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public synchronized void unregisterCallback(IMediaProjectionCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public ActivityOptions.LaunchCookie getLaunchCookie() {
        return launchCookie;
    }

    @Override
    public int getTaskId() {
        return taskId;
    }

    @Override
    public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
        launchCookie = cookie;
    }

    @Override
    public void setTaskId(int id) {
        taskId = id;
    }

    @Override
    public boolean isValid() {
        return !stopped;
    }

    @Override
    public void notifyVirtualDisplayCreated(int displayId) {
    }
}
