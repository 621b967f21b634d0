/*
 * Runs off the main thread to set up advertising for the game activity held in the hub. It
 * switches ads off first. Unless the device is in PC mode or the user has Play Pass, it then
 * builds an AdManager from the activity's ad config. When the SDK level and model are not
 * excluded, or the cheater-with-forced-ads case holds, it registers that manager as a command
 * listener and switches ads back on.
 */
package unnamed;

import android.os.Build;

import com.talvofen.magicrampage.GameCommandHandler;
import com.talvofen.magicrampage.MagicRampageActivity;
import com.talvofen.magicrampage.PurchaseState;
import com.obrerex.base.magicrampage.MagicRampageBaseActivity;

/**
 * Creates and registers the activity's ad manager on a background thread.
 */
public final class ActivityStartupThread extends Thread {

    public final ProviderHub activityRef;

    public ActivityStartupThread(ProviderHub activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void run() {
        MagicRampageActivity activity = (MagicRampageActivity)activityRef.host;

        final String clientId = activity.admobClientId;
        final String adConfig = activity.adConfig;

        // Ads start switched off, so every path that skips the setup below leaves them disabled.
        AdManager.setAdsEnabled(false, activity, clientId);

        if (!MagicRampageBaseActivity.isInPcMode(activity) && !PurchaseState.isPlayPassUser(activity)) {
            activity.adManager = new AdManager(activity, adConfig);

            boolean replaceBannerWithInterstitial = GameCommandHandler.isCheater(activity) && MagicRampageActivity.forceAds;

            // The exclusion lists are bypassed entirely when replaceBannerWithInterstitial is
            // true.
            if ((!activity.excludedSdkVersions.contains(Build.VERSION.SDK_INT) && !activity.excludedModels.contains(Build.MODEL))
                || replaceBannerWithInterstitial) {

                activity.insertCommandListener(activity.adManager);

                if (!PurchaseState.isPlayPassUser(activity)) {
                    AdManager.setAdsEnabled(true, activity, clientId);
                }
            }
        }
    }
}
