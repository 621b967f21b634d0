package unnamed;

import com.google.android.gms.games.PlayGamesStandIn;

/**
 * Stand-in for the Play Games v2 calls run by a TaskExecutor, by kind. Kind 18 is the interactive
 * sign-in (GamesSignInClient.signIn): the player set in the settings signs in, else the result is
 * not authenticated.
 */
public final class DeferredCall implements ResultComputer {
    public final int kind;
    public final TaskExecutor executor;

    public DeferredCall(int kind, TaskExecutor executor) {
        this.kind = kind;
        this.executor = executor;
    }

    @Override
    public Object compute() {
        switch (kind) {
            case 18:
                return new AuthResult(PlayGamesStandIn.signIn());
            default:
                throw new IllegalArgumentException("Unknown call kind " + kind);
        }
    }
}
