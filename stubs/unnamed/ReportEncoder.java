package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/** Stand-in for the Crashlytics report JSON encoder: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class ReportEncoder {
    public void encode(EncodableReport report, OutputStream out) throws IOException {
    }
}
