package unnamed;

/** Stand-in for an encodable Crashlytics report: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class EncodableReport {
}
