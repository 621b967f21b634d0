package unnamed;

import java.util.function.Supplier;

/**
 * Stand-in for the consent SDK's delegate provider (a dagger DelegateFactory): a provider whose
 * delegate is set once after it is built, so two bindings can refer to each other.
 */
public final class DelegateProvider implements Supplier<Object> {
    public final int index;
    public Supplier<?> delegate;

    public DelegateProvider(int index) {
        this.index = index;
    }

    @Override
    public Object get() {
        if (delegate == null) {
            throw new IllegalStateException();
        }
        return delegate.get();
    }
}
