/*
 * Wraps a single Delegate, kept unchanged in a final field.
 */
package unnamed;

public final class WrappedDelegate extends BaseWrapper {
	public final Delegate delegate;

	public WrappedDelegate(Delegate delegate) {
		this.delegate = delegate;
	}
}
