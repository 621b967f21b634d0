package unnamed;

import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;

import com.talvofen.magicrampage.GameCommandHandler;

/**
 * Kind 5: the achievements Intent listener of GameCommandHandler, which opens the Intent through
 * the activity's result launcher.
 */
public final class CommandSuccessListener implements OnSuccessListener {
    public final int kind;
    public final GameCommandHandler handler;

    public CommandSuccessListener(int kind, GameCommandHandler handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 5:
                handler.activity.openPlayGamesIntent((Intent) result);
                break;
        }
    }
}
