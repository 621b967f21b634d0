package unnamed;

import android.app.Application;
import android.os.Handler;

import java.util.function.Supplier;

/**
 * Stand-in for the consent SDK's form provider: builds a form from the application, handler,
 * store, form configuration, view and metrics.
 */
public final class FormBuilder implements Supplier<Object> {
    public final IndexedFactory factory;
    public final Supplier<?> handlerProvider;
    public final Supplier<?> rootProvider;
    public final Supplier<?> settingsProvider;
    public final Supplier<?> configFactory;
    public final Supplier<?> binding;
    public final Supplier<?> requestLogProvider;

    public FormBuilder(IndexedFactory factory, Supplier<?> handlerProvider, Supplier<?> rootProvider,
                       Supplier<?> settingsProvider, Supplier<?> configFactory, Supplier<?> binding,
                       Supplier<?> requestLogProvider) {
        this.factory = factory;
        this.handlerProvider = handlerProvider;
        this.rootProvider = rootProvider;
        this.settingsProvider = settingsProvider;
        this.configFactory = configFactory;
        this.binding = binding;
        this.requestLogProvider = requestLogProvider;
    }

    @Override
    public Object get() {
        return new PrivacyForm((Application) rootProvider.get(), (Handler) handlerProvider.get(),
                (ConsentStore) settingsProvider.get(), (FormConfig) configFactory.get(),
                (ConsentFormView) binding.get(), (RequestLog) requestLogProvider.get());
    }
}
