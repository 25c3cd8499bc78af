/*
 * Reports screenshot analytics. logTrigger posts an event build for the trigger code to the
 * screenshot handler, and runs the non-gesture usage counter on a single-thread pool. The two
 * tasks run on different threads with no ordering between them. logCustomEvent sends standalone
 * events whose one parameter is chosen by event id. Preferences for first-use flags and counts are
 * read and written through FensaBexPrefs.
 */
package com.vivo.smartshot.screenshot;

import android.content.Context;
import android.text.TextUtils;

import app.analytics.EventReporter;

import app.capture.CaptureState;

import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.ThreadPoolUtils;
import com.vivo.smartshot.utils.XSpaceUtils;

import app.shot.info.SplitScreenTaskHelper;

import prefs.FensaBexPrefs;

import java.util.HashMap;
import java.util.UUID;

public class ScreenShotEventLogger {

  private static final String TAG = "ScreenShotEventLogger";

  private Context context;

  private SplitScreenTaskHelper displayHelper;

  public ScreenShotEventLogger(Context context) {
    this.context = context;
    this.displayHelper = new SplitScreenTaskHelper(context);
  }

  /**
   * Maps the trigger code to a "way" name. An unlisted code leaves way null, and the map still
   * gets a "way" key holding null.
   */
  private void logEventData(int triggerType, CaptureState region) {
    HashMap<String, String> paramMap = new HashMap<>(6);
    String way = null;
    // Code 99 clears both first-use gesture flags. When the region is projecting, it stores the
    // top package as the region's label, which changes the caller's CaptureState.
    if (triggerType == 99) {
      way = "three_finger";
      FensaBexPrefs.putGestureBoolean(context, "key_first_use_gesture_full_shot_not_need_push", false);
      FensaBexPrefs.putFastShotBoolean(context, "key_first_use_gesture_full_shot", false);
      // Record the name of current app when use three finger gesture
      if (region.isProjecting()) {
        displayHelper.updateTopPackageName(region.getCaptureMode());
        region.setLabel(displayHelper.getTopPackageName());
      }
      if (!TextUtils.isEmpty(region.getLabel()) ) {
        paramMap.put("at_app", region.getLabel());
      }
    } else if (triggerType == 94) {
      way = "space_gesture";
    } else if (triggerType == 1) {
      way = "press_button";
    } else if (triggerType == 2) {
      way = "floating_ball";
    } else if (triggerType == 4) {
      way = "smart_shot_panel";
    } else if (triggerType == 98) {
      way = "control_center";
    } else if (triggerType == 95) {
      way = "hover_panel";
    } else if (triggerType == 97) {
      way = "jovi";
    } else if (triggerType == 96) {
      way = "global_annotation";
    } else if (triggerType == 3) {
      way = "game_cube";
    }
    // Only codes 99 and 94 add the cast zone and split status; a stopped split status is reported
    // as projecting.
    if (triggerType == 99
        || triggerType == 94) {
      paramMap.put("cast_zone", "" + region.getCaptureMode());
      int splitStatus = SplitScreenTaskHelper.getSplitMode(context);
      if (splitStatus == CaptureState.getCompanionStatusStopped()) {
        splitStatus = CaptureState.getCompanionStatusProjecting();
      }
      paramMap.put("screen_status", "" + splitStatus);
    }
    paramMap.put("ver", FensaBexUtil.getAppVersionName(context, "com.vivo.smartshot"));
    paramMap.put("way", way);
    paramMap.put("type", "fast_screen_shot");
    // at_app falls back to the current top package unless the three-finger branch set a non-empty
    // label.
    if (!paramMap.containsKey("at_app")) {
      paramMap.put("at_app", FensaBexUtil.getTopPackageName(context));
    }
    if (XSpaceUtils.isXSpaceLauncherEnabled()) {
      paramMap.put("is_private", "2");
    } else {
      paramMap.put("is_private", "1");
    }

    if (FensaBexUtil.isFoldableOuterScreen(context)) {
      paramMap.put("in_out", String.valueOf(2));
    } else {
      paramMap.put("in_out", String.valueOf(1));
    }

    LogUtils2.debug(TAG, "data: " + paramMap);
    //report data
    EventReporter.report("A346|10051", paramMap);
  }

  /**
   * Counts screenshots taken by any trigger other than 99, 1 or 94 while the first-use flag is
   * still true (default true). The count is capped at 5: 4 becomes 5, and 5 stays 5.
   */
  private void updateFastShotUsage(int triggerType) {
    LogUtils2.debug(TAG, " ThumbnailUtil !isHasUseGestureFullShot:" + FensaBexPrefs.getFastShotBoolean(context, "key_first_use_gesture_full_shot", true));
    //record counts if unused gesture fullshot
    if (triggerType != 99
        && triggerType != 1
        && triggerType != 94
        && FensaBexPrefs.getFastShotBoolean(context, "key_first_use_gesture_full_shot", true)) {
      int count = FensaBexPrefs.getFastShotInt(context, "key_times_use_fast_shot_not_a_gesture", 0);
      if (count < 5) {
        FensaBexPrefs.putFastShotInt(context, "key_times_use_fast_shot_not_a_gesture", (count + 1));
      }
    }
  }

  /**
   * Maps known event ids to one extra parameter, and an unknown id reports an empty map. A null id
   * makes the string switch throw, which is caught and logged like any reporting failure.
   */
  public static void logCustomEvent(String eventId) {
    try {
      HashMap<String, String> data = new HashMap<>(1);
      int type = -1;
      switch (eventId) {
        case "A346|10037":
          type = 0;
          break;
        case "A346|10038":
          type = 1;
          break;
        case "A346|10020":
          type = 2;
          break;
        default:
          break;
      }
      switch (type) {
        case 0:
          data.put("click", "1");
          break;
        case 1:
          data.put("slide", "1");
          break;
        case 2:
          data.put("uuid", UUID.randomUUID().toString());
          break;
        default:
          break;
      }
      EventReporter.report(eventId, data);
    } catch (Exception e) {
      LogUtils2.error(TAG, "write data failed: " + e);
    }
  }

  public void logTrigger(int triggerType, CaptureState region) {
    //report trigger data
    VivoScreenShotHandler.getHandler().post(() -> logEventData(triggerType, region));

    LogUtils2.debug(TAG, "triggerType:" + triggerType);

    // The region is read later on the handler thread, so changes the caller makes before that task
    // runs are included in the event.
    ThreadPoolUtils.getSingleThreadPool().execute(() -> updateFastShotUsage(triggerType));
  }
}
