/*
 * Property reference whose value is the simple class name of its bound receiver.
 */
package unnamed;

public final class ReceiverSimpleNameProperty extends BoundPropertyReference implements NoArgFunction {
	@Override
	public final ReflectedCallable computeReflected() {
		// Fails with NullPointerException if the factory is null; otherwise it returns this object
		// as its reflected form.
		ReflectionFactoryHolder.factory.getClass();
		return this;
	}

	@Override
	public final Object invoke() {
		return this.receiver.getClass().getSimpleName();
	}

	public ReceiverSimpleNameProperty(Object obj, Class cls, String str, String str2, int i) {
		super(obj, cls, str, str2, i);
	}
}
