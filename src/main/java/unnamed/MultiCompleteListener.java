/*
 * Receives the result of a Firebase task for the play-game activity. Only kind 9 is handled: a
 * successful task yields the push token, which is posted with the stored network id, and a failed
 * one is logged and recorded to Crashlytics. Other kinds do nothing.
 */
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.talvofen.magicrampage.MRFirebaseInstanceIdService;
import com.talvofen.magicrampage.MagicRampagePlayGameActivity;

/**
 * Kind 9: the push token request of MRFirebaseInstanceIdService.fetchAndRegisterToken. The token
 * is posted with the network id; a failure is logged and recorded.
 */
public final class MultiCompleteListener implements OnCompleteListener {
    public final MagicRampagePlayGameActivity activity;
    public final String networkId;
    public final int kind;

    /**
     * The flag argument is not stored.
     */
    public MultiCompleteListener(MagicRampagePlayGameActivity activity, String networkId, int kind, boolean flag) {
        this.activity = activity;
        this.networkId = networkId;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task task) {
        switch (kind) {
            case 9:
                if (!task.isSuccessful()) {
                    FirebaseCrashlytics.getInstance().log("Fetching the push token failed: " + task.getException());
                    FirebaseCrashlytics.getInstance().recordException(task.getException());
                    return;
                }
                // For kind 9 the task result is the token, cast to String here.
                String token = (String) task.getResult();
                MRFirebaseInstanceIdService.postNotificationToken(activity, token, networkId);
                break;
        }
    }
}
