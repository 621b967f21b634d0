package unnamed;

/** Stand-in for Firebase components Provider: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public interface ValueProvider {
    Object get();
}
