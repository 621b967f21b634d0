package unnamed;

import android.app.Application;

import com.google.android.gms.games.PlayGamesStandIn;

/** Stand-in for the Play Games v2 API factory: the games service an ApiCaller talks to. */
public final class GamesApiFactory {
    public static Object create(Application application) {
        return PlayGamesStandIn.class;
    }
}
