package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.Supplier;

/**
 * Stand-in for the consent SDK's form web view: a plain view with the consent message and a
 * "Consent" button that answers the form. It stays hidden until its client displays it.
 */
public final class ConsentFormView extends LinearLayout {
    public final FormClient client;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Button consentButton;

    public ConsentFormView(Context context, final Supplier<?> formProvider) {
        super(context);
        setOrientation(VERTICAL);
        setVisibility(INVISIBLE);
        TextView message = new TextView(context);
        message.setText("This app asks for your consent to use your personal data to show you ads.");
        addView(message);
        consentButton = new Button(context);
        consentButton.setText("Consent");
        consentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PrivacyForm) formProvider.get()).dismiss();
            }
        });
        addView(consentButton);
        client = new FormClient(this);
    }

    /** Event sent to the form's page; here it is logged. */
    public void sendEvent(String name, String args) {
        Log.d("UserMessagingPlatform", name + "(" + args + ")");
    }
}
