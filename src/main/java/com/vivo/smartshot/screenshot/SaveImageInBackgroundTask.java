/*
 * Saves a screenshot off the main thread as an AsyncTask. It writes up to three bitmaps from the
 * shared ImageData through ImageExporter: the main image first, then the optional full and
 * thumbnail images. The first URI goes to a one-shot progress listener. The final
 * ScreenShotMainResult goes to the result listener, or, on cancel, the files already written are
 * deleted. The listeners and the finished callback must be set before execute, because they are
 * read on the main thread in the progress, post-execute and cancel callbacks. ImageData is
 * mutated: its state, its bitmap fields and its context.
 */
package com.vivo.smartshot.screenshot;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Process;
import android.os.SystemClock;

import com.vivo.smartshot.R;
import com.vivo.smartshot.thumbnail.ScreenShotMainResult;
import com.vivo.smartshot.thumbnail.ShotSplitMode;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.FensaBexUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import app.shot.report.ShotReportUtils;

import vivo.util.VLog;

class SaveImageInBackgroundTask extends AsyncTask<Void, Uri, ScreenShotMainResult> {

  private static final String TAG = "SaveImageInBackgroundTask";

  private final ImageExporter mImageExporter;
  private final ScreenshotController.ImageData mParams;

  /**
   * Captured when the task is constructed, not when saving runs, and passed into the final result
   * as its timestamp.
   */
  private final long mTimestamp;

  private Consumer<ScreenShotMainResult> mResultListener;
  private Consumer<Uri> mProgressListener;

  /**
   * Set in onPreExecute and used only to log how long saving took.
   */
  private long mStartTime;

  private Runnable mFinishedCallback;

  SaveImageInBackgroundTask(Context context, ImageExporter imageExporter,
      ScreenshotController.ImageData data) {
    mImageExporter = imageExporter;
    mParams = data;
    mTimestamp = System.currentTimeMillis();
  }

  /**
   * Used only on cancel, to remove images that were already written. A null uri, context or
   * resolver is skipped with a log. Delete failures are logged and not rethrown, so cleanup
   * continues.
   */
  private void deletePicture(Uri uri) {
    if (uri == null) {
      return;
    }

    Context userContext = mParams.context;
    if (userContext == null) {
      LogUtils2.error(TAG, "deletePicture: context is null");
      return;
    }

    ContentResolver resolver = userContext.getContentResolver();
    if (resolver == null) {
      LogUtils2.error(TAG, "deletePicture: Resolver is null !");
      return;
    }

    try {
      LogUtils2.debug(TAG, "deletePicture: " + uri);
      resolver.delete(uri, null, null);
    } catch (Exception e) {
      LogUtils2.error(TAG, "deletePictureError: " + e);
    }
  }

  /**
   * Exports one bitmap and blocks until the export is done. It returns null on any failure, and
   * the bitmap is recycled in every case, so callers must not use it afterwards.
   */
  private ImageExporter.ExportedImage saveImage(UUID requestID, Bitmap image,
      int sequenceID, CompressFormat picFtm) {

    // The exporter is shared across the three saves, so the format is set again on every call;
    // otherwise the previous call's format would carry over.
    mImageExporter.setCompressFormat(picFtm);

    // Runnable::run as the executor runs any submitted work inline on this background thread.
    final Future<ImageExporter.ExportedImage> future = mImageExporter.export(
        Runnable::run,
        requestID,
        image,
        mParams.userHandle,
        mParams.dumpInfo,
        sequenceID);

    try {
      return future.get();
    } catch (Exception e) {
      LogUtils2.error(TAG, "unable to save screenshot = " + e);
      mParams.clearBitmap();
      // handlePostExecute later turns a nonzero state into a toast. buildResult resets it to 0 if
      // the main image saved, so a failure of only the full or thumbnail image shows no toast.
      mParams.state = R.string.toast_save_fail;

      ShotReportUtils.buildReport(3, 1)
          .setEventId("10034_28")
          .setSubEventId("10034_28_1")
          .putParam(0, "epm_needlog")
          .putParam(1, VLog.getStackTraceString(e))
          .report();
    } finally {
      LogUtils2.debug(TAG, "image.recycle() ...");
      FensaBexUtil.recycleBitmap(image);
    }

    LogUtils2.debug(TAG, "Saved screenshot: null");
    return null;
  }

  protected ScreenShotMainResult buildResult(Void... params) {
    final Bitmap image = mParams.screenshot;
    final Bitmap fullBitmap = mParams.fullBitmap;
    final Bitmap thumbnailBitmap = mParams.thumbnailBitmap;

    // Cancelled before any save: all three bitmaps are recycled and null is returned, so
    // handleCancelled has nothing to delete.
    if (isCancelled()) {
      LogUtils2.debug(TAG, "save cancelled, image.recycle() ...");
      FensaBexUtil.recycleBitmap(image);
      FensaBexUtil.recycleBitmap(fullBitmap);
      FensaBexUtil.recycleBitmap(thumbnailBitmap);
      return null;
    }

    Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);

    final Context context = mParams.context;
    // One request id is shared by all exports of this screenshot.
    final UUID requestId = UUID.randomUUID();
    final long timestamp = mTimestamp;
    int sequenceID = 0;

    // The post-increment gives the main image sequence 0 and leaves sequenceID at 1. Both the full
    // image and the thumbnail are then exported with sequence 1.
    final ImageExporter.ExportedImage saveImageResult = saveImage(requestId, image, sequenceID++,
        CompressFormat.JPEG);
    if (saveImageResult != null) {
      publishProgress(saveImageResult.uri);
    } else {
      // An empty publish reaches handleProgress with zero values, and the listener then receives
      // null.
      publishProgress();
    }
    // Cancellation is checked between saves and returns the partial result, so handleCancelled can
    // delete whatever was already written.
    if (isCancelled()) {
      return new ScreenShotMainResult(saveImageResult, null, null, 0l, null, null,
          false);
    }

    ImageExporter.ExportedImage fullShotResult = null;

    ShotSplitMode splitMode = mParams.splitMode;
    CompressFormat splitPicFtm = CompressFormat.JPEG;
    // Only Floating split mode saves the full bitmap as PNG; every other mode, including null,
    // uses JPEG.
    if (splitMode != null && splitMode == ShotSplitMode.Floating) {
      splitPicFtm = CompressFormat.PNG;
    }
    if (fullBitmap != null) {
      fullShotResult = saveImage(requestId, fullBitmap, sequenceID, splitPicFtm);
    }
    if (isCancelled()) {
      return new ScreenShotMainResult(saveImageResult, fullShotResult, null, 0l, null, null,
          false);
    }

    ImageExporter.ExportedImage splitResult = null;
    if (thumbnailBitmap != null) {
      splitResult = saveImage(requestId, thumbnailBitmap, sequenceID, CompressFormat.JPEG);
    }

    ScreenShotMainResult result = null;
    // The bitmap fields are cleared under the same class lock other code can use; saveImage has
    // already recycled these bitmaps.
    synchronized (ScreenshotThumbnailWindow.class) {
      mParams.screenshot = null;
      mParams.fullBitmap = null;
      mParams.thumbnailBitmap = null;
      if (saveImageResult != null) {
        mParams.state = 0;
      }

      Map<String, String> paramMap = null;
      if (mParams.dumpInfo != null) {
        paramMap = FensaBexUtil.buildCategoryMap(mParams.dumpInfo, "fastshot");
      }
      result = new ScreenShotMainResult(saveImageResult, fullShotResult, splitResult, timestamp,
          paramMap, mParams.splitMode, mParams.enabled);
    }

    // Reached only when neither cancellation check fired, so the flag is written only after a full
    // pass.
    SettingsReader.putInt(context, "_VIVIEN_FASTFOOD",
        1, TAG);

    return result;
  }

  protected void handleCancelled(ScreenShotMainResult result) {
    LogUtils2.debug(TAG, "onCancelled: " + result);

    // If progress was never delivered, the listener still gets exactly one null and is then
    // dropped.
    if (mProgressListener != null) {
      mProgressListener.accept(null);
      mProgressListener = null;
    }

    if (result != null) {
      deletePicture(result.getScreenShotUri1());
      deletePicture(result.getScreenShotUri2());
    }
    // Bitmaps and the context are released on cancel, and then the finished callback runs in every
    // case.
    mParams.clearBitmap();
    mParams.clearContext();

    if (mFinishedCallback != null) {
      mFinishedCallback.run();
    }
  }

  protected void handlePostExecute(ScreenShotMainResult result) {
    final long spent = SystemClock.elapsedRealtime() - mStartTime;
    LogUtils2.debug(TAG, "saving finished, spend " + spent + " ms");

    if (mResultListener != null) {
      LogUtils2.debug(TAG, "onPostExecute: " + result);
      mResultListener.accept(result);
    }

    // State is nonzero only if the main image failed to save.
    final int resId = mParams.state;
    if (resId != 0) {
      ScreenshotThumbnailWindow.showToast(mParams.context, resId);
    }

    // The context is cleared after the toast, because showToast needs it.
    mParams.clearContext();

    if (mFinishedCallback != null) {
      mFinishedCallback.run();
    }
  }

  /**
   * The progress listener is one-shot: it is nulled after the first delivery, so a later progress
   * or cancel cannot call it again.
   */
  protected void handleProgress(Uri... values) {
    super.onProgressUpdate(values);

    if (mProgressListener == null) {
      return;
    }

    // Exactly one value carries the saved URI; an empty array from a failed main save is reported
    // as null.
    if (values != null && values.length == 1) {
      mProgressListener.accept(values[0]);
    } else {
      mProgressListener.accept(null);
    }
    mProgressListener = null;
  }

  public void setFinishedCallback(Runnable callback) {
    mFinishedCallback = callback;
  }

  public void setResultListener(Consumer<ScreenShotMainResult> listener) {
    mResultListener = listener;
  }

  public void setProgressListener(Consumer<Uri> listener) {
    mProgressListener = listener;
  }

  @Override
  protected ScreenShotMainResult doInBackground(Void[] voids) {
    return buildResult(voids);
  }

  @Override
  protected void onCancelled(ScreenShotMainResult result) {
    handleCancelled(result);
  }

  @Override
  protected void onPostExecute(ScreenShotMainResult result) {
    handlePostExecute(result);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    // Runs on the main thread before doInBackground, so the elapsed time covers the whole save.
    mStartTime = SystemClock.elapsedRealtime();
  }

  @Override
  protected void onProgressUpdate(Uri[] values) {
    handleProgress(values);
  }
}
