package r1;

import android.content.Context;

import unnamed.ConsentComponent;
import unnamed.ConsentState;

/**
 * Stand-in for the consent SDK's UserMessagingPlatform under its short name (r1.f_2): a() the
 * consent information, b() loads the consent form when one is available. a_2 and b_2 are the
 * load's failure and success listeners.
 */
public class f_2 {
    public interface a_2 {
        void b(e_2 error);
    }

    public interface b_2 {
        void a(r1.b_2 form);
    }

    public static c_2 a(Context context) {
        return new c_2(ConsentComponent.from(context));
    }

    public static void b(Context context, b_2 onSuccess, a_2 onFailure) {
        ConsentState state = (ConsentState) ConsentComponent.from(context).consentInfoProvider.get();
        if (!state.isConsentFormAvailable()) {
            onFailure.b(new e_2(3, "No available form can be built."));
            return;
        }
        onSuccess.a(new r1.b_2(context));
    }
}
