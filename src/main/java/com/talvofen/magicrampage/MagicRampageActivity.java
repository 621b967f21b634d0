package com.talvofen.magicrampage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.ixsabex.gs2d.GS2DJNI;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import unnamed.ActivityStartupThread;
import unnamed.AdManager;
import unnamed.AgeSignals;
import unnamed.ProviderHub;

/**
 * The launcher. On create it reads the ad config (res/raw/ad_config.json) and starts the
 * age-signals check; on the first start, after the play game listeners are registered, it starts
 * ActivityStartupThread, which creates and registers the ad manager, and once that thread has
 * ended registers PlayGameCommandListener for "suspect". Each frame, until the engine has set it,
 * it picks up the webshop URL from shared data.
 */
public class MagicRampageActivity extends MagicRampagePlayGameActivity
{
    public static final String SD_WEBSHOP_URL = "com.talvofen.magicrampage.webshopUrl";

    /** Set by the engine through shared data; "" until then. */
    public static volatile String webshopUrl = "";
    private static volatile boolean webshopUrlUpdated = false;

    // From the ad config.
    public static boolean forceAds;
    public static Set<Integer> deprecatedSdkVersions = new HashSet<>();
    public static boolean allowDeprecatedSdk;

    /** The AdMob ids (app id and ad units, as JSON), handed to AdManager.setAdsEnabled and on to the provider. */
    public String admobClientId;
    /** The whole ad config JSON, handed to the AdManager constructor. */
    public String adConfig;
    public Set<Integer> excludedSdkVersions = new HashSet<>();
    public Set<String> excludedModels = new HashSet<>();

    public AdManager adManager;
    public PlayGameCommandListener playGameCommandListener;
    private boolean adStartupStarted;
    private static Context appContext;

    /**
     * The one analytics event method: the event and its parameters go to Firebase Analytics.
     */
    public static void logFirebaseEvent(Context context, String name, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }

    public static boolean isWebshopUrlUpdated() {
        return webshopUrlUpdated;
    }

    public static String getWebshopUrl() {
        return webshopUrl;
    }

    /**
     * UMP consent: ads may be requested once consent is not required (1) or obtained (3).
     */
    public static boolean canRequestAds(Activity activity) {
        int status = com.google.android.ump.UserMessagingPlatform.getConsentInformation(activity).getConsentStatus();
        return status == 1 || status == 3;
    }

    /** Old consent SDK: whether the user is in the EEA or the location is unknown. */
    public static boolean isRequestLocationInEeaOrUnknown() {
        return ConsentInformation.getInstance(appContext).isRequestLocationInEeaOrUnknown();
    }

    /** Old consent SDK: the stored consent status. */
    public static ConsentStatus getCurrentConsentStatus() {
        return ConsentInformation.getInstance(appContext).getConsentStatus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        appContext = getApplicationContext();
        super.onCreate(savedInstanceState);

        loadAdConfig();

        if (AgeSignals.started.compareAndSet(false, true)) {
            new Thread(() -> {
                try {
                    AgeSignals.checkAgeSignals(this);
                } catch (Exception e) {
                    AgeSignals.logAgeSignal("failed: " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    AgeSignals.readyLatch.countDown();
                }
            }, "AgeSignals").start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (playGameCommandListener == null) {
            playGameCommandListener = new PlayGameCommandListener(this);
        }

        // Once: the ad manager is registered after the play game activity's listeners, and
        // PlayGameCommandListener after the ad manager, once the startup thread has ended.
        if (!adStartupStarted) {
            adStartupStarted = true;
            final Thread startup = new ActivityStartupThread(new ProviderHub(this));
            startup.start();
            new Thread(() -> {
                try {
                    startup.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                insertCommandListener(playGameCommandListener);
            }, "PlayGameListener").start();
        }
    }

    @Override
    protected void onFrameUpdate() {
        super.onFrameUpdate();

        if (!webshopUrlUpdated) {
            String url = GS2DJNI.getSharedData_safe(SD_WEBSHOP_URL, null);
            if (url != null) {
                webshopUrl = url;
                webshopUrlUpdated = true;
            }
        }
    }

    /**
     * Fills the ad fields from res/raw/ad_config.json. A missing key keeps the field's default; an
     * unreadable file is recorded and leaves every default.
     */
    private void loadAdConfig() {
        try {
            InputStream in = getResources().openRawResource(R.raw.ad_config);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            adConfig = out.toString("UTF-8");
            JSONObject config = new JSONObject(adConfig);
            admobClientId = config.optString("admob_client_id", null);
            forceAds = config.optBoolean("force_ads", false);
            allowDeprecatedSdk = config.optBoolean("allow_deprecated_sdk", false);
            readInts(config.optJSONArray("excluded_sdk_versions"), excludedSdkVersions);
            readInts(config.optJSONArray("deprecated_sdk_versions"), deprecatedSdkVersions);
            JSONArray models = config.optJSONArray("excluded_models");
            if (models != null) {
                for (int i = 0; i < models.length(); i++) {
                    excludedModels.add(models.getString(i));
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private static void readInts(JSONArray array, Set<Integer> into) throws Exception {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                into.add(array.getInt(i));
            }
        }
    }
}
