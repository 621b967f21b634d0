package unnamed;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Completion of a task started for the activity. Kind 10 (AdsConsentRunnable's service request):
 * a failure is recorded.
 */
public final class TaskCompleteListener implements OnCompleteListener {
    public final int kind;

    public TaskCompleteListener(Activity activity, int kind, Object arg) {
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            default:
                if (!task.isSuccessful()) {
                    FirebaseCrashlytics.getInstance().recordException(task.getException());
                }
        }
    }
}
