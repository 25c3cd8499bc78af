/*
 * Dagger Factory whose get returns a new DeviceConfigProxy on each call. The factory itself is a
 * singleton, created lazily through the holder class.
 */
package app.shot.config;

import dagger.internal.Factory;

public final class DeviceConfigProxyFactory implements Factory<DeviceConfigProxy> {

    private static abstract class InstanceHolder {
        private static final DeviceConfigProxyFactory INSTANCE = new DeviceConfigProxyFactory();
    }

    @Override
    public DeviceConfigProxy get() {
        return createProxy();
    }

    public static DeviceConfigProxyFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static DeviceConfigProxy createProxy() {
        return new DeviceConfigProxy();
    }
}
