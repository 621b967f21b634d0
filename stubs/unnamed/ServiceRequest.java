package unnamed;

/**
 * Stand-in for a Play services API request (name and kind) that AdsConsentRunnable's last case
 * builds; the program never reaches that case.
 */
public final class ServiceRequest {
    public final String name;
    public final int kind;

    public ServiceRequest(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }
}
