package unnamed;

/** Stand-in for a callable wrapper holding its result: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class InvocationTimeTrackerChecker {
    public Object result;
}
