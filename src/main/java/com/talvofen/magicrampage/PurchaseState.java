/*
 * Keeps purchase and Play Pass status across two stores: booleans in the "MagicRampageCloudPrefs"
 * preference file and string values in native shared data read through GS2DJNI. Each preference
 * accessor first calls MagicRampageCommandHandler.isCheater, which can update the cheater flag.
 * hasAnyPurchase and setPlayerStatsBuyer copy a recorded purchase from one store to the other.
 * setPlayPassUser also switches the native IAP and premium settings.
 */
package com.talvofen.magicrampage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.ixsabex.gs2d.GS2DJNI;

public abstract class PurchaseState {

    /**
     * A native "true" wins and is copied into the preference; otherwise the preference decides.
     * The copy also rewrites the native value through setPlayerStatsBuyer.
     */
    public static boolean hasAnyPurchase(Activity activity) {
        boolean hasAnyPurchase = GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.hasAnyPurchase", "").equals("true");
        if(hasAnyPurchase){
            setPlayerStatsBuyer(activity, true);
        }
        return hasAnyPurchase || isPlayerStatsBuyer(activity);
    }

    public static boolean hasShopSlotAllowed(){
        return GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.hasAnySlotAllowedInTheShop", "").equals("true");
    }

    /**
     * Tells an unset value (empty) apart from a set one; hasShopSlotAllowed returns false for both
     * unset and "false".
     */
    public static boolean hasShopSlotSetting(){
        return !GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.hasAnySlotAllowedInTheShop", "").equals("");
    }

    private static boolean isPlayerStatsBuyer(Activity activity){
        MagicRampageCommandHandler.isCheater(activity); // refreshes the cheater flag
        SharedPreferences prefs = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("playerStatsBuyer", false);
    }

    /**
     * Synchronized on the class together with setPlayPassUser, so the two never run at the same
     * time.
     */
    public static synchronized boolean isPlayPassUser(Activity activity){
        MagicRampageCommandHandler.isCheater(activity); // refreshes the cheater flag
        SharedPreferences prefs = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("playPassUser", false);
    }

    /**
     * Only on=true writes native data; false clears the preference but leaves the native purchase
     * value, so hasAnyPurchase can still return true.
     */
    public static void setPlayerStatsBuyer(Activity activity, boolean on){
        MagicRampageCommandHandler.isCheater(activity); // refreshes the cheater flag
        SharedPreferences prefs = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("playerStatsBuyer", on);
        editor.apply();

        if(on){
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.hasAnyPurchase", "true");
        }
    }

    /**
     * True enables Play Pass mode: premium on, forced IAP off, an analytics event with the
     * language (default "en") and a consent-info request. False reverses only the three native
     * settings.
     */
    public static synchronized void setPlayPassUser(final MagicRampagePlayGameActivity activity, boolean on){
        MagicRampageCommandHandler.isCheater(activity); // refreshes the cheater flag
        SharedPreferences prefs = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("playPassUser", on);
        editor.apply();

        if(on){
            GS2DJNI.setSecuredSharedData_safe("com.magicrampage.playPassEnabled", "true");
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.forceIAP", "false");
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.forcePremium", "true");

            Bundle props = new Bundle();
            props.putString("lang", GS2DJNI.getSharedData_safe("ethanon.system.language", "en"));
            MagicRampageActivity.logFirebaseEvent(activity, "play_pass_mode_enabled", props);

            AdController.requestConsentInfo(false, activity, null);

            FirebaseCrashlytics.getInstance().log("Play Pass user detected: removing IAP");
        } else {
            GS2DJNI.setSecuredSharedData_safe("com.magicrampage.playPassEnabled", "false");
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.forceIAP", "true");
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.forcePremium", "false");
        }
    }
}
