package unnamed;

/**
 * Stand-in for Firebase Crashlytics' StackTraceTrimmingStrategy (the app's name for it): shortens
 * a stack trace before it is stored.
 */
public interface StackTraceTrimmer {
    StackTraceElement[] compressStackTrace(StackTraceElement[] elements);
}
