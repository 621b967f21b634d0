package R0;

import com.google.android.gms.games.PlayGamesStandIn;

/**
 * Stand-in for the Play Games events client (EventsClient) under the short name the second
 * generation uses, over the in-memory games service {@link PlayGamesStandIn}. An increment made
 * while nobody is signed in is dropped, as the fire-and-forget call of the library does.
 */
public class e_2 {

    e_2() {
    }

    /** Adds amount to an event's count. */
    public void a(String eventId, int amount) {
        synchronized (PlayGamesStandIn.class) {
            if (PlayGamesStandIn.isSignedIn()) {
                PlayGamesStandIn.incrementEvent(eventId, amount);
            }
        }
    }
}
