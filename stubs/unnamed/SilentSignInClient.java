package unnamed;

import com.google.android.gms.games.PlayGamesStandIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.function.Supplier;

/**
 * Stand-in for the Play Games v2 GamesSignInClient's silent check (isAuthenticated): signIn asks
 * the games stand-in (PlayGamesStandIn) for the player set in the settings and completes the source
 * with an AuthResult, authenticated only when a player is set. sourceHolder hands out a fresh
 * source for each check.
 */
public final class SilentSignInClient {
    public final Object client = PlayGamesStandIn.class;
    public final Supplier<TaskCompletionSource<AuthResult>> sourceHolder = TaskCompletionSource::new;

    public static Task signIn(Object client, TaskCompletionSource source) {
        source.trySetResult(new AuthResult(PlayGamesStandIn.signIn()));
        return source.getTask();
    }
}
