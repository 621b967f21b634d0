package unnamed;

/** Stand-in for datatransport PriorityMapping: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public final class PriorityMapping {
    public static Object fromValue(int value) {
        return value;
    }
}
