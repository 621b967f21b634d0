package unnamed;

/** Stand-in for the Crashlytics user metadata store: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class MetadataStore {
    /** An AtomicMarkableReference of the user id. */
    public Object markedValue;
    /** Holds the store's work queue as its payload. */
    public Object hub;
}
