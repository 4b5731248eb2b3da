/*
 * Singleton factory that asks the resolver for the set of EventProcessorOption components, such as
 * the one RegistryProvider makes. It builds a single EventProcessor over that set.
 */
package wiring;

import components.ComponentFactory;
import components.ComponentResolver;
import events.EventProcessor;

import java.util.Set;

public final class SetBackedProvider implements ComponentFactory {
    public static final SetBackedProvider INSTANCE = new SetBackedProvider();

    private SetBackedProvider() {
    }

    @Override
    public final Object create(ComponentResolver componentResolver) {
        Set options = componentResolver.setOf(EventProcessor.EventProcessorOption.class);
        return new EventProcessor(options);
    }
}
