package unnamed;

import java.util.function.Supplier;

/**
 * Stand-in for the consent SDK's form view binding: provides the view its factory builds (index
 * 12).
 */
public final class IndexedBinding implements Supplier<Object> {
    public final Supplier<?> rootProvider;
    public final int index;
    public final Supplier<?> factory;

    public IndexedBinding(Supplier<?> rootProvider, int index, Supplier<?> factory) {
        this.rootProvider = rootProvider;
        this.index = index;
        this.factory = factory;
    }

    @Override
    public Object get() {
        return factory.get();
    }
}
