/*
 * Checked exception carrying a fixed message for an unavailable network connection.
 */
package net.ixsabex.gs2d;

public class NoConnectionException extends Exception {
	private static final long serialVersionUID = 7329536880395097229L;

	public NoConnectionException() {
		super("No connection available");
	}
}
