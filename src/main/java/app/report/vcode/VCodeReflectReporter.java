/*
 * Reaches the tracking SDK only by reflection, so the code compiles and runs even when those
 * classes are absent. Each method loads classes by name, builds an event or module-info object,
 * and invokes a static method on it after setAccessible. Any exception is logged and swallowed, so
 * a failed report never reaches the caller. init first registers the IDENTIFIER constant with the
 * flags from VCodeHelper, then initializes the SDK with a ModuleInfo built from the constants
 * below.
 */
package app.report.vcode;

import android.app.Application;
import android.content.Context;

import com.vivo.tipshelper.util.common.SLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

public class VCodeReflectReporter implements VCodeReporter {
    private static final String IDENTIFIER = "46";
    private static final String VERSION = "2";
    private static final String VERSION_NAME = "0.0.0.2";
    private static final int MODULE_TYPE = 1;
    private static final String APP_NAME = "com.vivo.tipshelper";

    @Override
    public void reportTraceEvent(String eventId, Map params) {
        SLog.i("VCodeNetType", "reportTraceEvent");
        try {
            // A missing class or constructor throws here and lands in the catch, so the event is
            // silently lost.
            Class traceClass = Class.forName("com.vivo.vcode.bean.TraceEvent");
            Constructor constructor =
                traceClass.getConstructor(String.class, String.class, Map.class);
            Object traceObj = constructor.newInstance(IDENTIFIER, eventId, params);
            Class tracerClass = Class.forName("com.vivo.vcode.Tracker");
            Method mtdTrackEvent =
                tracerClass.getDeclaredMethod("onTraceEvent", traceClass);
            mtdTrackEvent.setAccessible(true);
            // The null receiver means onTraceEvent must be static; setAccessible above lets it be
            // non-public.
            mtdTrackEvent.invoke(null, traceObj);
        } catch (Exception e) {
            SLog.i("VCodeNetType", "reportTraceEvent:" + e);
        }
    }

    @Override
    public void reportSingleEvent(String eventId, Map params) {
        SLog.i("VCodeNetType", "reportSingleEvent");
        try {
            Class singleClass = Class.forName("com.vivo.vcode.bean.SingleEvent");
            Constructor constructor = singleClass
                .getConstructor(String.class, String.class, long.class, long.class, Map.class);
            Object singleObj =
                constructor.newInstance(IDENTIFIER, eventId, System.currentTimeMillis(), 0, params);
            Class tracerClass = Class.forName("com.vivo.vcode.Tracker");
            Method mtdTrackEvent =
                tracerClass.getDeclaredMethod("onSingleEvent", singleClass);
            mtdTrackEvent.setAccessible(true);
            mtdTrackEvent.invoke(null, singleObj);
        } catch (Exception e) {
            SLog.i("VCodeNetType", "reportSingleEvent:" + e);
        }
    }

    @Override
    public void init(Context context) {
        SLog.i("VCodeNetType", "VCodeNetType initVCode:" + VERSION + "  " + VERSION_NAME + "  "
            + APP_NAME + "  ");
        try {
            Class configClass = Class.forName("com.vivo.vcode.TrackerConfig");
            Method mtdSetIdentifier =
                configClass.getDeclaredMethod("setIdentifier", String.class, int.class);
            mtdSetIdentifier.setAccessible(true);
            // The flags are read again on each init, and since VCodeHelper's cleared bits persist,
            // repeated calls give the same or fewer set bits.
            mtdSetIdentifier.invoke(null, IDENTIFIER, VCodeHelper.getIdentifierFlags());

            Class infoClass = Class.forName("com.vivo.vcode.bean.ModuleInfo");
            Constructor infoConstruct = infoClass
                .getConstructor(String.class, String.class, String.class, String.class, int.class);
            Object infoObj = infoConstruct
                .newInstance(IDENTIFIER, String.valueOf(VERSION), VERSION_NAME, APP_NAME,
                    MODULE_TYPE);
            Method mtdInit = configClass
                .getDeclaredMethod("initByComponent", Application.class, boolean.class,
                    infoClass);
            mtdInit.setAccessible(true);
            // The cast needs a Context that is an Application; any other Context throws
            // ClassCastException, which the catch only logs.
            mtdInit.invoke(null, (Application) context, Boolean.FALSE, infoObj);
        } catch (Exception e) {
            SLog.i("VCodeNetType", "initVCode:" + e);
        }
    }
}
