/*
 * Singleton that finds the system service registered as "draverio" by calling the hidden
 * ServiceManager.getService through reflection.
 */
package app.draverio;

import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ServiceLookup {

    private static volatile ServiceLookup instance;

    /**
     * Cached after the first successful reflective lookup, so later calls only invoke it. It stays
     * null after a failure, so the next call retries.
     */
    private Method getServiceMethod;

    /**
     * Reflective lookup of the "draverio" service; returns null on any of the caught reflection
     * failures.
     */
    public IBinder getService() {
        String clazzName = "android.os.ServiceManager";
        String methodName = "getService";
        try {
            if (getServiceMethod == null) {
                Class clazz = Class.forName(clazzName);
                getServiceMethod = clazz.getMethod(methodName, String.class);
                getServiceMethod.setAccessible(true);
            }
            // A null receiver works because getService is static. The result is null when no
            // service by that name is registered.
            return (IBinder) getServiceMethod.invoke(null, "draverio");
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            SdkLog.logException("ServiceManagerDelegate", e);
            return null;
        }
    }

    private ServiceLookup() {

    }

    public static ServiceLookup getInstance() {
        if (instance == null) {
            synchronized (ServiceLookup.class) {
                if (instance == null) {
                    instance = new ServiceLookup();
                }
            }
        }
        return instance;
    }
}
