package unnamed;

/**
 * Stand-in for a Play services client holding its API.
 */
public final class ServiceClient {
    public final ServiceApi api = new ServiceApi();
}
