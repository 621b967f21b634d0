package unnamed;

/** Stand-in for a one-argument mapping function: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public interface MappingFunction {
    Object apply(Object value);
}
