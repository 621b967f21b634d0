package unnamed;

/** Appends both parts to the builder and returns its text. */
public final class TextJoiner {
    public static String join(String first, String second, StringBuilder builder) {
        return builder.append(first).append(second).toString();
    }
}
