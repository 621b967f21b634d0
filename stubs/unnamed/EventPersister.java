package unnamed;

/** Stand-in for the Crashlytics session report persister: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class EventPersister {
    public void persist(Throwable error, Thread thread, String type, EventMetadata metadata, boolean includeAllThreads) {
    }
}
