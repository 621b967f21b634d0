package unnamed;

/** Throws the app's argument errors. */
public final class Errors {

    /** Throws IllegalArgumentException with the message followed by the value. */
    public static void fail(Object value, String message) {
        throw new IllegalArgumentException(message + value);
    }
}
