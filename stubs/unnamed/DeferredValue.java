package unnamed;

/** Stand-in for Firebase components OptionalProvider: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class DeferredValue {
    public static final ValueProvider EMPTY = () -> null;

    public ProviderHandler pendingHandler;
    public ValueProvider delegate = EMPTY;
}
