/*
 * Between start and stop, each screen frame goes from the virtual display into an external texture
 * and is drawn as one textured quad onto the encoder's EGL window surface. start makes an EGL
 * context current on the encoder surface, builds the shader program and texture, and works out the
 * crop's texture coordinates and the viewport. Only then does it create the SurfaceTexture and
 * hand its Surface to the callback. For each frame the caller latches with updateTexImage, then
 * calls render with the frame's texture matrix and timestamp. stop releases the surfaces and EGL
 * objects and resets every field to its empty value, so render does nothing afterwards.
 */
package app.screenrecord

import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.util.Size
import android.view.Surface
import com.vivo.smartshot.utils.LogUtils2
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Crops the mirrored screen to the recorded region with OpenGL ES: the virtual display draws the
 * whole screen into a SurfaceTexture, and each frame's crop rect is drawn into the video encoder's
 * input surface at the video size. All calls must come from one thread, the one that called start.
 */
class ScreenRecordWrapper {
    // Nullable: the EGL14 constants are filled in by native code, which a host without EGL lacks.
    private var eglDisplay: EGLDisplay? = EGL14.EGL_NO_DISPLAY
    private var eglContext: EGLContext? = EGL14.EGL_NO_CONTEXT
    /**
     * render checks this against EGL_NO_SURFACE to tell whether start has succeeded.
     */
    private var eglSurface: EGLSurface? = EGL14.EGL_NO_SURFACE
    private var surfaceTexture: SurfaceTexture? = null
    private var inputSurface: Surface? = null
    private var textureId = 0
    private var program = 0
    private var positionHandle = 0
    private var texCoordHandle = 0
    private var texMatrixHandle = 0
    /**
     * The part of the encoder surface drawn into: the whole video, or the centred letterboxed
     * region when the size was adjusted.
     */
    private val viewport = Rect()
    private var texCoords: FloatBuffer = floatBuffer(FULL_TEX_COORDS)
    private val vertices: FloatBuffer = floatBuffer(VERTICES)

    /**
     * @param encoderSurface the video encoder's input surface
     * @param screenSize size of the mirrored screen
     * @param videoSize size of the encoded video
     * @param crop region of the screen to record
     * @param sizeAdjusted the video was enlarged to the encoder's minimum size; the region then
     * keeps its aspect ratio inside it
     */
    fun start(
        encoderSurface: Surface?, screenSize: Size, videoSize: Size, crop: Rect,
        sizeAdjusted: Boolean, callback: RecordCallback
    ) {
        LogUtils2.d(TAG, "start: screen=$screenSize, video=$videoSize, crop=$crop, adjusted=$sizeAdjusted")
        try {
            // The EGL context must be current before setUpProgram, because its GL calls act on the
            // current context.
            setUpEgl(encoderSurface)
            setUpProgram()
            // Example: a 1080x2400 screen and crop (0, 0, 540, 1200) give x from 0 to 0.5 and y
            // from 0.5 to 1.
            texCoords = floatBuffer(cropTexCoords(screenSize, crop))
            viewport.set(0, 0, videoSize.width, videoSize.height)
            if (sizeAdjusted) {
                // Scale the region as much as fits and centre it.
                val scale = Math.min(videoSize.width / crop.width().toFloat(),
                    videoSize.height / crop.height().toFloat())
                // Example: a 720x720 video and a 200x400 crop give scale min(3.6, 1.8) = 1.8, a
                // 360x720 region and viewport (180, 0, 540, 720); render clears the bars on both
                // sides to black.
                val w = Math.round(crop.width() * scale)
                val h = Math.round(crop.height() * scale)
                val left = (videoSize.width - w) / 2
                val top = (videoSize.height - h) / 2
                viewport.set(left, top, left + w, top + h)
            }
        } catch (e: RuntimeException) {
            LogUtils2.e(TAG, "start: OpenGL setup failed: $e")
            // Tears down whatever EGL and GL state was made before the failure; the exception,
            // including the IllegalStateException from check, is rethrown to the caller.
            stop()
            throw e
        }
        // Created only after the context is current and the texture exists, so the SurfaceTexture
        // is attached to that texture in this thread's context.
        val texture = SurfaceTexture(textureId)
        // Sized to the whole screen, so the crop's fractions of the screen size pick the right
        // pixels.
        texture.setDefaultBufferSize(screenSize.width, screenSize.height)
        texture.setOnFrameAvailableListener { callback.onFrameAvailable(it) }
        surfaceTexture = texture
        val surface = Surface(texture)
        inputSurface = surface
        callback.onSurfaceReady(surface)
    }

    /**
     * Latches the newest screen frame into the texture.
     */
    fun updateTexImage() {
        try {
            // Null before start and after stop, when there is nothing to latch.
            surfaceTexture?.updateTexImage()
        } catch (e: RuntimeException) {
            LogUtils2.e(TAG, "updateTexImage: $e")
        }
    }

    /**
     * Draws the region of the latched frame into the encoder surface, stamped timestampNs.
     */
    fun render(transformMatrix: FloatArray, timestampNs: Long) {
        // Before start, after stop or after a failed setup there is nothing to draw into.
        if (eglSurface == EGL14.EGL_NO_SURFACE || program == 0) {
            return
        }
        // glClear is not limited by the viewport, so the whole frame, letterbox bars included, is
        // cleared before the region is drawn.
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height())
        GLES20.glUseProgram(program)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        // The caller's texture matrix is applied to texCoords in the vertex shader.
        GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, transformMatrix, 0)
        GLES20.glEnableVertexAttribArray(positionHandle)
        // A stride of 8 bytes means two floats per vertex, for positions and texture coordinates
        // alike.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertices)
        GLES20.glEnableVertexAttribArray(texCoordHandle)
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoords)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(positionHandle)
        GLES20.glDisableVertexAttribArray(texCoordHandle)
        // Set before the swap, this stamps the frame that the swap queues to the encoder.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, timestampNs)
        EGL14.eglSwapBuffers(eglDisplay, eglSurface)
    }

    fun stop() {
        LogUtils2.d(TAG, "stop")
        // The listener is dropped first, so no frame is reported while the surfaces are released.
        surfaceTexture?.setOnFrameAvailableListener(null)
        inputSurface?.release()
        inputSurface = null
        surfaceTexture?.release()
        surfaceTexture = null
        try {
            // EGL is touched only once it has been set up, so stop can run after a failed start or
            // a second time.
            if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                if (program != 0) GLES20.glDeleteProgram(program)
                if (textureId != 0) GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
                // The context is released from this thread before the surface and context are
                // destroyed.
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
                EGL14.eglDestroySurface(eglDisplay, eglSurface)
                EGL14.eglDestroyContext(eglDisplay, eglContext)
                EGL14.eglTerminate(eglDisplay)
            }
        } catch (e: RuntimeException) {
            LogUtils2.e(TAG, "stop: $e")
        }
        // Back to the empty values, which make render return at once and a later stop skip the EGL
        // teardown.
        program = 0
        textureId = 0
        eglDisplay = EGL14.EGL_NO_DISPLAY
        eglContext = EGL14.EGL_NO_CONTEXT
        eglSurface = EGL14.EGL_NO_SURFACE
    }

    private fun setUpEgl(encoderSurface: Surface?) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        check(EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) { "eglInitialize" }
        // EGL_RECORDABLE_ANDROID asks for a config whose surfaces can feed a video encoder; the
        // GLES 2 bit matches the client-version-2 context created below.
        val attributes = intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        // Asks for at most one matching config and fails start if there is none.
        check(EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0) && count[0] > 0) {
            "eglChooseConfig"
        }
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], encoderSurface,
            intArrayOf(EGL14.EGL_NONE), 0)
        check(EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) { "eglMakeCurrent" }
    }

    private fun setUpProgram() {
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        textureId = textures[0]
        // A SurfaceTexture's frames can only be sampled through the external OES target, which is
        // why the fragment shader uses samplerExternalOES.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        // Linear filtering is used because the crop is scaled to the video size; clamping holds
        // coordinates outside 0 to 1 at the texture's edge.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER))
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER))
        GLES20.glLinkProgram(program)
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition")
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord")
        texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix")
    }

    private fun compileShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }

    companion object {
        private const val TAG = "ScreenRecordWrapper"
        private const val EGL_RECORDABLE_ANDROID = 0x3142

        /**
         * A quad covering all of clip space, in triangle-strip order bottom-left, bottom-right,
         * top-left, top-right, matched pair by pair by the texture coordinates.
         */
        private val VERTICES = floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
        private val FULL_TEX_COORDS = floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)

        private const val VERTEX_SHADER = """
            uniform mat4 uTexMatrix;
            attribute vec4 aPosition;
            attribute vec4 aTexCoord;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = aPosition;
                vTexCoord = (uTexMatrix * aTexCoord).xy;
            }"""

        private const val FRAGMENT_SHADER = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            varying vec2 vTexCoord;
            uniform samplerExternalOES sTexture;
            void main() {
                gl_FragColor = texture2D(sTexture, vTexCoord);
            }"""

        /**
         * Texture coordinates of the crop rect; texture y runs bottom-up, screen y top-down.
         */
        fun cropTexCoords(screenSize: Size, crop: Rect): FloatArray {
            val left = crop.left / screenSize.width.toFloat()
            val right = crop.right / screenSize.width.toFloat()
            val bottom = 1f - crop.bottom / screenSize.height.toFloat()
            val top = 1f - crop.top / screenSize.height.toFloat()
            return floatArrayOf(left, bottom, right, bottom, left, top, right, top)
        }

        /**
         * Direct and in native byte order because GL reads the data outside the Java heap;
         * position 0 makes glVertexAttribPointer start from the first value.
         */
        private fun floatBuffer(values: FloatArray): FloatBuffer =
            ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .apply { put(values); position(0) }
    }
}
