package unnamed;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the consent SDK's component: one per application, holding the providers of its
 * parts (metrics, store, form loader, consent information) and its background executor.
 */
public final class ConsentComponent {
    private static ConsentComponent instance;

    public final Application application;
    public final IndexedFactory rootFactory;
    public final LazyProvider requestLogProvider;
    public final LazyProvider settingsProvider;
    public final LazyProvider handlerProvider;
    public final LazyProvider executorProvider;
    public final LazyProvider formLoaderProvider;
    public final ConsentInfoProvider consentInfoProvider;
    public final FormSettings moduleConfig = new FormSettings();
    public final Executor executor;

    private ConsentComponent(final Application application) {
        this.application = application;
        final ExecutorService background = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "ConsentExecutor");
            thread.setDaemon(true);
            return thread;
        });
        this.executor = background;
        this.rootFactory = new IndexedFactory(0, application);
        this.requestLogProvider = LazyProvider.of(RequestLog::new);
        this.settingsProvider = LazyProvider.of(() -> new ConsentStore(application));
        this.handlerProvider = LazyProvider.of(() -> MainThread.handler);
        this.executorProvider = LazyProvider.of(() -> background);
        this.formLoaderProvider = LazyProvider.of(() -> new FormLoader(() -> new ComponentHolder(this)));
        this.consentInfoProvider = new ConsentInfoProvider(this);
    }

    public static synchronized ConsentComponent from(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new ConsentComponent(application);
        }
        return instance;
    }
}
