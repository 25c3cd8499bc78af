/*
 * Writes encoded tracks into an MP4 published through MediaStore. createMuxer inserts a pending
 * video row derived from filePath, opens it for writing and keeps the descriptor. Encoders add
 * tracks, and startMuxing starts the muxer once trackCount equals expectedTrackCount. stopMuxing
 * is called once per track: the call that brings the count to zero stops and releases the muxer,
 * closes the descriptor and deletes the row if the muxer never started. updateVideoMetadata then
 * fills in the size and clears the pending flag. Synchronized methods guard the count and started
 * flag shared between encoder threads.
 */
package com.vivo.smartshot.baserecorder.encoder

import android.content.ContentValues
import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.text.TextUtils
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.XSpaceUtils
import app.shot.report.ShotReportUtils
import app.screenrecord2.ScreenRecorderUtils
import app.model.VideoEncoderModel
import java.io.IOException
import java.nio.ByteBuffer

/**
 * config is read only for width and height in updateVideoMetadata.
 */
class MediaMuxerWrapper(private val context: Context, private val filePath: String,
                        private val config: VideoEncoderModel) {
    /**
     * number of added tracks
     */
    var trackCount = 0
        private set
    private var muxer: MediaMuxer? = null
    // Held open while the muxer writes; closed after muxer.stop.
    private var outputPfd: ParcelFileDescriptor? = null

    /**
     * 是否已调用MediaMuxer#start
     */
    private var started = false

    /**
     * videoUri wrapped with MediaMuxer
     */
    var videoUri: Uri? = null
        private set

    /**
     * number of tracks to record
     */
    var expectedTrackCount = 0

    fun createMuxer(isSupport: Boolean): MediaMuxer? {
        LogUtils2.i(TAG, "createMediaMuxer")
        // An empty path inserts no row and leaves muxer null.
        if (TextUtils.isEmpty(filePath)) {
            return null
        }
        var mediaMuxer: MediaMuxer? = null

        var pfd: ParcelFileDescriptor? = null
        try {
            val contentResolver = context.contentResolver
            val uri = ScreenRecorderUtils.getVideoContentUri()
            val values = ContentValues()
            val current = System.currentTimeMillis()
            val orientation = ScreenRecorderUtils.getRotationDegree(context)
            values.put(MediaStore.Video.Media.DATE_ADDED, current / 1000)
            values.put(MediaStore.Video.Media.DATE_TAKEN, current)
            // Example: ".../DCIM/Screenshots/a.mp4" gives RELATIVE_PATH "DCIM/Screenshots"; paths
            // outside both folders set no RELATIVE_PATH.
            if (filePath.contains("/DCIM/Screenshots")) {
                values.put(MediaStore.Video.Media.RELATIVE_PATH, filePath.substring(filePath.indexOf("DCIM"), filePath.lastIndexOf("/")))
            } else if (filePath.contains("/Pictures/Screenshots")) {
                values.put(MediaStore.Video.Media.RELATIVE_PATH, filePath.substring(filePath.indexOf("Pictures"), filePath.lastIndexOf("/")))
            }
            // TITLE drops the extension, so "a.mp4" becomes "a"; a name with no "." makes
            // substring throw, which is caught below and yields null.
            values.put(MediaStore.Video.Media.TITLE, filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".")))
            values.put(MediaStore.Video.Media.DISPLAY_NAME, filePath.substring(filePath.lastIndexOf("/") + 1))
            values.put(MediaStore.Video.Media.OWNER_PACKAGE_NAME, "com.vivo.smartshot")
            values.put(MediaStore.Video.Media.ORIENTATION, orientation)
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            // The row stays pending until updateVideoMetadata sets this to 0.
            values.put(MediaStore.Video.Media.IS_PENDING, 1)
            // Only when isSupport is DATA set, to the path XSpaceUtils.makePendingPath returns for
            // filePath.
            if (isSupport) {
                val xSpaceFilePath = XSpaceUtils.makePendingPath(filePath)
                values.put(MediaStore.Video.Media.DATA, xSpaceFilePath)
                LogUtils2.i(TAG, "xSpaceFilePath= $xSpaceFilePath, mFilePath =$filePath")
            }
            videoUri = contentResolver.insert(uri, values)
            // A null insert result throws here and is caught, so no muxer is created.
            pfd = contentResolver.openFileDescriptor((videoUri)!!, "w", null)
            if (pfd != null) {
                val fd = pfd.fileDescriptor
                mediaMuxer = MediaMuxer(fd, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                // Ownership moves to outputPfd and pfd is cleared, so finally does not close the
                // descriptor the muxer writes through; if the MediaMuxer constructor throws, pfd
                // is still set and is closed.
                outputPfd = pfd
                pfd = null
            }
        } catch (e: Exception) {
            LogUtils2.e(TAG, "createMediaMuxer error: $e")
        } finally {
            try {
                pfd?.close()
            } catch (ioe: IOException) {
                LogUtils2.e(TAG, "error found while closing pfd.")
            }
        }
        // On failure this stays null while videoUri may still point to a row that was already
        // inserted.
        muxer = mediaMuxer
        return mediaMuxer
    }

    @Synchronized
    fun isStarted(): Boolean {
        return started
    }

    @Synchronized
    fun addTrack(format: MediaFormat): Int {
        // The returned index is what callers pass to writeSampleData; each call raises trackCount.
        val track = (muxer!!.addTrack(format))
        LogUtils2.i(TAG, "addTrack: $track")
        incrementTrackCount()
        return track
    }

    /**
     * increase number of added tracks
     */
    @Synchronized
    fun incrementTrackCount() {
        trackCount++
    }

    @Synchronized
    fun startMuxing() {
        // Example: with expectedTrackCount 2, the first addTrack leaves count 1 and nothing
        // happens; after the second the muxer starts. A failed start leaves started false, so
        // waitForMuxerStart keeps retrying.
        if ((trackCount >= 1) && (trackCount == expectedTrackCount) && muxer != null && !started) {
            LogUtils2.d(TAG, "startMuxing")
            try {
                muxer!!.start()
                started = true
            } catch (e: Exception) {
                LogUtils2.e(TAG, "startMuxing error: $e")
            }
            LogUtils2.d(TAG, "startMuxing done.")
        }
    }

    /**
     * Not synchronized; samples are dropped without error once muxer is null.
     */
    fun writeSampleData(trackIndex: Int,
                        byteBuf: ByteBuffer,
                        bufferInfo: MediaCodec.BufferInfo) {
        if (muxer != null) {
            muxer!!.writeSampleData(trackIndex, byteBuf, bufferInfo)
        }
    }

    @Synchronized
    fun stopMuxing() {
        LogUtils2.i(TAG, "countTrack=$trackCount")
        // With two tracks, the first call leaves 1 and does nothing more; the second reaches 0 and
        // finishes the file. Later calls find muxer null and only decrement.
        trackCount--
        if (muxer != null && trackCount <= 0) {
            LogUtils2.d(TAG, "stopMuxing begin")
            // Captured before started is reset, so the delete decision below reflects whether the
            // muxer ever ran.
            val wasStarted = started
            try {
                if (wasStarted) {
                    muxer!!.stop()
                }
            } catch (e: Exception) {
                LogUtils2.e(TAG, "stopMuxing:$e")
            }
            // The muxer and the descriptor are released whether or not stop succeeded.
            try {
                muxer!!.release()
            } catch (e: Exception) {
                LogUtils2.e(TAG, "stopMuxing release:$e")
            }
            try {
                outputPfd?.close()
            } catch (e: IOException) {
                LogUtils2.e(TAG, "error found while closing pfd.")
            }
            outputPfd = null
            started = false
            muxer = null
            if (!wasStarted) {
                // The muxer never started, so the pending row holds no video and is removed.
                deleteVideo()
            }
            LogUtils2.d(TAG, "stopMuxing done")
        }
    }

    /**
     * Checks that the row still exists before clearing IS_PENDING; width 1080 and height 2400 are
     * written as RESOLUTION "1080x2400".
     */
    fun updateVideoMetadata() {
        if (videoUri == null) {
            LogUtils2.w(TAG, "mVideoUri: " + videoUri)
            return
        }
        var uriExist = false
        // A missing row or a failed query leaves uriExist false, and the update is skipped.
        try {
            context.contentResolver
                    .query((videoUri)!!, null, null, null)
                    .use { cursor -> if (cursor != null && cursor.moveToFirst()) uriExist = true }
        } catch (e: Exception) {
            LogUtils2.e(TAG, "Query Uri: " + videoUri + " Occur Exception: " + e)
        }
        if (!uriExist) {
            LogUtils2.w(TAG, "mVideoUri: $videoUri")
            return
        }
        val videoContentValues = ContentValues()
        videoContentValues.put(MediaStore.Video.Media.WIDTH, config.width)
        videoContentValues.put(MediaStore.Video.Media.HEIGHT, config.height)
        videoContentValues.put(MediaStore.Video.Media.RESOLUTION, config.width.toString() + "x" + config.height)
        videoContentValues.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000)
        videoContentValues.put(MediaStore.Video.Media.IS_PENDING, 0)
        try {
            context.contentResolver.update((videoUri)!!, videoContentValues, null, null)
        } catch (e: Exception) {
            LogUtils2.e(TAG, "Update Uri : " + videoUri + " Occur Exception : " + e)
        }
    }

    /**
     * Removes the pending row; a failed delete is logged and sent as a report, and videoUri is not
     * cleared.
     */
    fun deleteVideo() {
        if (videoUri != null) {
            val contentResolver = context.contentResolver
            try {
                contentResolver.delete((videoUri)!!, null, null)
            } catch (e: Exception) {
                LogUtils2.e(TAG, "VideoUri delete error:$e")
                ShotReportUtils.buildReport(2, 1)
                        .setEventCode("10034_27").setSubEventId("10034_27_9")
                        .setResult(1, "Occur exception on release").send()
            }
        }
    }

    companion object {
        private const val TAG = "MediaMuxerWrapper"
    }
}
