package unnamed;

/** Stand-in for a one-argument function: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public interface ApplyFunction {
    Object apply(Object value);
}
