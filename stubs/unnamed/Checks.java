package unnamed;

/**
 * Stand-in for the consent SDK's argument and state checks: each throws.
 */
public final class Checks {
    public static void alreadySet() {
        throw new IllegalStateException();
    }

    public static void nullArgument(String message) {
        throw new NullPointerException(message);
    }
}
