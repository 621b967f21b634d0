package unnamed;

import java.util.Map;

/** Stand-in for the Crashlytics event metadata: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class EventMetadata {
    public final Map additionalCustomKeys;
    public final long timestampSeconds;
    public final String sessionId;

    public EventMetadata(Map additionalCustomKeys, long timestampSeconds, String sessionId) {
        this.additionalCustomKeys = additionalCustomKeys;
        this.timestampSeconds = timestampSeconds;
        this.sessionId = sessionId;
    }
}
