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

    public ActivityStartupThread(ProviderHub activity) {
        this.activityRef = activity;
    }

    @Override
    public void run() {
        MagicRampageActivity activity = (MagicRampageActivity)activityRef.host;

        final String ADMOB_ID_PREF = activity.admobIdPref;
        final String ADMOB_ID_WORLD = activity.admobIdWorld;

        AdManager.setAdsEnabled(false, activity, ADMOB_ID_PREF);

        if (!MagicRampageBaseActivity.isInPcMode(activity) && !PurchaseState.isPlayPassUser(activity)) {
            activity.adManager = new AdManager(activity, ADMOB_ID_WORLD);

            boolean replaceBannerWithInterstitial = GameCommandHandler.isCheater(activity) && MagicRampageActivity.forceAds;

            if ((!activity.excludedSdkVersions.contains(Build.VERSION.SDK_INT) && !activity.excludedModels.contains(Build.MODEL))
                || replaceBannerWithInterstitial) {

                activity.insertCommandListener(activity.adManager);

                if (!PurchaseState.isPlayPassUser(activity)) {
                    AdManager.setAdsEnabled(true, activity, ADMOB_ID_PREF);
                }
            }
        }
    }
}
