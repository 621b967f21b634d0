package unnamed;

/** Stand-in for the Crashlytics controller: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class ReportController {
    public MetadataStore metadata;
    public UncaughtHandler crashHandler;
    public EventPersister eventPersister;
    private String sessionId;

    public void updateEntry(String key, Boolean value) {
    }

    /** The open session's id, or null when none is open. */
    public String currentSessionId() {
        return sessionId;
    }
}
