package unnamed;

/** Stand-in for the Crashlytics report encoders: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public final class ReportEncoders {
    public static final ReportEncoder ENCODER = new ReportEncoder();
}
