package unnamed;

import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;

import com.talvofen.magicrampage.GameCommandHandler;

/**
 * Kind 0: a games client, holding its API caller in client. Kind 8: the leaderboards Intent
 * listener of GameCommandHandler (client), which opens the Intent through the activity's result
 * launcher.
 */
public final class ClientBridge implements OnSuccessListener {
    public final int kind;
    public final Object client;

    public ClientBridge(int kind, Object client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 8:
                ((GameCommandHandler) client).activity.openPlayGamesIntent((Intent) result);
                break;
        }
    }
}
