package unnamed;

/**
 * Stand-in for the consent SDK's thread check failure: throws.
 */
public final class ThreadChecks {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
