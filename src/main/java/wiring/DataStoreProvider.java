/*
 * Singleton ComponentFactory that builds a new DataStore from the SdkInstance the resolver
 * supplies. The private constructor keeps INSTANCE the only factory.
 */
package wiring;

import components.ComponentFactory;
import components.ComponentResolver;
import datastore.DataStore;
import services.SdkInstance;

public final class DataStoreProvider implements ComponentFactory {
    public static final DataStoreProvider INSTANCE = new DataStoreProvider();

    private DataStoreProvider() {
    }

    @Override
    public final Object create(ComponentResolver componentResolver) {
        return new DataStore((SdkInstance) componentResolver.get(SdkInstance.class));
    }
}
