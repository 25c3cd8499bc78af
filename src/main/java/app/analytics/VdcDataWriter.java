/*
 * Writes analytics events to the platform collection service and also forwards each one to
 * EventReporter under an id chosen from its label. One instance is created lazily with
 * double-checked locking and keeps the service handle obtained at construction.
 */
package app.analytics;

import android.content.Context;

import com.vivo.common.VivoCollectData;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.vdc.SubFunctionEvent;

public class VdcDataWriter extends FensaBexLogger {

    private static VdcDataWriter instance = null;

    /**
     * Held as Object and cast at each use. When it is null, writes skip the service but still
     * reach EventReporter.
     */
    private Object vivoCollectData = null;

    public static VdcDataWriter getInstance(Object context) {
        if (instance == null)
            synchronized (VdcDataWriter.class) {
                if (instance == null)
                    instance = new VdcDataWriter(context);
            }
        return instance;
    }

    private VdcDataWriter(Object context) {
        this.vivoCollectData = VivoCollectData.getInstance((Context)context);
    }

    public boolean writeEvent(FensaBexEvent event) {
        // Any Throwable from the service is logged and swallowed so that the forwarding below
        // still runs; the method returns true on every path.
        try {
            if (this.vivoCollectData != null && event != null)
                ((VivoCollectData)this.vivoCollectData).writeData(event
                        .getEventId(), event
                        .getEventLabel(), event
                        .getStartTime(), event
                        .getEndTime(), event
                        .getDuration(), event
                        .getType(), event
                        .getExtras());
        } catch (Throwable throwable) {
            LogUtils2.error("VDC_FENSABEX_J_3", "writeData error" + throwable.getMessage());
        }
        if (null != event) {
            String label = event.getEventLabel();
            log("value: " + event.toString());
            // The dynamic-position label goes out as "A346|10018" and label "10278" as
            // "A346|10013"; every other label is reported under itself. getExtras never returns
            // null, so the forwarded extras are always a map.
            if (SubFunctionEvent.DYNAMIC_POSITION_CLICK.getEventLabel().equals(label)) {
                EventReporter.reportEvent("A346|10018", event.getExtras());
                return true;
            } else if ("10278".equals(label)) {
                EventReporter.reportEvent("A346|10013", event.getExtras());
                return true;
            } else {
                EventReporter.reportLabelEvent(label, event.getExtras());
            }
        }
        return true;
    }

    /**
     * Returns false when the handle is null or when the lookup throws.
     */
    public boolean isControlEnabled(String key) {
        try {
            if (this.vivoCollectData != null)
                return ((VivoCollectData)this.vivoCollectData).getControlInfo(key);
        } catch (Throwable throwable) {
            LogUtils2.error("VDC_FENSABEX_J_3", "getControlInfo error" + throwable.getMessage());
        }
        return false;
    }
}
