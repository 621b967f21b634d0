/*
 * Holds the injected dependencies, context and clock. It builds one memoized provider that
 * combines a fixed provider of this component with a provider derived from the clock.
 */
package unnamed;

import android.content.Context;

public final class ServiceComponent {
    public final ServiceComponent self = this;
    /** 上下文 */
    public final Context context;
    public final TimeSource clock;
    /** 服务提供者 */
    public final ProviderFactory serviceProvider;
    public final ServiceDependencies config;

    public ServiceComponent(ServiceDependencies inDependencies, Context inContext, TimeSource inClock) {
        super();
        this.config = inDependencies;
        this.context = inContext;
        this.clock = inClock;

        // self is assigned by its field initializer, which runs before this body, so it already
        // refers to this object here.
        FixedProvider selfProvider = FixedProvider.of((ServiceComponent) self);
        FixedProvider clockProvider = FixedProvider.of(inClock);

        DerivedProvider timeProvider = new DerivedProvider(clockProvider, 0);

        this.serviceProvider = ProviderFactory.memoize(new CombinedProvider(selfProvider, timeProvider, 20));
    }
}
