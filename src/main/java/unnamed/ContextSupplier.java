/*
 * Builds one of two view objects from five suppliers, and a kind fixed at construction picks which
 * one. The first constructor sets kind 1, and get then builds a ViewFactory. The second
 * constructor sets kind 0, and get then builds a ViewFactoryResult. Each call to get reads every
 * supplier again, since this class keeps no result.
 */
package unnamed;

import android.util.DisplayMetrics;
import android.view.View;

import java.util.Map;

public final class ContextSupplier implements SignalGenerator {
	public final int kind;
	public final InstanceProvider configSupplier;
	public final ValueProvider bindingContextSupplier;
	public final CachedProvider metricsSupplier;
	/**
	 * Holds a Map for kind 0 and a View for kind 1, and get casts its instance to match, so
	 * supplying the other type fails with ClassCastException.
	 */
	public final InstanceProvider mapSupplier;
	public final ValueProvider environmentSupplier;

	public ContextSupplier(InstanceProvider configSupplier, CachedProvider bindingContextSupplier, CachedProvider metricsSupplier, InstanceProvider mapSupplier, CachedProvider environmentSupplier) {
		this.kind = 1;
		this.configSupplier = configSupplier;
		this.bindingContextSupplier = bindingContextSupplier;
		this.metricsSupplier = metricsSupplier;
		this.mapSupplier = mapSupplier;
		this.environmentSupplier = environmentSupplier;
	}

	@Override
	public final Object get() {
		int i = this.kind;
		ValueProvider environmentSupplier = this.environmentSupplier;
		InstanceProvider mapSupplier = this.mapSupplier;
		CachedProvider metricsSupplier = this.metricsSupplier;
		ValueProvider bindingContextSupplier = this.bindingContextSupplier;
		InstanceProvider configSupplier = this.configSupplier;

		// Any kind other than 0 falls to the default branch, which is the ViewFactory path used by
		// kind 1.
		switch (i) {
			case 0:
				return new ViewFactoryResult((SignalConfig) configSupplier.instance, (BindingContext) bindingContextSupplier.get(), (Map) mapSupplier.instance, (DisplayMetrics) metricsSupplier.get(), (ViewEnvironment) environmentSupplier.get());
			default:
				SignalConfig config = (SignalConfig) configSupplier.instance;
				BindingContext bindingContext = (BindingContext) bindingContextSupplier.get();
				DisplayMetrics displayMetrics = (DisplayMetrics) metricsSupplier.get();
				View view = (View) mapSupplier.instance;
				ViewEnvironment environment = (ViewEnvironment) environmentSupplier.get();
				return new ViewFactory(config, bindingContext, displayMetrics, view, environment);
		}
	}

	/**
	 * The only difference from the first constructor is parameter order: the map supplier comes
	 * before the metrics supplier, and that is how overload resolution picks kind 0.
	 */
	public ContextSupplier(InstanceProvider configSupplier, CachedProvider bindingContextSupplier, InstanceProvider mapSupplier, CachedProvider metricsSupplier, CachedProvider environmentSupplier) {
		this.kind = 0;
		this.configSupplier = configSupplier;
		this.bindingContextSupplier = bindingContextSupplier;
		this.mapSupplier = mapSupplier;
		this.metricsSupplier = metricsSupplier;
		this.environmentSupplier = environmentSupplier;
	}
}
