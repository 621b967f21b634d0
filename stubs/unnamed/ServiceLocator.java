package unnamed;

/**
 * Stand-in for the Play services lookup of the client AdsConsentRunnable's last case uses.
 */
public final class ServiceLocator {
    private static final ServiceClient client = new ServiceClient();

    public static ServiceClient getClient() {
        return client;
    }
}
