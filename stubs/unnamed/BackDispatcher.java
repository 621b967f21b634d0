package unnamed;

/** Stand-in for androidx OnBackPressedDispatcher: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class BackDispatcher {
    /** The activity's OnBackInvokedDispatcher, once set. */
    public Object invoker;
}
