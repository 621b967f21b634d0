package unnamed;

import com.google.android.gms.games.PlayGamesStandIn;

/** Stand-in for the Play Games v2 event increment call (EventsClient.increment). */
public final class IncrementCall implements ResultComputer {
    public final String eventId;
    public final int amount;

    public IncrementCall(String eventId, int amount) {
        this.eventId = eventId;
        this.amount = amount;
    }

    @Override
    public Object compute() {
        PlayGamesStandIn.incrementEvent(eventId, amount);
        return null;
    }
}
