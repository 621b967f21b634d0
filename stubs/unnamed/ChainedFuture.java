package unnamed;

/** Stand-in for a Guava-style AbstractFuture chained to a source future: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class ChainedFuture {
    public Object source;

    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    public boolean fail(Throwable t) {
        return false;
    }

    public boolean complete(Object value) {
        return false;
    }
}
