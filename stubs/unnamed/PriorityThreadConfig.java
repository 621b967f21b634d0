package unnamed;

import android.os.StrictMode;

/** Stand-in for a Firebase executors thread factory config: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class PriorityThreadConfig {
    public int priority;
    public StrictMode.ThreadPolicy threadPolicy;
}
