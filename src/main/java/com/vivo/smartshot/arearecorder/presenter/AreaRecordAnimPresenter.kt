/*
 * Records a user-chosen screen rectangle into an animated GIF through a MediaProjection.
 * startRecording either asks a service to start or goes straight to startProjection, which creates
 * the output file, works out the scaled GIF rectangle and connects an ImageReader, served by a
 * dedicated HandlerThread, to a mirroring VirtualDisplay. Each image is posted to that thread,
 * sampled at the frame interval, cropped and scaled, and runs of repeated frames are held back so
 * their time folds into a single frame delay before GifMaker.connect. A stop posts a final-frame
 * flush and then teardown onto the same thread, in that order, and the saved file is media-scanned
 * before the result and a cover bitmap go to the host on the main thread. The frame state (last,
 * pending, duration) is read and written by tasks posted to the record thread.
 */
package com.vivo.smartshot.arearecorder.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.Surface
import com.vivo.imageprocess.codec.GifMaker
import com.vivo.imageprocess.codec.RepeatFrameCheck
import com.vivo.smartshot.R
import com.vivo.smartshot.arearecorder.AreaRecordHost
import com.vivo.smartshot.arearecorder.AreaRecordMainService
import com.vivo.smartshot.arearecorder.AreaRecordPresenter
import com.vivo.smartshot.arearecorder.RecordResultAnim
import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo
import com.vivo.smartshot.listener.CompletionListener
import com.vivo.smartshot.ui.FensaBexApp
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.MultiWindowManager
import com.vivo.smartshot.utils.SavedFileUtils
import com.vivo.smartshot.utils.ScreenshotConstants
import com.vivo.smartshot.utils.FensaBexUtil
import com.vivo.smartshot.utils.XSpaceUtils
import com.vivo.vdc.FensaBexEventParams
import app.analytics.EventReporter
import app.capture.GifSource
import app.shot.info.ForegroundDumpPresenter
import app.shot.report.ShotReportUtils
import app.draverio.DraveRioSdk
import floatwindow.ServiceStarter
import prefs.FensaBexPrefs
import java.io.File
import java.util.HashMap
import kotlin.math.round

class AreaRecordAnimPresenter(val host: AreaRecordHost) : AreaRecordPresenter, ImageReader.OnImageAvailableListener {
    private val mContext = host.context
    /**
     * Real display metrics size both the ImageReader and the VirtualDisplay, so mRecordRect must
     * be in full-screen pixel coordinates.
     */
    private val mDisplayInfo: DisplayMetrics = MultiWindowManager.getInstance(host.context).realMetrics2
    /**
     * Built once at construction; its isStartInXSpace flag later drives the paused flag and the
     * result URI.
     */
    private val mDumpInfo: ForegroundDumpInfo = ForegroundDumpPresenter(mContext).buildDumpInfo()
    /**
     * Screen-pixel crop area; mGifRect is the same area scaled to GIF output size, and
     * planeToBitmap skips scaling when the two are equal.
     */
    private val mRecordRect = Rect()
    private val mGifRect = Rect()
    private var mProjectionCallback: MediaProjection.Callback = ProjectionCallback()
    private val mMainHandler = Handler(Looper.getMainLooper())
    private val mPowerManager = mContext.getSystemService(Context.POWER_SERVICE) as PowerManager

    private var mFrameRate = 8
    /**
     * 8 fps gives 125 ms; computed once here, so changing mFrameRate later would not update it.
     */
    private var mFrameInterval = 1000L / mFrameRate
    /**
     * Used only when the rectangle's short edge is 300 px or less.
     */
    private var mCompressRatio = CHANGE_RATIO
    private var mRecordThread: HandlerThread? = null
    private var mRecordHandler: Handler? = null

    private var mInputSurface: Surface? = null
    private var mImageReader: ImageReader? = null
    private var mVirtualDisplay: VirtualDisplay? = null
    private var mMediaProjection: MediaProjection? = null
    private var mGifMaker: GifMaker? = null
    private var mCoverBitmap: Bitmap? = null
    private var mLastGifSource: GifSource? = null
    private var mPendingGifSource: GifSource? = null
    /**
     * Elapsed-realtime at which the current run of repeated frames began; set only for the first
     * repeat of a run.
     */
    private var mPendingGifSourceTime: Long = 0
    private var mGifFile: File? = null

    private var mIsRecording = false
    private var mConnectCount = 0
    private var mRecordStartTime: Long = 0
    private var mFrameCount = 0
    /**
     * Sum of every delay handed to GifMaker, in ms; addLastFrame uses it to keep the total within
     * RECORDER_MAX_DURATION.
     */
    private var mDurationMs: Long = 0

    override fun startRecording(rect: Rect?) {
        // When no running intent is found, capture is not started here; the service is started
        // with the start flag and rect as extras instead.
        val intent = ServiceStarter.findRunningIntent(mContext)
        if (intent == null) {
            val args = Bundle()
            args.putBoolean("extra_record_start", true)
            args.putParcelable("extra_record_rect", rect)
            ServiceStarter.startService(mContext, AreaRecordMainService::class.java.name, args)
        } else {
            startProjection(rect, intent)
        }
    }

    override fun startProjection(rect: Rect?, intent: Intent?) {
        val mediaProjectionManager = mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager?
        try {
            mMediaProjection = mediaProjectionManager?.getMediaProjection(Activity.RESULT_OK, intent!!)
            // Registered on the main handler, so ProjectionCallback.onStop runs on the main
            // thread.
            mMediaProjection?.registerCallback(mProjectionCallback, mMainHandler)
        } catch (e: SecurityException) {
            mMediaProjection = null
            LogUtils2.error(TAG, "getMediaProjection error: $e")
        }
        // A missing manager or a SecurityException both end here, before any reader, thread or
        // file exists.
        if (mMediaProjection == null) {
            host.onStartFailed()
            return
        }
        XSpaceUtils.resetXSpaceState(mDumpInfo.isStartInXSpace)
        val file = createGifFile()
        if (file == null) {
            // The projection obtained above is unregistered and stopped so a failed file creation
            // leaves nothing running.
            mMediaProjection?.unregisterCallback(mProjectionCallback)
            mMediaProjection?.stop()
            mMediaProjection = null
            host.onStartFailed()
            return
        }
        mGifFile = file
        // rect must be non-null on this path.
        mRecordRect.set(rect!!)
        val shortEdge = rect.width().coerceAtMost(rect.height())
        
        // Example: a 600x900 rect at (100,200) has short edge 600, so each coordinate becomes
        // x*300/600, giving (50,100,350,550), a 300x450 GIF; integer division truncates each
        // coordinate separately.
        if (shortEdge > 300) {
            mGifRect[rect.left * 300 / shortEdge, rect.top * 300 / shortEdge, rect.right * 300 / shortEdge] = rect.bottom * 300 / shortEdge
        } else {
            // Example: a 240x360 rect at (0,0) becomes round(x*0.6666667), giving 160x240.
            mGifRect[round(rect.left * mCompressRatio).toInt(), round(rect.top * mCompressRatio).toInt(), round(rect.right * mCompressRatio).toInt()] = round(rect.bottom * mCompressRatio).toInt()
        }
        
        LogUtils2.info(TAG, "mFrameRate: $mFrameRate, " + "mFrameInterval=$mFrameInterval, " + "mCompressRatio=$mCompressRatio, " + "rect: $rect, " + "gifRect: $mGifRect, " + mFrameCount)
        // Full-display RGBA_8888 with at most 2 buffered images; readFrame takes only the newest
        // each time.
        mImageReader = ImageReader.newInstance(mDisplayInfo.widthPixels, mDisplayInfo.heightPixels, PixelFormat.RGBA_8888, 2)
        mInputSurface = mImageReader?.surface
        mRecordThread = HandlerThread("GifRecorderThread")
        mRecordThread?.start()
        mRecordHandler = mRecordThread?.let { Handler(it.looper) }
        // Listener callbacks arrive on the record thread, the same thread that runs every posted
        // frame and stop task.
        mImageReader?.setOnImageAvailableListener(this, mRecordHandler)
        // Set before the virtual display exists so the first images are not ignored by
        // onImageAvailable.
        mIsRecording = true
        mRecordStartTime = SystemClock.elapsedRealtime()
        mGifMaker = GifMaker()
        // GifMaker is sized to mGifRect, so every connected bitmap must have that size; both
        // planeToBitmap and the black frame produce it.
        mGifMaker?.init(mGifRect.width(), mGifRect.height(), file.absolutePath, 0, ScreenshotConstants.processorCount)
        // Capture begins once this mirroring display starts feeding the reader's surface.
        mVirtualDisplay = mMediaProjection?.createVirtualDisplay(
            VIRTUAL_DISPLAY_NAME,
            mDisplayInfo.widthPixels,
            mDisplayInfo.heightPixels,
            mDisplayInfo.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
            mInputSurface,
            null,
            null
        )
        host.onStarted()
        // The preference is written before the toast, so the toast shows only on the first
        // recording.
        if (!FensaBexPrefs.contains2(mContext, PREF_KEY_FIRST_ENTER_PARTIAL_RECORD)) {
            FensaBexPrefs.putBoolean2(mContext, PREF_KEY_FIRST_ENTER_PARTIAL_RECORD, true)
            host.showToast(mContext.getString(R.string.screenshot_partial_record_toast))
        }
        host.startTimer(RECORDER_MAX_DURATION_STOP)
    }

    override fun interrupt(reason: Int) {
        // reason is ignored; unlike requestStop, no stop event is reported.
        postStopTasks()
    }

    override fun pauseRecording() {}
    override fun resumeRecording() {}

    override fun requestStop() {
        val setProcessPriority = DraveRioSdk.getInstance().setProcessPriority(3000, 3)
        // The result is only logged; stopping goes ahead whatever it returns.
        LogUtils2.info(TAG, "DraveRioSDKManager requestStop setProcessPriority resultcode = $setProcessPriority")
        reportStopEvent()
        postStopTasks()
    }

    private fun postStopTasks() {
        FensaBexApp.getInstance().isRecordingPaused = mDumpInfo.isStartInXSpace || XSpaceUtils.getInXSpace()
        XSpaceUtils.notifyXSpaceUnavailable()
        // Both tasks are queued on the record thread in this order, so a pending repeated frame is
        // written before stopRecording releases GifMaker; if mRecordHandler is already null,
        // neither runs and host.onStopped is not called.
        mRecordHandler?.post(Runnable {
            addLastFrame()
        })
        mRecordHandler?.post(Runnable { stopRecording() })
    }

    override fun onImageAvailable(reader: ImageReader) {
        if (!mIsRecording) {
            return
        }
        
        // Read when the image arrives; when the screen is not interactive, processFrame writes a
        // black frame instead of screen pixels.
        val isInteractive = mPowerManager.isInteractive
        // Re-posting puts frame work behind any stop task already queued, and the second
        // mIsRecording check drops it once stopRecording has run.
        mRecordHandler?.post(Runnable {
            if (mIsRecording) {
                processFrame(reader, isInteractive)
            }
        })
    }

    private fun processFrame(reader: ImageReader, isInteractive: Boolean) {
        // Every image is acquired and closed even when the time check below rejects it, which
        // frees the reader's buffer.
        val source = readFrame(reader, isInteractive)
        val now = SystemClock.elapsedRealtime()
        // Frame k is kept only once more than k*interval has elapsed: at 130 ms with count 1, 130
        // > 125 keeps it and raises count to 2, so the next is kept after 250 ms. A null frame
        // still uses up its slot.
        if (now - mRecordStartTime > mFrameCount * mFrameInterval) {
            mFrameCount++
            if (source == null || source.bitmap == null) {
                ShotReportUtils.buildReport(2, 1).setEventId("10034_32").setSubEventId("10034_32_2").setResult(0, if (source == null) "gifsource is null" else "gifSource.bitmap is null").send()
                return
            }
            queueFrame(source)
        }
    }

    private fun queueFrame(source: GifSource) {
        // Repeats are compared with the last written frame, not the pending one. Example: written
        // at 0 ms, repeats at 125 and 250, new frame at 375: the 250 frame is appended with delay
        // 250, then the new frame with delay 125. The first frame ever goes straight to the else
        // branch with delay 0.
        if (mLastGifSource != null && RepeatFrameCheck.isRepeatFrame(mLastGifSource?.bitmap, source.bitmap, REPEAT_THRESHOLD)) {
            if (mPendingGifSource == null) {
                mPendingGifSourceTime = SystemClock.elapsedRealtime()
            }
            mPendingGifSource = source
        } else {
            if (mPendingGifSource != null) {
                appendFrame(mLastGifSource, mPendingGifSource)
            }
            mPendingGifSource = null
            appendFrame(mLastGifSource, source)
        }
    }

    private fun addLastFrame() {
        // Flushes a pending repeat at stop; nothing is written if the GIF already reached the
        // maximum length.
        if (mDurationMs >= RECORDER_MAX_DURATION) {
            LogUtils2.info(TAG, "addLastNotConnected: duration is enough: $mDurationMs ms")
            return
        }
        if (mLastGifSource == null || mPendingGifSource == null) {
            return
        }
        // Image timestamps are in nanoseconds; dividing by 1,000,000 gives ms.
        val duration = (mPendingGifSource!!.timestamp - mLastGifSource!!.timestamp) / 1000000
        val now = SystemClock.elapsedRealtime()
        val delay = now - mPendingGifSourceTime
        // The larger of the timestamp gap and the time since the repeats began, capped to the
        // remaining budget: with 14000 ms used, gap 500 and 1800 ms elapsed, 1800 is capped to
        // 1000.
        val interval = duration.coerceAtLeast(delay).coerceAtMost(RECORDER_MAX_DURATION - mDurationMs)
        LogUtils2.info(TAG, "addLastNotConnected: duration=$mDurationMs delayTime=$interval")
        appendFrame(mLastGifSource, mPendingGifSource, interval)
    }

    private fun appendFrame(last: GifSource?, current: GifSource?, delayMs: Long) {
        // The first written frame is copied as the cover because connected bitmaps are later
        // recycled.
        if (mCoverBitmap == null) {
            mCoverBitmap = current!!.bitmap?.copy(Bitmap.Config.ARGB_8888, false)
        }
        connectBitmap(current!!.bitmap, delayMs)
        if (last != null) {
            // The previous frame is recycled only after the new one is connected; current stays as
            // mLastGifSource for the next repeat check and delay.
            FensaBexUtil.recycleBitmap(last.bitmap)
        }
        mLastGifSource = current
    }

    private fun appendFrame(last: GifSource?, current: GifSource?) {
        val delay = if (last == null) {
            // The first frame has no predecessor, so its delay is 0.
            0L
        } else {
            (current!!.timestamp - last.timestamp) / 1000000
        }
        appendFrame(last, current, delay)
    }

    private fun connectBitmap(bitmap: Bitmap?, delayMs: Long) {
        try {
            if (mGifMaker != null) {
                // Added before connect, so a connect that throws still counts its delay, while
                // mConnectCount counts only connects that did not throw.
                mDurationMs += delayMs
            }
            mGifMaker?.connect(bitmap, 4, 2, 0, 0, delayMs)
            mConnectCount++
        } catch (e: Exception) {
            // Errors are logged and reported but not rethrown, so recording continues after a
            // failed frame.
            LogUtils2.error(TAG, "connect: $e")
            ShotReportUtils.buildReport(2, 1).setEventId("10034_32").setSubEventId("10034_32_1").setResult(0, e.message).send()
        }
    }

    private fun createGifFile(): File? {
        // A null return from this method makes startProjection fail the start; the parent
        // directory is created if missing.
        val name = SavedFileUtils.getSavedFilePath(mContext, mDumpInfo, FILE_EXT_NAME)
        try {
            val file = File(name)
            val parent = file.parentFile
            if (parent == null) {
                LogUtils2.info(TAG, "createGifFile: parentFile is null.")
                return null
            }
            if (!parent.exists()) {
                parent.mkdirs()
            }
            if (file.exists()) {
                // An existing file at the path is deleted rather than recreated, and its File is
                // still returned for GifMaker to write.
                file.delete()
            } else {
                LogUtils2.info(TAG, "createGifFile: " + file.createNewFile())
            }
            return file
        } catch (e: Exception) {
            LogUtils2.error(TAG, "createGifFile: $e")
            ShotReportUtils.buildReport(2, 0).setEventId("10034_21").setSubEventId("10034_21_1").setResult(1, "Failed to create file").send()
        }
        return null
    }

    // 该函数工作在子线程
    private fun readFrame(reader: ImageReader, isInteractive: Boolean): GifSource? {
        // The finally block closes the image on every path below, including the early return for
        // no planes.
        val image = acquireImage(reader)
        if (image == null) {
            LogUtils2.error(TAG, "getBitmapFromImageReader image == null")
            return null
        }
        
        return try {
            val plane = if (isInteractive) {
                if (image.planes.isEmpty()) {
                    return null
                }
                planeToBitmap(image.planes[0], image.width, image.height)
            } else {
                // Screen off: an opaque black frame at GIF size keeps the timeline going without
                // reading pixels.
                val bitmap = Bitmap.createBitmap(mGifRect.width(), mGifRect.height(), Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(0xff000000.toInt())
                bitmap
            }
            val gifSource = GifSource()
            gifSource.setTimestamp(image.timestamp)
            gifSource.bitmap = plane
            gifSource
        } catch (e: Exception) {
            LogUtils2.error(TAG, "getBitmapFromImageReader: $e")
            null
        } finally {
            image.close()
        }
    }

    private fun planeToBitmap(plane: Image.Plane, width: Int, height: Int): Bitmap {
        // Rows may be padded: with width 1080, pixelStride 4 and rowStride 4352, padding is 32
        // bytes, or 8 extra pixels, so the source bitmap is 1088 wide and the buffer copy fits.
        val padding = plane.rowStride - plane.pixelStride * width
        val source = Bitmap.createBitmap(width + padding / plane.pixelStride, height, Bitmap.Config.ARGB_8888)
        source.copyPixelsFromBuffer(plane.buffer)
        // The crop assumes mRecordRect lies inside the display; the wide intermediate is recycled
        // right after.
        var result = Bitmap.createBitmap(source, mRecordRect.left, mRecordRect.top, mRecordRect.width(), mRecordRect.height())
        source.recycle()
        if (mGifRect != mRecordRect) {
            val scaledResult = Bitmap.createScaledBitmap(result, mGifRect.width(), mGifRect.height(), true)
            result.recycle()
            result = scaledResult
        }
        return result
    }

    private fun acquireImage(reader: ImageReader): Image? {
        return try {
            // Can return null when no new image is ready; exceptions are logged and also give
            // null.
            reader.acquireLatestImage()
        } catch (e: Exception) {
            LogUtils2.error(TAG, "acquireLatestImage: $e")
            null
        }
    }

    private fun stopRecording() {
        LogUtils2.info(TAG, "recordStop: connectCount=$mConnectCount")
        // Cleared first so frame tasks queued after this one do nothing.
        mIsRecording = false
        if (mGifMaker != null) {
            mGifMaker!!.release()
            mGifMaker = null
        }
        // Only the last written frame is recycled here; the cover is a separate copy and stays
        // valid for the result.
        FensaBexUtil.recycleBitmap(mLastGifSource?.bitmap)
        if (mImageReader != null) {
            mImageReader!!.close()
            mImageReader = null
        }
        if (mInputSurface != null) {
            mInputSurface!!.release()
            mInputSurface = null
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay!!.release()
            mVirtualDisplay = null
        }
        // Drops any remaining frame tasks; quitSafely then ends the thread after this task.
        mRecordHandler?.removeCallbacksAndMessages(null)
        mRecordHandler = null
        mRecordThread?.quitSafely()
        mRecordThread = null
        // Captured into locals before teardown so the scan callback keeps them.
        val gifFile = mGifFile
        val bitmap = mCoverBitmap
        try {
            // Unregister and stop are guarded separately so a failure in one does not skip the
            // other.
            mMediaProjection?.unregisterCallback(mProjectionCallback)
        } catch (e: Exception) {
            LogUtils2.error(TAG, "error found while unregistering media projection callback: $e")
        }
        try {
            mMediaProjection?.stop()
        } catch (e: Exception) {
            LogUtils2.error(TAG, "error found while stopping media projection: $e")
        }
        mMediaProjection = null
        
        // Both exist only if at least one frame was appended, since the cover is set on the first
        // append; otherwise nothing is scanned.
        if (gifFile != null && bitmap != null) {
            FensaBexUtil.scanMediaFile(mContext, gifFile.absolutePath, "image/gif") { path, uri -> onGifSaved(this, bitmap, path, uri) }
        }
        // Runs on the record thread, whether or not a GIF was saved.
        host.onStopped()
    }

    private fun reportStopEvent() {
        val event = HashMap<String, String>()
        // The value is the screen-pixel size of the recorded rect, e.g. "600*900".
        event[FensaBexEventParams.AREA_RECORD_ANIMATION_STOP.getName()] = "${mRecordRect.width()}*${mRecordRect.height()}"
        EventReporter.report("A346|10036", event)
    }

    class ProjectionCallback internal constructor() : MediaProjection.Callback() {
        /**
         * Only logs; a projection stopped from outside does not end the recording here.
         */
        override fun onStop() {
            super.onStop()
            LogUtils2.info(TAG, "AreaRecordAnimPresenter  MediaProjection stopped !")
        }
    }

    companion object {
        private const val TAG = "AreaRecordAnimPresenter"
        private const val CHANGE_RATIO = 0.6666667f

        private const val VIRTUAL_DISPLAY_NAME = "VivoGifRecorder"

        private const val FILE_EXT_NAME = ".gif"
        /**
         * Caps the summed GIF frame delays; RECORDER_MAX_DURATION_STOP is the length passed to the
         * host timer.
         */
        private const val RECORDER_MAX_DURATION = 15000L
        private const val RECORDER_MAX_DURATION_STOP = 15000L

        /** Differences of all pixels less than this threshold means the frame is repeat.  */
        private const val REPEAT_THRESHOLD = 20
        private const val PREF_KEY_FIRST_ENTER_PARTIAL_RECORD = "key_first_enter_partial_record"

        private fun onGifSaved(recorder: AreaRecordAnimPresenter, coverBitmap: Bitmap, path: String, uri: Uri) {
            // The URI adjustment uses the XSpace state now or at recording start.
            val finalUri = XSpaceUtils.fixGifUri(uri, XSpaceUtils.getInXSpace() || recorder.mDumpInfo.isStartInXSpace)
            if (XSpaceUtils.getInXSpace()) {
                // In XSpace, the result is delivered only when the move reports complete == true,
                // and always with the flag true; otherwise no result reaches the host.
                XSpaceUtils.moveMediaToXSpace(uri, recorder.mContext, object : CompletionListener {
                    override fun complete(result: Boolean, complete: Boolean?) {
                        if (complete == true) {
                            Handler(Looper.getMainLooper()).post { recorder.host.onRecordResult(RecordResultAnim(finalUri, coverBitmap, path, true)) }
                        }
                    }
                }, true)
            } else {
                // Outside XSpace, the result is posted to the main thread without waiting on any
                // move.
                Handler(Looper.getMainLooper()).post {
                    notifyGifSaved(
                        recorder,
                        finalUri,
                        coverBitmap,
                        path
                    )
                }
            }
        }

        private fun notifyGifSaved(recorder: AreaRecordAnimPresenter, uri: Uri, bitmap: Bitmap, path: String) {
            // The flag is true when XSpace is active now or was active when recording started.
            recorder.host.onRecordResult(RecordResultAnim(uri, bitmap, path, XSpaceUtils.getInXSpace() || recorder.mDumpInfo.isStartInXSpace))
        }
    }
}
