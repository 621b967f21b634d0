/*
 * Callback that receives two byte arrays together in one call.
 */
package unnamed;

public interface ResultCallback {
    void accept(byte[] first, byte[] second);
}
