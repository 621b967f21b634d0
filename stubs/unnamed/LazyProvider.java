package unnamed;

import java.util.function.Supplier;

/**
 * Stand-in for the consent SDK's lazy provider (a dagger DoubleCheck): asks its source once and
 * hands out the same value after that.
 */
public final class LazyProvider implements Supplier<Object> {
    private final Supplier<?> source;
    private volatile Object value;
    private volatile boolean done;

    private LazyProvider(Supplier<?> source) {
        this.source = source;
    }

    public static LazyProvider of(Supplier<?> source) {
        return new LazyProvider(source);
    }

    @Override
    public Object get() {
        if (!done) {
            synchronized (this) {
                if (!done) {
                    value = source.get();
                    done = true;
                }
            }
        }
        return value;
    }
}
