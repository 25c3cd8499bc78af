/*
 * Forwards boolean lookups and property-change listener registration unchanged to Android's static
 * DeviceConfig API, so callers depend on an instance instead of static calls.
 */
package app.shot.config;

import android.provider.DeviceConfig;

import java.util.concurrent.Executor;

public class DeviceConfigProxy {

    public boolean getBoolean(String namespace, String name, boolean defaultValue) {
        return DeviceConfig.getBoolean(namespace, name, defaultValue);
    }

    public void addOnPropertiesChangedListener(String namespace, Executor executor,
            DeviceConfig.OnPropertiesChangedListener listener) {
        DeviceConfig.addOnPropertiesChangedListener(namespace, executor, listener);
    }
}
