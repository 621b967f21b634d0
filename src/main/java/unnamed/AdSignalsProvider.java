/*
 * Assembles an AdSignals value from its injected providers plus a list taken from zzbd.zzb(). Each
 * call to get pulls one value from every provider, casting or unwrapping it as needed. The values
 * go in a fixed order to the AdSignals constructor. Nothing is cached, so every call reads each
 * provider again.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.android.gms.ads.internal.client.zzbd;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.ads.internal.util.zzj;

import java.util.ArrayList;

public final class AdSignalsProvider implements SignalGenerator {

    public final ProviderFactory contextProvider;

    public final SignalProvider activityInfoProvider;

    public final SignalProvider applicationInfoProvider;

    public final ContextHolder packageManagerHolder;

    public final SignalProvider packageInfoProvider;

    public final ProviderFactory versionProvider;

    public final SignalProvider settingsProvider;

    public final ProviderFactory stringProvider;

    public final SignalsModule signalsProvider;

    public final RequestFactory adIdProvider;

    public final ProviderFactory flagsProvider;

    public final ProviderFactory intProvider;

    /**
     * Each positional argument is stored in the field declared in the same position, so callers
     * must pass providers in that order.
     */
    public AdSignalsProvider(
            ProviderFactory provider, SignalProvider provider2, SignalProvider provider3, ContextHolder provider4, SignalProvider provider5, ProviderFactory provider6,
            SignalProvider provider7, ProviderFactory provider8, SignalsModule provider9, RequestFactory provider10, ProviderFactory provider11, ProviderFactory provider12) {
        this.contextProvider = provider;
        this.activityInfoProvider = provider2;
        this.applicationInfoProvider = provider3;
        this.packageManagerHolder = provider4;
        this.packageInfoProvider = provider5;
        this.versionProvider = provider6;
        this.settingsProvider = provider7;
        this.stringProvider = provider8;
        this.signalsProvider = provider9;
        this.adIdProvider = provider10;
        this.flagsProvider = provider11;
        this.intProvider = provider12;
    }

    @Override 
    public final AdSignals get() {
        AdRequestContext context = (AdRequestContext) contextProvider.get();
        // activityInfoProvider is not read through get but cast to VersionInfoModule, so any other
        // implementation fails here with ClassCastException.
        VersionInfoParcel versionInfoParcel = ((VersionInfoModule) activityInfoProvider).getVersionInfo();
        ApplicationInfo applicationInfo = (ApplicationInfo) applicationInfoProvider.get();
        // The package name comes from the Context held by packageManagerHolder's module and is
        // checked for null before it is passed on.
        String PACKAGE_NAME = ((ContextModule) packageManagerHolder.module).getContext().getPackageName();
        NullChecks.checkNotNull(PACKAGE_NAME);
        IntFlag intFlag = ConfigFlags.defaultFlag;
        ArrayList list = zzbd.zzb().a();
        PackageInfo packageInfo = (PackageInfo) packageInfoProvider.get();
        // versionProvider is wrapped with toLazy instead of being read here, so its value is
        // produced only when the result asks for it.
        LazyProvider invoke = ProviderFactory.toLazy(versionProvider);
        zzj settings = ((UtilProvider) settingsProvider).get();
        String str = (String) stringProvider.get();
        SignalsConfig signalsConfig = signalsProvider.provide();
        SignalRequest request = adIdProvider.create();
        AdFlags flags = (AdFlags) flagsProvider.get();
        // Unboxing throws NullPointerException if intProvider yields null.
        int intValue = ((Integer) intProvider.get()).intValue();
        return new AdSignals(context, versionInfoParcel, applicationInfo, PACKAGE_NAME, list, packageInfo, invoke, settings, str, signalsConfig, request, flags, intValue);
    }
}
