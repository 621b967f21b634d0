package unnamed;

import android.content.Context;

import java.util.function.Supplier;

/**
 * Stand-in for the consent SDK's form view factory: builds the view of a form, bound to the
 * provider of that form.
 */
public final class FormFactory implements Supplier<Object> {
    public final IndexedFactory factory;
    public final Supplier<?> rootProvider;
    public final Supplier<?> executorProvider;
    public final FormSettings settings;
    public final Supplier<?> formProvider;
    public final Supplier<?> settingsProvider;

    public FormFactory(IndexedFactory factory, Supplier<?> rootProvider, Supplier<?> executorProvider,
                       FormSettings settings, Supplier<?> formProvider, Supplier<?> settingsProvider) {
        this.factory = factory;
        this.rootProvider = rootProvider;
        this.executorProvider = executorProvider;
        this.settings = settings;
        this.formProvider = formProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public Object get() {
        return new ConsentFormView((Context) rootProvider.get(), formProvider);
    }
}
