/*
 * Singleton factory that builds an EventProcessorOption pairing the EventLogger class with a
 * DataStore provider. SetBackedProvider asks the resolver for the set of such options for its
 * EventProcessor.
 */
package wiring;

import components.ComponentFactory;
import components.ComponentResolver;
import datastore.DataStore;
import events.EventLogger;
import events.EventProcessor;

public final class RegistryProvider implements ComponentFactory {
    public static final RegistryProvider INSTANCE = new RegistryProvider();

    private RegistryProvider() {
    }

    @Override
    public final Object create(ComponentResolver componentResolver) {
        return new EventProcessor.EventProcessorOption(EventLogger.class, componentResolver.getProvider(DataStore.class));
    }
}
