package unnamed;

/** Stand-in for the Crashlytics core (CrashlyticsCore): only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class CrashReporter {
    public ReportController controller;
}
