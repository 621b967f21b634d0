package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** Stand-in for the Crashlytics uncaught exception handler: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class UncaughtHandler {
    public final AtomicBoolean handling = new AtomicBoolean(false);
}
