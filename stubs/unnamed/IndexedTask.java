package unnamed;

/** Stand-in for a Crashlytics queued task: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class IndexedTask implements Runnable {
    public final int kind;
    public final Object target;

    public IndexedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
    }
}
