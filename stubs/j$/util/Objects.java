package j$.util;

/**
 * Stand-in for the desugar library's j$.util.Objects: hands on to java.util.Objects.
 */
public final class Objects {
    public static <T> T requireNonNull(T obj) {
        return java.util.Objects.requireNonNull(obj);
    }
}
