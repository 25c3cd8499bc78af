package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.HandlerThread;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import prefs.FensaBexPrefs;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's usage reports (waits for FensaBexEventReporter to compile: FensaBexUtil,
 * audio.AudioDialogUtils, SettingMenuActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class FensaBexEventReporterTest {

    /** FensaBexPrefs caches the store of the test's Application: each test starts and ends without it. */
    @Before
    @After
    public void forgetOtherTestsPrefs() {
        prefs.PrefsReset.reset();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private static List<String> records(String eventId) {
        List<String> records = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VivoCollectData")) {
            if (item.msg.startsWith("writeData " + eventId + " ")) {
                records.add(item.msg);
            }
        }
        return records;
    }

    /** The reporter's own "vdc" thread, drained until it has nothing left to run. */
    private static void drainReporterThread() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "vdc".equals(thread.getName())) {
                Looper looper = ((HandlerThread) thread).getLooper();
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void dailyStateIsReportedOnceADayWithTheSettings() throws InterruptedException {
        // The app start reports the day's state on the pool: let it finish and forget its record.
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) com.vivo.smartshot.utils.ThreadPoolUtils.getFixedThreadPool();
        for (int i = 0; i < 400 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
            Thread.sleep(5);
        }
        ShadowLog.clear();
        FensaBexPrefs.putString2(app, "recent_day_app_launch", "");
        FensaBexPrefs.putBoolean2(app, "Key_Switch_Record_DndMode", true);
        UsageReporter reporter = FensaBexEventReporter.getInstance(app);

        reporter.reportDailyState();
        reporter.reportDailyState();

        List<String> daily = records("A346|10029");
        assertEquals(1, daily.size());
        assertTrue(daily.get(0), daily.get(0).contains("not_disturb=1"));
        assertEquals(1, records("A346|10027").size());
    }

    @Test
    public void settingsScreenReportCarriesItsEntryValue() {
        AnalyticsSetup.getInstance().init(app);
        FensaBexEventReporter.getInstance(app).reportSettingsMain();
        drainReporterThread();

        // Written once under the collector's id/label, then forwarded to the tracker under the label.
        List<String> records = records("1027");
        assertEquals(1, records.size());
        assertTrue(records.get(0), records.get(0).contains("102719"));
        assertTrue(records.get(0), records.get(0).contains("enter=1"));
        assertEquals(1, records("102719").size());
    }
}
