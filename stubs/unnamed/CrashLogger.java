package unnamed;

/** Stand-in for the Crashlytics Logger: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class CrashLogger {
    public static final CrashLogger DEFAULT = new CrashLogger();

    public void debug(String message) {
        android.util.Log.d("FirebaseCrashlytics", message);
    }

    public void warn(Throwable t, String message) {
        android.util.Log.w("FirebaseCrashlytics", message, t);
    }
}
