package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for com.google.ads.consent.ConsentInformation (old consent SDK): the consent status is
 * kept in SharedPreferences. There is no location lookup: inEeaOrUnknown (a setting) says whether
 * the user is in the EEA or of unknown location.
 */
public class ConsentInformation {
    /** Setting: the request location is in the EEA or unknown. */
    public static volatile boolean inEeaOrUnknown;

    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        this.preferences = context.getSharedPreferences("mobileads_consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEeaOrUnknown;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString("consent_status", status.name()).commit();
    }
}
