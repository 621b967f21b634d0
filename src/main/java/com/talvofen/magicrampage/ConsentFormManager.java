/*
 * Builds a Google consent form that offers personalized and non-personalized ads, starts loading
 * it as soon as the manager is constructed, and passes the user's choice to a callback supplied by
 * the caller. The manager is itself the form's listener. onConsentFormLoaded sets the flag that
 * show() checks, so show() returns false until loading has finished. If showing throws an
 * AndroidRuntimeException, the form is rebuilt and loaded again; any other exception is only
 * logged.
 */
package com.talvofen.magicrampage;

import android.app.Activity;
import android.util.AndroidRuntimeException;

import com.crashlytics.android.Crashlytics;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentFormManager extends ConsentFormListener {
    interface OnConsentFormClosedListener {
        void onConsentFormClosed(ConsentStatus consentStatus);
    }

    /**
     * Set only by onConsentFormLoaded and cleared by every reload, so show() never displays a form
     * that is still loading.
     */
    private boolean loaded = false;
    Activity activity;
    ConsentForm consentForm;
    OnConsentFormClosedListener listener;

    ConsentFormManager(Activity activity, OnConsentFormClosedListener listener)
    {
        this.activity = activity;
        this.listener = listener;
        loadConsentForm();
    }

    /**
     * Clears loaded first, so a reload started from show() cannot be shown before the new form
     * loads. If the URL cannot be built, no form is created and consentForm keeps its previous
     * value, which is null on the first call.
     */
    private void loadConsentForm() {
        loaded = false;
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://studio.example/privacy_policy");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return;
        }
        consentForm = new ConsentForm.Builder(activity, privacyUrl)
                .withListener(this)
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        consentForm.load();
    }

    boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns true whenever the form is loaded, whether it was just shown or was already on
     * screen, and false while it is still loading or after an exception.
     */
    boolean show() {
        try {
            if (loaded) {
                if (!consentForm.isShowing()) {
                    consentForm.show();
                }
                return true;
            }
        } catch (AndroidRuntimeException e) {
            Crashlytics.logException(e);
            // Rebuilding here gives a later show() call a fresh form to retry with.
            loadConsentForm();
            return false;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return false;
        }
        return false;
    }

    @Override
    public void onConsentFormLoaded() {
        loaded = true;
    }

    @Override
    public void onConsentFormOpened() {

    }

    @Override
    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
        listener.onConsentFormClosed(consentStatus);
    }

    @Override
    public void onConsentFormError(String errorDescription) {
        Crashlytics.log(errorDescription);
    }
}
