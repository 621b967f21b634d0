package R0;

/**
 * Stand-in for the Play Games AnnotatedData (data plus whether it came from a stale cache) under
 * the short name the second generation uses. Data from the in-memory games service is never stale.
 */
public class b_2<T> {
    private final T data;

    public b_2(T data) {
        this.data = data;
    }

    /** The data. */
    public T a() {
        return data;
    }
}
