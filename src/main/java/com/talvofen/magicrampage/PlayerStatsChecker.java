/*
 * Tracks whether the player has bought anything and publishes flags to native shared data that
 * decide whether ad and "more gold" buttons are highlighted. The constructor sets both highlight
 * flags to "true", then asks Play Games for player stats on a new thread. That result updates a
 * static purchase count and a buyer preference stored in "MagicRampageCloudPrefs". A player counts
 * as a buyer if the native purchase flag is "true", the fetched count is positive, or the stored
 * preference is set. The ad-path flag is set to "false" only for buyers whom
 * PlayGameCommandListener.isCheater does not flag.
 */
package com.talvofen.magicrampage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import net.ixsabex.gs2d.GS2DJNI;

import org.json.JSONObject;

public class PlayerStatsChecker {
    /**
     * 2*60*60*1000 = 7,200,000 ms, which is two hours.
     */
    public static final int TIME_TO_NEXT_REWARDED_AD_MS = 2*60*60*1000;
    private static final String SD_HAS_ANY_PURCHASE = "com.obrerex.magicrampage.hasAnyPurchase";
    private static final String SD_SHOULD_HIGHLIGHT_MORE_GOLD_BUTTON = "com.obrerex.magicrampage.shouldHighlightMoreGoldButton";
    protected static final String SD_SHOULD_HIGHLIGHT_AD_PATH = "com.obrerex.magicrampage.shouldHighlightAdPath";
    protected static final String SD_HAS_SLOT_READY_FOR_INTERSTITIAL_AD = "com.obrerex.magicrampage.hasAnySlotReadyForInsterstitialAds";
    private static final String SD_HAS_SLOT_ALLOWED_IN_SHOP = "com.obrerex.magicrampage.hasAnySlotAllowedInTheShop";
    protected static final String SD_RANK = "com.obrerex.magicrampage.player.rank";

    /**
     * Stays 0 until a stats query succeeds, so until then hasAnyPurchase depends only on shared
     * data and the stored preference.
     */
    private static int numPurchases;

    private Activity activity;

    /**
     * The defaults are written before the stats query starts, so the native side sees highlighted
     * buttons until the asynchronous result can turn the ad path off.
     */
    PlayerStatsChecker(Activity activity) {
        this.activity = activity;
        // enable "more gold" button by default
        GS2DJNI.setSharedData_safe(SD_SHOULD_HIGHLIGHT_MORE_GOLD_BUTTON, "true");
        // enable "rewarded ad" button by default
        GS2DJNI.setSharedData_safe(SD_SHOULD_HIGHLIGHT_AD_PATH, "true");

        // The stats lookup runs on a separate thread, so the constructor returns without waiting
        // for the account lookup or the query to start.
        new Thread() {
            public void run() {
                retrieveAndCheckPlayerStats();
            }
        }.start();
    }

    /**
     * Any value other than exactly "false" counts as allowed, including a missing entry, which
     * reads as the default "".
     */
    public static boolean hasAnySlotAllowedInTheShop()
    {
        return !(GS2DJNI.getSharedData_safe(SD_HAS_SLOT_ALLOWED_IN_SHOP, "").equals("false"));
    }

    /**
     * A positive answer from shared data or the fetched count is also persisted through setBuyer,
     * so the preference stays true afterwards. If the shared flag is "" and numPurchases is 0, the
     * result falls back to the stored preference.
     */
    public static boolean hasAnyPurchase(Activity activity) {
        if (GS2DJNI.getSharedData_safe(SD_HAS_ANY_PURCHASE, "").equals("true") || numPurchases > 0) {
            setBuyer(activity, true);
            return true;
        }
        return isBuyer(activity);
    }

    /**
     * Does nothing when no Google account is signed in. On failure it logs the status code, using
     * DEVELOPER_ERROR when the exception is not an ApiException. Any exception thrown while
     * starting the query is logged and swallowed.
     */
    private void retrieveAndCheckPlayerStats() {
        GoogleSignInAccount gsa = GoogleSignIn.getLastSignedInAccount(this.activity);
        if(gsa == null) {
            return;
        }
        try {
            // loadPlayerStats(true) asks for a forced reload; isStale below still reports when
            // cached data was returned anyway.
            Games.getPlayerStatsClient(this.activity, gsa).loadPlayerStats(true)
                    .addOnCompleteListener(new OnCompleteListener<AnnotatedData<PlayerStats>>() {
                        public void onComplete(Task<AnnotatedData<PlayerStats>> task) {
                            if (task.isSuccessful()) {
                                if (task.getResult().isStale()) {
                                    Crashlytics.log("Using cached stale PlayerStats");
                                }
                                PlayerStats stats = task.getResult().get();

                                // Returning here also skips the ad-path recalculation below, so
                                // the flags keep their current values.
                                if (stats == null) {
                                    return;
                                }
                                // A count of 0 writes buyer=false to the preference, but a native
                                // purchase flag set earlier is left alone because setBuyer only
                                // writes shared data for buyers.
                                numPurchases = stats.getNumberOfPurchases();
                                setBuyer(activity, numPurchases > 0);
                            } else {
                                Crashlytics.log("Failed to fetch Stats Data status: " + (task.getException() instanceof ApiException ? ((ApiException) task.getException()).getStatusCode() : CommonStatusCodes.DEVELOPER_ERROR) + ": " + task.getException());
                                Crashlytics.logException(task.getException());
                            }
                            // Runs after both success and failure, so a failed query still
                            // recalculates the ad path from shared data and the stored preference.
                            if(hasAnyPurchase(activity) && !PlayGameCommandListener.isCheater(activity)) {
                                GS2DJNI.setSharedData_safe(SD_SHOULD_HIGHLIGHT_AD_PATH, "false");
                            } else {
                                GS2DJNI.setSharedData_safe(SD_SHOULD_HIGHLIGHT_AD_PATH, "true");
                            }
                        }
                    });
        } catch (Exception e) {
            Crashlytics.log(e.toString());
        }
    }

    /**
     * Only the exact strings "true" and "false" map to booleans. Any other value, a missing key
     * (getString throws) or a null json gives defaultValue.
     */
    private static boolean getBooleanFromAdConfigs(JSONObject json, String key, boolean defaultValue) {
        try {
            String value = json.getString(key);
            if (value != null) {
                if (value.equals("true")) {
                    return true;
                } else {
                    if (value.equals("false")) {
                        return false;
                    }
                    return defaultValue;
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return defaultValue;
    }


    private static boolean isBuyer(Activity activity) {
        PlayGameCommandListener.isCheater(activity);
        // Reads the same preference file and key that setBuyer writes; returns false if the key
        // was never stored.
        SharedPreferences prefs = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("playerStatsBuyer", false);
    }

    /**
     * commit writes synchronously before the flags are updated. Passing false only clears the
     * preference; shared-data flags change only when isBuyer is true.
     */
    public static void setBuyer(Activity activity, boolean isBuyer) {
        PlayGameCommandListener.isCheater(activity);
        SharedPreferences prefs = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("playerStatsBuyer", isBuyer);
        editor.commit();
        if(isBuyer) {
            GS2DJNI.setSharedData_safe(SD_HAS_ANY_PURCHASE, "true");
            if(!PlayGameCommandListener.isCheater(activity)) {
                GS2DJNI.setSharedData_safe(SD_SHOULD_HIGHLIGHT_AD_PATH, "false");
            } else {
                GS2DJNI.setSharedData_safe(SD_SHOULD_HIGHLIGHT_AD_PATH, "true");
            }
        }
    }
}
