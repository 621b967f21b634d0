package unnamed;

/** Stand-in for the library precondition failure helper: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public final class Failures {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
