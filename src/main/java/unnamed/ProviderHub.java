package unnamed;

/**
 * Holder handed to work that runs apart from its owner; host is the owner (e.g. the activity
 * ActivityStartupThread works for).
 */
public final class ProviderHub {
    public final Object host;

    public ProviderHub(Object host) {
        this.host = host;
    }

    // Library case (the transport context builder in ResultHandler, the work queue holder in
    // TaskRunnable); the program never reaches it.
    public String backendName;
    public Object priority;
    public Object payload;

    public void setBackendName(String backendName) {
        this.backendName = backendName;
    }

    public ProviderHub build() {
        return this;
    }
}
