/*
 * Singleton factory that builds a JobScheduler from the resolver's provider for ServiceConfig. It
 * passes the provider itself, not a resolved ServiceConfig instance.
 */
package wiring;

import components.ComponentFactory;
import components.ComponentResolver;
import services.JobScheduler;
import services.ServiceConfig;

public final class JobSchedulerProvider implements ComponentFactory {
    public static final JobSchedulerProvider INSTANCE = new JobSchedulerProvider();

    private JobSchedulerProvider() {
    }

    @Override
    public final Object create(ComponentResolver componentResolver) {
        return new JobScheduler(componentResolver.getProvider(ServiceConfig.class));
    }
}
