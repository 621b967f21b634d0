package unnamed;

/** Formats numbers into text. */
public final class StringFormatter {

    /** The prefix followed by the number, e.g. (3, "worker #") gives "worker #3". */
    public static String withPrefix(int value, String prefix) {
        return prefix + value;
    }
}
