package unnamed;

/**
 * Stand-in for the consent SDK's error reporting: each throws the matching exception.
 */
public final class ErrorReporter {
    public static void reportInvalidArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void reportIllegalState(String message) {
        throw new IllegalStateException(message);
    }
}
