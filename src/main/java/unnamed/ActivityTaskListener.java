package unnamed;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.talvofen.magicrampage.PlayerIdSignInListener;

/**
 * A completion listener bound to an activity. Kind 10: the player lookup after sign-in, handed to
 * PlayerIdSignInListener with the holder.
 */
public final class ActivityTaskListener implements OnCompleteListener {
    public final int kind;
    public final CallbackHolder holder;

    public ActivityTaskListener(Activity activity, int kind, CallbackHolder holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onComplete(Task task) {
        switch (kind) {
            case 10:
                new PlayerIdSignInListener(holder).onComplete(task);
                break;
        }
    }
}
