package unnamed;

/** Stand-in for the Crashlytics background work queue: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class WorkQueue {
    public void submit(Runnable task) {
        task.run();
    }
}
