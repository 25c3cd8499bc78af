/*
 * Decides which part of the screen a screenshot request covers and returns it as a CaptureState.
 * The default is an idle window-mode state with an empty rect and an empty label. Requests with
 * source 95, or hover-mode requests, take the first split bound directly. On tablets or fold-cover
 * layouts with two side-by-side split bounds, the three finger start X positions, read
 * reflectively from the request, choose the left half, the right half or the full screen.
 */
package com.vivo.smartshot.screenshot;

import android.content.Context;
import android.graphics.Rect;

import app.capture.CaptureState;

import com.android.internal.util.ScreenshotRequest;
import com.vivo.framework.hovermode.VivoAppHoverModeManager;
import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo;
import com.vivo.smartshot.ui.ShotDialogGuideActivity;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.FensaBexUtil;

import app.shot.info.ForegroundDumpPresenter;
import app.shot.info.SplitScreenTaskHelper;

import java.lang.reflect.Method;
import java.util.Arrays;

public class ScreenRegionHelper {

  private static final String TAG = "ScreenRegionHelper";

  private Context context;

  public ScreenRegionHelper(Context context) {
    this.context = context;
  }

  /**
   * Keeps the default state unless the first bound is present; if so, it switches to recording
   * mode with that rect. A null or empty array leaves the default.
   */
  private CaptureState createRegionFromRects(Rect[] bounds) {
    CaptureState region = new CaptureState(CaptureState.getCompanionStatusIdle(),
        new Rect(),
        CaptureState.getCompanionModeWindow(),
        "");
    if (bounds != null && bounds.length > 0 && bounds[0] != null) {
      region.setCaptureMode(CaptureState.getCompanionModeRecording());
      region.setShotRegion(bounds[0]);
    }
    return region;
  }

  /**
   * Calls a declared no-argument method by name. Any failure, such as a missing method, denied
   * access or a result that is not int[], is logged and yields null.
   */
  private static int[] reflectIntArray(ScreenshotRequest request, String methodName) {
    int[] result = null;
    try {
      Class<ScreenshotRequest> clazz = ScreenshotRequest.class;
      Method method = clazz.getDeclaredMethod(methodName);
      method.setAccessible(true);
      result = (int[]) method.invoke(request);
    } catch (Exception exception) {
      LogUtils2.warn(TAG, methodName + " got error: " + exception);
    }
    return result;
  }

  private CaptureState computeRegion(ScreenshotRequest request, Rect[] bounds) {
    CaptureState region = new CaptureState(CaptureState.getCompanionStatusIdle(),
        new Rect(),
        CaptureState.getCompanionModeWindow(),
        "");
    final int[] startXs = getFingerStartXs(request);
    LogUtils2.debug(TAG, "startXs: " + Arrays.toString(startXs));
    // Exactly three finger positions are required; any other count leaves the default full-screen
    // region.
    if (startXs == null || startXs.length != 3) {
      return region;
    }

    // calculate the region of screenshot
    Arrays.sort(startXs);
    if (startXs[2] <= bounds[0].right) {
      // three fingers touched left region
      LogUtils2.debug(TAG, "make a left region screen shot.");
      region.setShotRegion(bounds[0]);
      region.setCaptureMode(CaptureState.getCompanionModeFullScreen());
    } else if (startXs[0] >= bounds[1].left) {
      // three fingers touched right region
      LogUtils2.debug(TAG, "make a right region screen shot.");
      region.setShotRegion(bounds[1]);
      region.setCaptureMode(CaptureState.getCompanionModeRegion());
    } else {
      LogUtils2.debug(TAG, "make a full screen shot.");
    }
    return region;
  }

  private int[] getFingerStartXs(ScreenshotRequest request) {
    return fingerStartXs(request);
  }

  private static int[] fingerStartXs(ScreenshotRequest request) {
    return reflectIntArray(request, "getFingerStartXs");
  }

  private boolean isHoverModeVisible() {
    return VivoAppHoverModeManager.getInstance().isVisible();
  }

  /**
   * Returns true for system or lock screen scenes, for a split-screen scene whose top activity is
   * ShotDialogGuideActivity, or while the floating ball mix panel is shown.
   */
  public static boolean shouldSkipShot(ForegroundDumpInfo dumpInfo) {
    return ForegroundDumpPresenter.Companion.isSystemScene(dumpInfo)
        || ForegroundDumpPresenter.Companion.isLockScreenScene(dumpInfo)
        || (ForegroundDumpPresenter.Companion.isSplitScreenScene(dumpInfo) && (
        ShotDialogGuideActivity.class.getName().equals(dumpInfo.getTopActivityName())))
        || FensaBexUtil.isFloatingBallMixPanelShown();
  }

  public CaptureState createRegion(ScreenshotRequest request) {
    // The source-95 check runs first; isHoverModeRequest queries the hover manager only for source
    // 94.
    if ((request.getSource() == 95) || isHoverModeRequest(
        request)) {
      return createRegionFromRects(SplitScreenTaskHelper.getSplitBounds(context));
    }

    CaptureState region = new CaptureState(CaptureState.getCompanionStatusIdle(),
        new Rect(),
        CaptureState.getCompanionModeWindow(),
        "");

    final boolean isTablet = FensaBexUtil.isTablet();
    // A foldable counts as a fold cover only when its screen aspect type reports 3.
    final boolean isFoldCover = FensaBexUtil.isFoldable()
        && (FensaBexUtil.getScreenAspectType(context) == 3);
    // apply folding only for tablets, or layout like fold cover
    if (isTablet || isFoldCover) {
      final Rect[] bounds = SplitScreenTaskHelper.getSplitBounds(context);
      // Both bounds must exist and share a bottom edge, so they sit side by side. Any other layout
      // keeps the default region, and computeRegion's use of bounds[0] and bounds[1] is safe here.
      if (bounds != null && bounds.length == 2 && bounds[0] != null && bounds[1] != null) {
        if (bounds[0].bottom == bounds[1].bottom) {
          region = computeRegion(request, bounds);
          // build splitting status
          if (SplitScreenTaskHelper.isInMultiWindow(context)) {
            region.setScreenStatus(CaptureState.getCompanionStatusProjecting());
          } else {
            region.setScreenStatus(CaptureState.getCompanionStatusPaused());
          }
        }
      }
    }

    return region;
  }

  public boolean isHoverModeRequest(ScreenshotRequest request) {
    return 94 == request.getSource() && isHoverModeVisible();
  }
}
