package unnamed;

import java.io.File;

/** Stand-in for the Crashlytics report send result: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class ReportSendResult {
    public String reportId;
    public File file;
}
