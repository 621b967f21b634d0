package unnamed;

/** Stand-in for the Crashlytics key/value length limits: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public final class TextLimits {
    /** The trimmed value cut to at most maxLength characters; null stays null. */
    public static String truncate(int maxLength, String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.length() > maxLength ? trimmed.substring(0, maxLength) : trimmed;
    }
}
