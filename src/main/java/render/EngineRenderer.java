/*
 * Wraps an ImageProcessRenderEngine and the native engine handle it returns. createEngine obtains
 * the handle, and the surface, source, crop-render and location calls pass that handle to the
 * native methods, so they belong between createEngine and release. renderWithCrop and release
 * share a lock object. release destroys the handle, detaches the callback and finally nulls the
 * lock, after which renderWithCrop returns -1.
 */
package render;

import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Build;

import log.FensaBexLog;

import com.vivo.videoeffect.ImageProcessRenderEngine;

import java.util.List;

public class EngineRenderer {
    protected ImageProcessRenderEngine renderEngine = null;
    protected long engineHandle = 0;
    private Object lock = new Object();
    private String sourceTag = null;
    private List locationList = null;
    private int frameCount = 1;
    private int renderState = 0;
    private long lastFrameTime = 0;
    protected EngineCallback engineCallback = null;
    private MediaPlayer mediaPlayer = null;

    public EngineRenderer() {
        super();
        renderEngine = new ImageProcessRenderEngine();
        engineCallback = new EngineCallback(this);
        renderEngine.a(engineCallback);
    }

    /**
     * Holds a back-reference to its renderer; clearOwner breaks it during release so the callback
     * object no longer reaches the renderer.
     */
    protected static class EngineCallback implements ImageProcessRenderEngine.a_2 {

        private EngineRenderer owner;

        EngineCallback(EngineRenderer manager) {
            owner  = manager;
        }

        public void clearOwner() {
            owner = null;
        }
    }

    public long createEngine() {
        String hardware = Build.HARDWARE;
        engineHandle = renderEngine.nativeCreateEngine(false, hardware);

        // A zero handle means creation failed; the method then returns -1, and 0 on success, never
        // the handle itself.
        if (engineHandle == 0) {
            FensaBexLog.debug("TextTVideoOffscreen", "test vivo image process engine createEngine error");
            return -1;
        }
        return 0;
    }

    public long onSurfaceChanged(int width, int height) {
        return renderEngine.nativeSurfaceChanged(engineHandle, width, height);
    }

    public long setRenderSourceByTexture(int texId, int inputWidth, int inputHeight, boolean b, float[] mat, int frameCount) {
        long ret = renderEngine.nativeSetRenderSourceByTexture(engineHandle, texId, inputWidth, inputHeight, b, mat, frameCount, true);

        return ret;
    }

    public long renderWithCrop(int texId, boolean flags, int width, int heigth, RectF outRect, RectF inRect, float[] mat, int frameCount) {
        // Reading the field into a local first means a release that nulls lock between the check
        // and the synchronized block cannot cause a NullPointerException here.
        Object currentLock = lock;
        if (currentLock == null) {
            return -1;
        }
        synchronized (currentLock) {
            // Inside the lock, a null engine or zero handle means release already ran, so -1 is
            // returned without a native call.
            if (renderEngine == null || engineHandle == 0) {
                return -1;
            }
            long ret = renderEngine.nativeRenderWithCrop(engineHandle, texId, flags, width, heigth, outRect, inRect, mat, frameCount);

            return ret;
        }
    }

    public void setImageLocationParams(float x, float y, float width, float height, float windowWidth, float windowHeight, float imageWidth,
            float imageHeight, float angle, float shape, float cornerRadius, float oribao, float alpha1, float innerFill, float outerFill, float alpha2) {
        renderEngine.nativeSetImageLocationParams(engineHandle, x, y, width, height, windowWidth, windowHeight, imageWidth, imageHeight, angle, shape, cornerRadius, oribao, alpha1, innerFill, outerFill, alpha2);
    }

    public void release() {
        FensaBexLog.info("TextTVideoOffscreen", "test vivo image process engine release <--");
        synchronized (lock) {
            renderEngine.nativeDestroyEngine(engineHandle);
            if (renderEngine != null) {
                renderEngine.a(null);
                renderEngine = null;
            }
            if (engineCallback != null) {
                engineCallback.clearOwner();
                engineCallback = null;
            }
            // Resetting the handle to zero makes a renderWithCrop call that was waiting on the
            // lock return -1 once it enters.
            engineHandle = 0;
        }

        lock = null;
    }
}
