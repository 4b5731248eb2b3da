/*
 * Singleton factory that returns DeviceInfoHolder.getInstance() rather than building a new object.
 * WrappedFactoryProvider resolves this holder for its NetworkRequestor.
 */
package wiring;

import components.ComponentFactory;
import components.ComponentResolver;
import services.DeviceInfoHolder;

public final class StaticFactoryProvider implements ComponentFactory {
    public static final StaticFactoryProvider INSTANCE = new StaticFactoryProvider();

    private StaticFactoryProvider() {
    }

    @Override
    public final Object create(ComponentResolver componentResolver) {
        return DeviceInfoHolder.getInstance();
    }
}
