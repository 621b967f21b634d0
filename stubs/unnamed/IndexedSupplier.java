package unnamed;

import java.util.function.Supplier;

/**
 * Stand-in for the consent SDK's derived provider: hands out what its source provides (index 18:
 * the application from the root factory).
 */
public final class IndexedSupplier implements Supplier<Object> {
    public final int index;
    public final Supplier<?> source;

    public IndexedSupplier(int index, Supplier<?> source) {
        this.index = index;
        this.source = source;
    }

    @Override
    public Object get() {
        return source.get();
    }
}
