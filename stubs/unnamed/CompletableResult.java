package unnamed;

/** Stand-in for a settable future: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class CompletableResult {
    public boolean set(Object value) {
        return false;
    }

    public boolean setException(Throwable t) {
        return false;
    }
}
