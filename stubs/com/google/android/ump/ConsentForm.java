package com.google.android.ump;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * Stand-in for com.google.android.ump.ConsentForm: show() puts it in a plain dialog with a
 * "Consent" button; answering stores OBTAINED (3), closes the dialog and calls the dismiss
 * listener with no error.
 */
public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private final Context context;
    private boolean shown;

    ConsentForm(Context context) {
        this.context = context;
    }

    public void show(Activity activity, final OnConsentFormDismissedListener onDismissed) {
        if (shown) {
            onDismissed.onConsentFormDismissed(new FormError(3, "ConsentForm#show can only be invoked once."));
            return;
        }
        shown = true;
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        Button consent = new Button(activity);
        consent.setText("Consent");
        consent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one button always stores status 3 (obtained) and reports no error, whereas
                // the library shows its configured web form, where the user's answer need not be
                // consent.
                unnamed.ConsentComponent component = unnamed.ConsentComponent.from(context);
                ((unnamed.ConsentState) component.consentInfoProvider.get()).store.preferences
                        .edit().putInt("consent_status", 3).commit();
                dialog.dismiss();
                onDismissed.onConsentFormDismissed(null);
            }
        });
        dialog.setContentView(consent);
        dialog.show();
    }
}
