package unnamed;

/**
 * Carries the listener that started a follow-up call (its owner) to the listener of that call.
 */
public final class CallbackHolder {
    public final Object owner;

    public CallbackHolder(int kind, Object owner) {
        this.owner = owner;
    }
}
