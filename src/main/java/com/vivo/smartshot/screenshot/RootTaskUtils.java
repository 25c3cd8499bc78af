/*
 * Builds a DisplayContentInfo from a root task, pairing its top activity with the id, user and
 * bounds of one child task.
 */
package com.vivo.smartshot.screenshot;

import android.app.ActivityTaskManager;
import android.content.ComponentName;
import android.graphics.Rect;
import android.os.UserHandle;

public abstract class RootTaskUtils {

  public static final DisplayContentProvider.DisplayContentInfo toTopTaskInfo(
      ActivityTaskManager.RootTaskInfo task) {
    ComponentName topActivity = task.topActivity;
    // A null top activity throws IllegalStateException, so no info is ever built with a null
    // component.
    if (topActivity == null) {
      throw new IllegalStateException("should not be null".toString());
    }
    final int taskId;
    final int userId;
    final Rect bounds;

    {
      int[] childTaskIds = task.childTaskIds;
      // The last entry of the three parallel child arrays supplies id, user and bounds; an empty
      // childTaskIds gives index -1 and throws ArrayIndexOutOfBoundsException.
      int index = childTaskIds.length - 1;
      taskId = childTaskIds[index];
      userId = task.childTaskUserIds[index];
      bounds = task.childTaskBounds[index];
    }

    return new DisplayContentProvider.DisplayContentInfo(topActivity, bounds, UserHandle.of(userId),
        taskId);
  }
}
