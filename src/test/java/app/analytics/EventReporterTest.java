package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.shot.report.ShotReportUtils;

import com.vivo.collect.DataCollectParams;
import com.vivo.collect.DataCollector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What reaches the data collector: tracker events, fault reports and the older collect API's
 * events, each as one record with the values the code put in.
 */
@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    @Before
    public void initTracker() {
        // Done by the daily report at app start.
        AnalyticsSetup.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void clearSlots() {
        DataCollectParams.PREVIEW_MOVEMENT.setValue("");
        DataCollectParams.EVENT_ID.setValue("");
        DataCollectParams.EVENT_LABEL.setValue("");
    }

    /** Collector records of one event (the app start may be reporting its daily state meanwhile). */
    private static List<String> records(String eventId) {
        List<String> records = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VivoCollectData")) {
            if (item.msg.startsWith("writeData " + eventId + " ")) {
                records.add(item.msg);
            }
        }
        return records;
    }

    @Test
    public void trackerEventsCarryTheirParameters() {
        HashMap<String, String> params = new HashMap<>();
        params.put("button_name", "3");
        EventReporter.report("A346|10046", params);
        EventReporter.reportParam("pop_name", "5", "A346|10057");

        List<String> menu = records("A346|10046");
        assertEquals(1, menu.size());
        assertTrue(menu.get(0), menu.get(0).endsWith("{button_name=3}"));
        List<String> popup = records("A346|10057");
        assertEquals(1, popup.size());
        assertTrue(popup.get(0), popup.get(0).endsWith("{pop_name=5}"));
    }

    @Test
    public void faultReportGoesOutUnderItsEventCode() {
        ShotReportUtils.buildReport(2, 1)
                .setEventId("10034_27").setSubEventId("10034_27_4")
                .putParam(1, "Query uri error").report();

        List<String> records = records("10034_27");
        assertEquals(1, records.size());
        String record = records.get(0);
        assertTrue(record, record.contains("sub_event=10034_27_4"));
        assertTrue(record, record.contains("param1=Query uri error"));
        assertTrue(record, record.contains("level=2"));
        assertTrue(record, record.contains("pkg=com.vivo.smartshot"));
        assertEquals("10034_3_2", ShotReportUtils.getErrorCode("rectshot", "no space"));
    }

    @Test
    public void olderCollectApiSendsTheSlotsThatHoldValues() {
        DataCollectParams.EVENT_ID.setValue("1027");
        DataCollectParams.EVENT_LABEL.setValue("102718");
        // What the fast-shot preview does when its edit button is pressed.
        DataCollectParams.PREVIEW_MOVEMENT.setValue("1");
        DataCollector.getInstance(RuntimeEnvironment.getApplication()).report();

        // Once in the collector's own id/label form, once forwarded to the tracker under the label.
        List<String> collected = records("1027 102718");
        assertEquals(1, collected.size());
        assertTrue(collected.get(0), collected.get(0).startsWith("writeData 1027 102718 "));
        assertTrue(collected.get(0), collected.get(0).contains("preview_movement=1"));
        assertTrue(collected.get(0), collected.get(0).contains("from=screen_shot"));
        List<String> tracked = records("102718");
        assertEquals(1, tracked.size());
        assertTrue(tracked.get(0), tracked.get(0).contains("preview_movement=1"));
    }
}
