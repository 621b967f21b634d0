package unnamed;

/** Stand-in for a pending future result: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class PendingResult {
}
