package unnamed;

/** Stand-in for Firebase components Deferred.DeferredHandler: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public interface ProviderHandler {
    void handle(ValueProvider provider);
}
