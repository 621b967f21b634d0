package unnamed;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * Stand-in for the consent SDK's form loader: the form configuration of the last consent info
 * update and the component that builds forms.
 */
public final class FormLoader {
    public final AtomicReference<FormConfig> currentConfig = new AtomicReference<>();
    public final Supplier<Object> componentProvider;

    public FormLoader(Supplier<Object> componentProvider) {
        this.componentProvider = componentProvider;
    }
}
