package unnamed;

/** Stand-in for a settable future completed by a callback: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class CallbackResult extends CompletableResult {
}
