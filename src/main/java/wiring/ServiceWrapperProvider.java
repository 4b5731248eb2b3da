/*
 * Singleton factory that wraps the resolver's SdkInstance in a new AnalyticsWrapper on each create
 * call. DataStoreProvider resolves the same SdkInstance dependency.
 */
package wiring;

import analytics.AnalyticsWrapper;
import components.ComponentFactory;
import components.ComponentResolver;
import services.SdkInstance;

public final class ServiceWrapperProvider implements ComponentFactory {
    public static final ServiceWrapperProvider INSTANCE = new ServiceWrapperProvider();

    private ServiceWrapperProvider() {
    }

    @Override
    public final Object create(ComponentResolver componentResolver) {
        return new AnalyticsWrapper((SdkInstance) componentResolver.get(SdkInstance.class));
    }
}
