package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.talvofen.magicrampage.GameCommandHandler;

import net.ixsabex.gs2d.GS2DJNI;

/**
 * The buyer state behind the buyer achievement (the twin of PurchaseState's buyer and Play Pass
 * flags, same keys). "Loaded" means a buyer is already known, so the achievements need not be
 * loaded again; a Play Pass user has the buyer achievement pending.
 */
public final class AchievementState {
    public static final String BUYER_ACHIEVEMENT_ID = "CgkI3J_R7O4FEAIQFQ";

    /**
     * A true hasAnyPurchase flag is copied into the buyer preference; either one is enough.
     */
    public static boolean isLoaded(Activity activity) {
        boolean hasAnyPurchase = GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.hasAnyPurchase", "").equals("true");
        if (hasAnyPurchase) {
            setBuyer(activity);
        }
        GameCommandHandler.isCheater(activity); // refreshes the cheater flag
        return hasAnyPurchase || prefs(activity).getBoolean("playerStatsBuyer", false);
    }

    public static boolean isUnlockPending(Activity activity) {
        GameCommandHandler.isCheater(activity); // refreshes the cheater flag
        return prefs(activity).getBoolean("playPassUser", false);
    }

    public static void setBuyer(Activity activity) {
        GameCommandHandler.isCheater(activity); // refreshes the cheater flag
        prefs(activity).edit().putBoolean("playerStatsBuyer", true).apply();
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.hasAnyPurchase", "true");
    }

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
    }
}
