/*
 * Creates a pending MP4 entry in MediaStore for the recording path, opens it for writing and puts
 * a MediaMuxer over that file descriptor. Encoders then add tracks, and muxing starts once the
 * track count matches the expected count; they write samples and call stopMuxing as they finish.
 * The needed order is createMuxer, setExpectedTracks, addTrack per encoder, startMuxing,
 * writeSampleData, then stopMuxing, which counts tracks down. The call that brings the count to
 * zero stops the muxer, closes the descriptor, clears the pending flag and posts a
 * RECORDING_STOPPED session; failures post a StringPair carrying the file path instead.
 */
package app.audio;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.vivo.smartshot.screenrecorder.RecordingState;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.XSpaceUtils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

import app.recorder2.RecorderConfig;
import app.recorder2.RecordingSession;
import app.recorder2.StringPair;
import app.screenrecord2.ScreenRecorderManager;
import app.screenrecord2.ScreenRecorderUtils;
import app.shot.report.ShotReportUtils;

import org.greenrobot.eventbus.EventBus;

import vivo.util.VLog;

public class MediaMuxerWrapper {
    private static final String TAG = "MediaMuxerWrapper";
    /**
     * Source of the title, display name and RELATIVE_PATH; an empty value makes createMuxer return
     * null without touching muxer.
     */
    private String filePath;
    /**
     * MediaStore row inserted by createMuxer; stopMuxing finalizes it and deleteVideo removes it.
     */
    private Uri videoUri;
    private Context context;
    private MediaMuxer muxer;
    // Held open while the muxer writes; closed after muxer.stop.
    private ParcelFileDescriptor outputPfd;
    /**
     * Number of tracks startMuxing waits for; at the default 0 it can never start, because it also
     * needs trackCount of at least 1.
     */
    private int expectedTracks = 0;
    /**
     * Raised once per added track and lowered once per stopMuxing call, so it also counts the
     * tracks still writing.
     */
    private int trackCount;
    /**
     * True only between a successful muxer.start and a successful stop.
     */
    private boolean muxing = false;

    public MediaMuxerWrapper(String filePath) {
        this.filePath = filePath;
        trackCount = 0;
    }

    /**
     * 将音视频轨道添加到制作中。
     *
     * @param format 轨道的{@link MediaFormat}。
     * @return 轨道的索引。
     */
    public synchronized int addTrack(final MediaFormat format) {
        // Requires a muxer from createMuxer and must run before startMuxing, since MediaMuxer
        // rejects addTrack after start.
        final int trackIndex = muxer.addTrack(format);
        LogUtils2.debug(TAG, "addTrack: " + trackIndex);
        incrementTrackCount();
        return trackIndex;
    }

    /**
     * Each increment adds one to the expectedTracks match in startMuxing and to the number of
     * stopMuxing calls needed before finalizing.
     */
    public synchronized void incrementTrackCount() {
        this.trackCount++;
    }

    /**
     * Returns null on an empty path, on any exception, or when no descriptor is opened; only the
     * empty-path return leaves this.muxer unchanged.
     */
    public MediaMuxer createMuxer(Context context, boolean isXspace) {
        this.context = context;
        if (TextUtils.isEmpty(filePath)) {
            ShotReportUtils.buildReport(2, 1)
                    .setEventId("10034_31")
                    .setSubEventId("10034_31_5")
                    .report();
            return null;
        }
        ParcelFileDescriptor pfd = null;
        MediaMuxer mMuxer = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            //区分视频存在位置
            Uri contentUri = ScreenRecorderUtils.getVideoContentUri();
            ContentValues videoValues = new ContentValues();
            long timeStamp = System.currentTimeMillis();
            // The current rotation is stored as the video's ORIENTATION.
            int degree = ScreenRecorderUtils.getRotationDegree(this.context);
            // Only here is DATA set explicitly, to the path made by makePendingPath.
            if (isXspace) {
                String xSpacePath = XSpaceUtils.makePendingPath(filePath);
                LogUtils2.debug(TAG, "xSpacePath= " + xSpacePath);
                videoValues.put(MediaStore.Video.Media.DATA, xSpacePath);
            }
            // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, e.g. 5,432 ms becomes 5.
            videoValues.put(MediaStore.Video.Media.DATE_ADDED, timeStamp/1000);
            videoValues.put(MediaStore.Video.Media.DATE_TAKEN, timeStamp);
            // 放在Pictures/Screenshots路径下时：RELATIVE_PATH的值为：Pictures/Screenshots
            if (filePath.contains("/DCIM/Screenshots")) {
                videoValues.put(MediaStore.Video.Media.RELATIVE_PATH, filePath.substring(filePath.indexOf("DCIM"), filePath.lastIndexOf("/")));
            } else if (filePath.contains("/Pictures/Screenshots")){
                videoValues.put(MediaStore.Video.Media.RELATIVE_PATH, filePath.substring(filePath.indexOf("Pictures"), filePath.lastIndexOf("/")));
            }
            // Example: ".../rec_1.mp4" gives "rec_1"; with no '.' after the last '/' the substring
            // throws, and the catch below reports it and null is returned.
            videoValues.put(MediaStore.Video.Media.TITLE, filePath.substring(filePath.lastIndexOf("/")+1, filePath.lastIndexOf(".")));
            videoValues.put(MediaStore.Video.Media.DISPLAY_NAME, filePath.substring((filePath.lastIndexOf("/") + 1)));
            videoValues.put(MediaStore.Video.Media.OWNER_PACKAGE_NAME, "com.vivo.smartshot");
            videoValues.put(MediaStore.Video.Media.ORIENTATION, degree);
            videoValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // Pending keeps the item hidden from other apps until stopMuxing sets IS_PENDING back
            // to 0.
            videoValues.put(MediaStore.Video.Media.IS_PENDING, 1);
            videoUri = resolver.insert(contentUri, videoValues);
            // The uri is published before the descriptor is opened.
            ScreenRecorderManager.getInstance().setOutputUri(videoUri);
            pfd = resolver.openFileDescriptor(videoUri, "w", null);
            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                // Ownership of the descriptor moves to outputPfd; clearing pfd keeps the finally
                // block from closing it.
                mMuxer = new MediaMuxer(fd, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                outputPfd = pfd;
                pfd = null;
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "createMediaMuxer error: " + e);
            ShotReportUtils.buildReport(1, 1)
                    .setEventId("10034_25")
                    .setSubEventId("10034_25_10")
                    .putParam(1,"Unable to use muxer")
                    .report();
        } finally {
            // The descriptor is closed here only when no muxer took it.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    LogUtils2.warn(TAG, "error found while closing pfd.");
                    ShotReportUtils.buildReport(1, 1)
                            .setEventId("10034_25")
                            .setSubEventId("10034_25_11")
                            .putParam(1,"File IO exception")
                            .report();
                }
            }
        }
        this.muxer = mMuxer;
        return mMuxer;
    }

    /**
     * Needs context, so it only works after createMuxer; delete errors are reported, not rethrown.
     */
    public void deleteVideo() {
        if (videoUri != null) {
            ContentResolver resolver = context.getContentResolver();
            try {
                resolver.delete(videoUri, null, null);
            } catch (Exception e) {
                LogUtils2.error(TAG, "VideoUri delete error:" + e);
                ShotReportUtils.buildReport(2, 1)
                        .setEventId("10034_27")
                        .setSubEventId("10034_27_9")
                        .putParam(1,"Occur exception on release")
                        .report();
            }
        }
    }

    public int getExpectedTracks() {
        return expectedTracks;
    }

    public synchronized boolean isMuxing() {
        return muxing;
    }

    /**
     * Not synchronized; it must be set before the last addTrack for startMuxing to match.
     */
    public void setExpectedTracks(final int tracks) {
        expectedTracks = tracks;
    }

    /**
     * Returns silently when not ready, so callers poll it. Example: with expectedTracks 2, the
     * first addTrack leaves trackCount 1 and nothing starts; after the second, the muxer starts. A
     * failed start leaves muxing false, so polling continues.
     */
    public synchronized void startMuxing() {
        if ((trackCount < 1) || (trackCount != expectedTracks) || (muxer == null)
                || muxing) {
            return;
        }
        LogUtils2.debug(TAG, "startMuxing");
        try {
            muxer.start();
            muxing = true;
        } catch (Exception e) {
            LogUtils2.debug(TAG, "startMuxing error: " + e);
            ShotReportUtils.buildReport(1, 1)
                    .setEventId("10034_25")
                    .setSubEventId("10034_25_12")
                    .putParam(1,"Unable to use muxer")
                    .report();
        }
        LogUtils2.debug(TAG, "startMuxing done.");
    }

    public synchronized void stopMuxing() {
        LogUtils2.debug(TAG, "countTrack=" + (trackCount));
        // The decrement happens before any check, so even early returns use up one track. With two
        // tracks, the first call leaves 1 and returns; the second reaches 0 and finalizes.
        --trackCount;

        if ((muxer == null) || !muxing || (trackCount > 0)) {
            return;
        }
        LogUtils2.debug(TAG, "stopMuxing begin");
        try {
            // The muxer must stop and write the file before the descriptor it writes through is
            // closed.
            muxer.stop();
            muxer.release();
            outputPfd.close();
            muxing = false;
        } catch (Exception e) {
            LogUtils2.error(TAG, "stopMuxing:" + e);
            // Release and close are tried separately so one failure does not skip the other;
            // muxing stays true and muxer is not cleared on this path.
            try {
                muxer.release();
            } catch (Exception releaseError) {
                LogUtils2.warn(TAG, "muxer release error: " + releaseError);
            }
            try {
                outputPfd.close();
            } catch (IOException closeError) {
                LogUtils2.warn(TAG, "error found while closing pfd.");
            }
            ShotReportUtils.buildReport(2, 1)
                    .setEventId("10034_27")
                    .setSubEventId("10034_27_7")
                    .putParam(0, "epm_needlog")
                    .putParam(1,VLog.getStackTraceString(e))
                    .report();
            EventBus.getDefault().post(new StringPair(filePath));
            return;
        }
        // With muxer null, later writeSampleData calls do nothing.
        muxer = null;
        LogUtils2.debug(TAG, "stopMuxing done");

        if (videoUri == null) {
            LogUtils2.warn(TAG, "mVideoUri: " + videoUri);
            EventBus.getDefault().post(new StringPair(filePath));
        } else {
            ContentValues videoValued = new ContentValues();
            // Checks that the row still exists; a missing row or a query exception posts the path
            // and leaves the row pending.
            try (Cursor cursor = context.getContentResolver().query(videoUri, null, null, null)){
                if (cursor == null || !cursor.moveToFirst()) {
                    LogUtils2.debug(TAG, "Invalid video uri: " + videoUri);
                    EventBus.getDefault().post(new StringPair(filePath));
                    return;
                }
            } catch (Exception e) {
                LogUtils2.error(TAG, "Query Uri: " + videoUri + " Occur Exception: " + e);
                ShotReportUtils.buildReport(2, 1)
                        .setEventId("10034_27")
                        .setSubEventId("10034_27_8")
                        .putParam(1,"Occur exception on release")
                        .report();
                EventBus.getDefault().post(new StringPair(filePath));
                return;
            }

            // Width and height come from RecorderConfig, not from the track formats.
            videoValued.put(MediaStore.Video.Media.WIDTH, RecorderConfig.getInstance().getWidth());
            videoValued.put(MediaStore.Video.Media.HEIGHT, RecorderConfig.getInstance().getHeight());
            videoValued.put(MediaStore.Video.Media.RESOLUTION, RecorderConfig.getInstance().getWidth() + "x" + RecorderConfig.getInstance().getHeight());
            videoValued.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis()/1000);
            videoValued.put(MediaStore.Video.Media.IS_PENDING, 0);
            context.getContentResolver().update(videoUri, videoValued, null, null);
            // 录屏完成后发送录屏完成事件
            RecordingSession session = new RecordingSession(RecordingState.RECORDING_STOPPED);
            session.setInXSpace(XSpaceUtils.INSTANCE.getInXSpace());
            EventBus.getDefault().post(session);
        }
    }

    /**
     * Unsynchronized and a no-op when muxer is null; MediaMuxer itself rejects samples before
     * start.
     */
    public void writeSampleData(int index, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        if (muxer != null) {
            muxer.writeSampleData(index, buffer, bufferInfo);
        }
    }
}
