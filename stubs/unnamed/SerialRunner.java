package unnamed;

/** Stand-in for a serial executor: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class SerialRunner {
    public void runNext() {
    }
}
