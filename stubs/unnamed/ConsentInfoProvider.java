package unnamed;

import java.util.function.Supplier;

/**
 * Stand-in for the consent SDK's provider of the one ConsentInformation of its component.
 */
public final class ConsentInfoProvider implements Supplier<Object> {
    private final ConsentComponent component;
    private ConsentState state;

    public ConsentInfoProvider(ConsentComponent component) {
        this.component = component;
    }

    @Override
    public synchronized Object get() {
        if (state == null) {
            state = new ConsentState(component);
        }
        return state;
    }
}
