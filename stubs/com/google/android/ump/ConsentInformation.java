package com.google.android.ump;

import android.app.Activity;

import unnamed.ConsentComponent;
import unnamed.ConsentRequestParams;
import unnamed.ConsentState;
import unnamed.ConsentUpdateTask;

/**
 * Stand-in for com.google.android.ump.ConsentInformation, over the same consent state as the
 * other consent stand-ins. The consent status is 0 unknown, 1 not required, 2 required,
 * 3 obtained.
 */
public class ConsentInformation {
    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    private final ConsentComponent component;
    private final ConsentState state;

    ConsentInformation(ConsentComponent component) {
        this.component = component;
        this.state = (ConsentState) component.consentInfoProvider.get();
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            final OnConsentInfoUpdateSuccessListener onSuccess, final OnConsentInfoUpdateFailureListener onFailure) {
        ConsentRequestParams requestParams = new ConsentRequestParams(3);
        // Only the under-age tag reaches the update here; the library's request parameters also
        // carry consent debug settings, which this stub lacks.
        requestParams.ageSetting = params.tagForUnderAgeOfConsent;
        synchronized (state.lock) {
            state.requestInProgress = true;
        }
        component.executor.execute(new ConsentUpdateTask(component, activity, requestParams, onSuccess, onFailure, 9, false));
    }

    public int getConsentStatus() {
        return state.getConsentStatus();
    }

    public boolean isConsentFormAvailable() {
        return state.isConsentFormAvailable();
    }
}
