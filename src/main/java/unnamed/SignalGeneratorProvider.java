/*
 * Signal provider whose zzb result depends on which constructor was used. The constructor that
 * takes ProviderFactory arguments sets type 1, where zzb builds a SignalGeneratorImpl from the
 * supplied config, request, context and info. The other constructor sets type 0, where zzb submits
 * a SignalFetchTask in mode 1 or mode 0 to the background executor and returns its future. In both
 * cases contextSupplier must be a ContextProvider, because it is cast.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.client.zzbd;
import com.google.android.gms.ads.internal.client.zzm;
import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.ads.nonagon.signalgeneration.zzaa;
import com.google.common.util.concurrent.ListenableFuture;

public final class SignalGeneratorProvider implements SignalGenerator {
   public final int providerType;
   public final SignalProvider settingsProvider;
   public final SignalProvider contextSupplier;
   public final RequestFactory requestBuilder;
   public final SignalProvider timeSupplier;

   /**
    * Pulls one value from each supplier and passes them to SignalGeneratorImpl; settingsProvider
    * must yield a SignalConfig, and timeSupplier must yield a SignalInfo.
    */
   public SignalGeneratorImpl createSignalGenerator() {
      SignalConfig config = (SignalConfig) settingsProvider.zzb();
      SignalRequest request = requestBuilder.create();
      Context context = ((ContextProvider) contextSupplier).getContext();
      SignalInfo firstPartyEids = (SignalInfo) timeSupplier.zzb();
      return new SignalGeneratorImpl(config, request, context, firstPartyEids);
   }

   public SignalGeneratorProvider(ProviderFactory settingsProvider, RequestFactory requestBuilder, ContextProvider contextSupplier, ProviderFactory timeSupplier) {
      this.providerType = 1;
      this.settingsProvider = settingsProvider;
      this.requestBuilder = requestBuilder;
      this.contextSupplier = contextSupplier;
      this.timeSupplier = timeSupplier;
   }

   @Override
   public final Object zzb() {
      switch (this.providerType) {
         case 0: {
            SignalFetcher fetcher = (SignalFetcher) settingsProvider.zzb();
            Context context = ((ContextProvider) this.contextSupplier).getContext();
            SignalRequest request = this.requestBuilder.create();
            // timeSupplier must yield a non-null Long here, since it is unboxed to a primitive.
            long startTime = (Long) timeSupplier.zzb();
            BackgroundExecutor executor = AdExecutors.background;
            AdChecks.checkNotNull(executor);
            ConfigFlag requestFlag = ConfigFlags.targetRequestKey;
            // A flag value of -1 disables the request filter and goes straight to the age check.
            int flagValue = (Integer) zzbd.zzc().a(requestFlag);
            ListenableFuture future;
            // Mode 1 is used only for a matching request (or no filter) within the configured time window
            checkWindow: {
               if (flagValue != -1) {
                  zzm adRequest = request.adRequest;
                  // The flag is compared as a decimal string; flag 3 with a request value of "3"
                  // proceeds to the age check, while "5" drops to mode 0.
                  if (!Integer.toString(flagValue).equals(zzaa.zzb(zzaa.zzc(adRequest)))) {
                     break checkWindow;
                  }
               }
               ((DefaultClock) zzt.zzk()).getClass();
               // With startTime 1000 ms ago and a configured maximum of 5000, elapsed is about
               // 1000, so the mode 1 task is submitted.
               long elapsed = System.currentTimeMillis() - startTime;
               ConfigFlag ageFlag = ConfigFlags.maxElapsedMillis;
               if (elapsed < ((Integer) zzbd.zzc().a(ageFlag)).intValue()) {
                  future = executor.submit(new SignalFetchTask(fetcher, context, 1));
                  AdChecks.checkNotNull(future);
                  return future;
               }
            }
            // Fallback for a filtered-out request or an expired window: the same fetcher and
            // context, in mode 0.
            future = executor.submit(new SignalFetchTask(fetcher, context, 0));
            AdChecks.checkNotNull(future);
            return future;
         }
         default:
            return createSignalGenerator();
      }
   }

   public SignalGeneratorProvider(SignalProvider settingsProvider, SignalProvider contextSupplier, RequestFactory requestBuilder, SignalProvider timeSupplier) {
      this.providerType = 0;
      this.settingsProvider = settingsProvider;
      this.contextSupplier = contextSupplier;
      this.requestBuilder = requestBuilder;
      this.timeSupplier = timeSupplier;
   }
}
