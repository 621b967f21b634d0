package com.google.android.ump;

import android.content.Context;

import unnamed.ConsentComponent;
import unnamed.ConsentState;

/**
 * Stand-in for com.google.android.ump.UserMessagingPlatform: the consent information, and the
 * consent form when one is available.
 */
public class UserMessagingPlatform {
    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(ConsentComponent.from(context));
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
            OnConsentFormLoadFailureListener onFailure) {
        // Either listener runs at once on the caller's thread here; the library loads the form
        // asynchronously and answers later.
        ConsentState state = (ConsentState) ConsentComponent.from(context).consentInfoProvider.get();
        if (!state.isConsentFormAvailable()) {
            onFailure.onConsentFormLoadFailure(new FormError(3, "No available form can be built."));
            return;
        }
        onSuccess.onConsentFormLoadSuccess(new ConsentForm(context));
    }
}
