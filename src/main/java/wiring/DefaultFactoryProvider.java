/*
 * Singleton factory whose create ignores the resolver and returns a new ServiceConfig on each
 * call. The private constructor keeps INSTANCE its only object.
 */
package wiring;

import components.ComponentFactory;
import components.ComponentResolver;
import services.ServiceConfig;

public final class DefaultFactoryProvider implements ComponentFactory {
    public static final DefaultFactoryProvider INSTANCE = new DefaultFactoryProvider();

    private DefaultFactoryProvider() {
    }

    @Override
    public final Object create(ComponentResolver componentResolver) {
        return new ServiceConfig();
    }
}
