/*
 * Runs ad initialization on its own thread, only once per gate. If AdManager.adsGateClosed is
 * already set, run returns; otherwise it sets the flag and asks AdManager.adProvider to initialize
 * with the activity and AdManager.clientId, and only the success callback sets
 * AdManager.initialized.
 */
package unnamed;

import android.app.Activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.ixsabex.ads.AdProvider;

/**
 * Initializes the ad provider once, with the client id; ads count as initialized when the provider
 * reports success.
 */
public final class AdsInitThread extends Thread {
    public final Activity activity;

    public AdsInitThread(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (AdManager.adsGateClosed) {
            return;
        }
        FirebaseCrashlytics.getInstance().log("Initializing ModileAds...");
        // The gate closes before initialize is called, so a later run returns at once, even when
        // this initialization never reports success.
        AdManager.adsGateClosed = true;
        AdManager.adProvider.initialize(activity, AdManager.clientId, new AdProvider.TaskCompletionListener() {
            @Override
            public void onSuccess() {
                AdManager.initialized = true;
                FirebaseCrashlytics.getInstance().log("MobileAds initialized.");
            }
        });
    }
}
