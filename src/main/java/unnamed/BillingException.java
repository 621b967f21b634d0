package unnamed;

/** A billing failure, recorded as a non-fatal exception. */
public class BillingException extends Exception {
    public BillingException(String message) {
        super("BillingException - " + message);
    }
}
