package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.talvofen.magicrampage.MagicRampagePlayGameActivity;

import java.util.Set;

/**
 * Kind 7: the loaded achievements (the unlocked ids). An unlocked buyer achievement marks the
 * player as a buyer; a locked one changes nothing. Failures are recorded.
 */
public final class ActivityCompletionListener implements OnCompleteListener {
    public final int kind;
    public final MagicRampagePlayGameActivity activity;

    public ActivityCompletionListener(int kind, MagicRampagePlayGameActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onComplete(Task task) {
        switch (kind) {
            case 7:
                try {
                    Set unlocked = (Set) task.getResult();
                    if (unlocked != null && unlocked.contains(AchievementState.BUYER_ACHIEVEMENT_ID)) {
                        AchievementState.setBuyer(activity);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                break;
        }
    }
}
