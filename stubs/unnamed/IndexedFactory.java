package unnamed;

import java.util.function.Supplier;

/**
 * Stand-in for the consent SDK's instance factory: hands out the one instance it was built with
 * (index tells which binding it is).
 */
public final class IndexedFactory implements Supplier<Object> {
    public final int index;
    public final Object instance;

    public IndexedFactory(int index, Object instance) {
        this.index = index;
        this.instance = instance;
    }

    @Override
    public Object get() {
        return instance;
    }
}
