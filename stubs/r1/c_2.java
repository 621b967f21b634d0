package r1;

import android.app.Activity;

import unnamed.ConsentComponent;
import unnamed.ConsentRequestParams;
import unnamed.ConsentState;
import unnamed.ConsentUpdateTask;

/**
 * Stand-in for the consent SDK's ConsentInformation under its short name (r1.c_2), over the same
 * consent state as the other consent stand-ins: a() requests a consent info update, b() the
 * consent status (0 unknown, 1 not required, 2 required, 3 obtained), c() whether a form is
 * available. a_2 and b_2 are the update's failure and success listeners.
 */
public class c_2 {
    public interface a_2 {
        void a(e_2 error);
    }

    public interface b_2 {
        void a();
    }

    private final ConsentComponent component;
    private final ConsentState state;

    c_2(ConsentComponent component) {
        this.component = component;
        this.state = (ConsentState) component.consentInfoProvider.get();
    }

    public void a(Activity activity, d_2 params, final b_2 onSuccess, final a_2 onFailure) {
        ConsentRequestParams requestParams = new ConsentRequestParams(3);
        requestParams.ageSetting = params.tagForUnderAgeOfConsent;
        synchronized (state.lock) {
            state.requestInProgress = true;
        }
        component.executor.execute(new ConsentUpdateTask(component, activity, requestParams,
                onSuccess::a,
                error -> onFailure.a(new e_2(error.getErrorCode(), error.getMessage())),
                9, false));
    }

    public int b() {
        return state.getConsentStatus();
    }

    public boolean c() {
        return state.isConsentFormAvailable();
    }
}
