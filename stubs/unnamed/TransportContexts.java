package unnamed;

/** Stand-in for datatransport TransportContext.builder(): only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public final class TransportContexts {
    public static ProviderHub builder() {
        return new ProviderHub(null);
    }
}
