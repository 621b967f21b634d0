package R0;

import android.app.Activity;

/**
 * Stand-in for the Play Games entry point (PlayGames) under the short name the second generation
 * uses: hands out the achievements, events and leaderboards clients, all over the in-memory games
 * service {@link com.google.android.gms.games.PlayGamesStandIn}.
 */
public class l_2 {

    /** The achievements client. */
    public static a_2 a(Activity activity) {
        return new a_2();
    }

    /** The events client. */
    public static e_2 b(Activity activity) {
        return new e_2();
    }

    /** The leaderboards client. */
    public static k_2 d(Activity activity) {
        return new k_2();
    }
}
