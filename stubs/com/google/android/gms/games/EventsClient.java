package com.google.android.gms.games;

/**
 * Stand-in for com.google.android.gms.games.EventsClient (Play Games v1 and v2 API) over the in-memory
 * games service {@link PlayGamesStandIn}. An increment made while nobody is signed in is dropped,
 * as the library's fire-and-forget call does.
 */
public class EventsClient {

    EventsClient() {
    }

    public void increment(String eventId, int incrementAmount) {
        synchronized (PlayGamesStandIn.class) {
            if (PlayGamesStandIn.isSignedIn()) {
                PlayGamesStandIn.incrementEvent(eventId, incrementAmount);
            }
        }
    }
}
