/*
 * Sends analytics events through a reporter picked once, when the lazily built singleton is first
 * created. If the TrackerConfig class can be loaded, the reflective reporter is used; otherwise a
 * reporter whose report methods do nothing. report() checks its input, calls init on the reporter
 * with the application context, then queues a trace or single event on ThreadExecutor so the
 * upload runs off the caller's thread.
 */
package app.report.vcode;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.tipshelper.thread.ThreadExecutor;
import com.vivo.tipshelper.util.common.SLog;

import java.util.Map;

public class TipsStatisticsReporter {
  private VCodeReporter reporter;

  private TipsStatisticsReporter() {
    try {
      Class.forName("com.vivo.vcode.TrackerConfig");
      reporter = new VCodeReflectReporter();
    } catch (ClassNotFoundException e) {
      SLog.i("TipsStatisticsReporter", "com.vivo.vcode.TrackerConfig not found");
    }
    if (reporter == null) {
      reporter = new VCodeReporter() {
        @Override
        public void reportTraceEvent(String eventId, Map params) {

        }

        @Override
        public void reportSingleEvent(String eventId, Map params) {

        }

        @Override
        public void init(Context context) {
          SLog.i("TipsStatisticsReporter", "default vCodeReporter");
        }
      };
    }
  }

  public static TipsStatisticsReporter getInstance() {
    return Holder.instance;
  }

  /**
   * The JVM creates the instance when Holder is first touched, so construction happens once,
   * lazily, and without explicit locking.
   */
  private static abstract class Holder {
    private static final TipsStatisticsReporter instance = new TipsStatisticsReporter();
  }

  private void postSingleEvent(final Context context, final String eventId, final Map params) {
    ThreadExecutor.execute(new Runnable() {
      @Override
      public void run() {
        reporter.reportSingleEvent(eventId, params);
      }
    });

  }

  private void postTraceEvent(final Context context, final String eventId, final Map params) {
    ThreadExecutor.execute(new Runnable() {
      @Override
      public void run() {
        reporter.reportTraceEvent(eventId, params);
      }
    });
  }

  public void report(final Context context, final String eventId, final int type,
      final Map params) {
    // A null or empty eventId is logged and dropped before the reporter is touched.
    if (TextUtils.isEmpty(eventId)) {
      SLog.e("TipsStatisticsReporter", "report: eventId is empty");
      return;
    }
    if (context == null) {
      SLog.e("TipsStatisticsReporter", "context is null");
      return;
    } else {
      // init runs on every report call, not once, so the reporter's init has to tolerate being
      // called again.
      reporter.init(context.getApplicationContext());
    }
    // Only type 1 goes to the trace path; 0, 2 or any other value is sent as a single event.
    if (type == 1) {
      postTraceEvent(context, eventId, params);
    } else {
      postSingleEvent(context, eventId, params);
    }
  }

}
