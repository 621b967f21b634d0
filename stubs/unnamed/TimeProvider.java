package unnamed;

/**
 * Stand-in for Firebase Crashlytics' CurrentTimeProvider (the app's name for it): the clock the
 * settings parser reads.
 */
public interface TimeProvider {
    long getCurrentTimeMillis();
}
