/*
 * Singleton factory that resolves the DeviceInfoHolder, which StaticFactoryProvider supplies. It
 * passes the holder to a new NetworkRequestor on each create call.
 */
package wiring;

import components.ComponentFactory;
import components.ComponentResolver;
import services.DeviceInfoHolder;
import services.NetworkRequestor;

public final class WrappedFactoryProvider implements ComponentFactory {
    public static final WrappedFactoryProvider INSTANCE = new WrappedFactoryProvider();

    private WrappedFactoryProvider() {
    }

    @Override
    public final Object create(ComponentResolver componentResolver) {
        return new NetworkRequestor((DeviceInfoHolder) componentResolver.get(DeviceInfoHolder.class));
    }
}
