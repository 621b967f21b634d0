/*
 * Returns a value chosen by kind. Kind 0 builds a new ProviderHub from the context held by a
 * nested ComponentSupplier, and any other kind returns the stored value unchanged.
 */
package unnamed;

import android.content.Context;

public final class ComponentSupplier implements ValueSupplier {

  public final Object value;
  public final int kind;

  public ComponentSupplier(int i, Object obj) {
    this.kind = i;
    this.value = obj;
  }

  @Override
  public final Object get() {
    switch (this.kind) {
      case 0:
        // The wrapped supplier holds the context directly in its value.
        Context context = (Context) ((ComponentSupplier) this.value).value;
        ConfigValue configValue = new ConfigValue(9);
        ConfigValue configValue2 = new ConfigValue(5);
        // A new hub is built on every call to get for kind 0, and nothing is cached between calls.
        return new ProviderHub(context, configValue, configValue2, 5);
      default:
        return this.value;
    }
  }
}
