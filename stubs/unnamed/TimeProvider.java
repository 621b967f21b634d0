package unnamed;

/**
 * Stand-in for Firebase Crashlytics' CurrentTimeProvider (the app's name for it). No member is
 * used.
 */
public interface TimeProvider {
}
