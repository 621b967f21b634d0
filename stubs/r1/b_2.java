package r1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * Stand-in for the consent SDK's ConsentForm under its short name (r1.b_2). a() shows it in a
 * plain dialog with a "Consent" button; answering stores OBTAINED (3), closes the dialog and calls
 * the dismiss listener (a_2) with no error.
 */
public class b_2 {
    public interface a_2 {
        void a(e_2 error);
    }

    private final Context context;
    private boolean shown;

    b_2(Context context) {
        this.context = context;
    }

    public void a(Activity activity, final a_2 onDismissed) {
        if (shown) {
            onDismissed.a(new e_2(3, "ConsentForm#show can only be invoked once."));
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
                unnamed.ConsentComponent component = unnamed.ConsentComponent.from(context);
                ((unnamed.ConsentState) component.consentInfoProvider.get()).store.preferences
                        .edit().putInt("consent_status", 3).commit();
                dialog.dismiss();
                onDismissed.a(null);
            }
        });
        dialog.setContentView(consent);
        dialog.show();
    }
}
