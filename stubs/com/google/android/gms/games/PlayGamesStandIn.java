package com.google.android.gms.games;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Google Play Games service (the server side the Play Games client libraries
 * talk to): one in-memory games service shared by the {@code unnamed} client classes and the
 * v1 ({@code Games}) and v2 ({@code PlayGames}) API facades.
 *
 * <p>Player: the signed-in player comes from the system properties {@code games.player.id} and
 * {@code games.player.name}. With no {@code games.player.id} set, {@link #signIn()} fails and
 * nobody is signed in (a set but empty id signs in a player whose id is "", as a broken account
 * would). Each {@link #signIn()} reads the properties again.
 *
 * <p>State kept in memory (static, for the process), readable by tests:
 * <ul>
 * <li>achievements: {@link #unlockAchievement}, read with {@link #isAchievementUnlocked},
 *     {@link #getUnlockedAchievements}, {@link #getAchievementIds};</li>
 * <li>leaderboards: {@link #submitScore} keeps every score submitted, read with
 *     {@link #getScores};</li>
 * <li>events: {@link #incrementEvent} adds up, read with {@link #getEventCount};</li>
 * <li>show-intents: {@link #achievementsIntent()} and {@link #allLeaderboardsIntent()} are
 *     plain Intents with the action constants below.</li>
 * </ul>
 * Calls that need a player ({@link #requirePlayer()}) throw IllegalStateException while signed
 * out. {@link #reset()} clears everything (for tests).
 */
public final class PlayGamesStandIn {

    public static final String PROPERTY_PLAYER_ID = "games.player.id";
    public static final String PROPERTY_PLAYER_NAME = "games.player.name";

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

    private static String playerId;
    private static String playerName;
    private static final Set<String> unlocked = new LinkedHashSet<>();
    private static final Set<String> revealed = new LinkedHashSet<>();
    private static final Map<String, List<Long>> scores = new LinkedHashMap<>();
    private static final Map<String, Long> events = new LinkedHashMap<>();

    // ---- player ----

    /**
     * Signs in the player named by the system properties. Returns true when signed in, false
     * (and nobody signed in) when {@code games.player.id} is not set.
     */
    public static synchronized boolean signIn() {
        String id = System.getProperty(PROPERTY_PLAYER_ID);
        if (id == null) {
            playerId = null;
            playerName = null;
            return false;
        }
        playerId = id;
        playerName = System.getProperty(PROPERTY_PLAYER_NAME, "");
        return true;
    }

    public static synchronized boolean isSignedIn() {
        return playerId != null;
    }

    /** Id of the signed-in player, or null when signed out. */
    public static synchronized String getPlayerId() {
        return playerId;
    }

    /** Display name of the signed-in player, or null when signed out. */
    public static synchronized String getPlayerName() {
        return playerName;
    }

    /** Throws IllegalStateException (as the service does with no signed-in player) when signed out. */
    public static synchronized void requirePlayer() {
        if (playerId == null) {
            throw new IllegalStateException("No player signed in to Play Games");
        }
    }

    // ---- achievements ----

    public static synchronized void unlockAchievement(String id) {
        requirePlayer();
        revealed.add(id);
        unlocked.add(id);
    }

    public static synchronized boolean isAchievementUnlocked(String id) {
        return unlocked.contains(id);
    }

    public static synchronized boolean isAchievementRevealed(String id) {
        return revealed.contains(id);
    }

    public static synchronized Set<String> getUnlockedAchievements() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(unlocked));
    }

    /** Every achievement the service knows of: revealed or unlocked. */
    public static synchronized List<String> getAchievementIds() {
        Set<String> all = new LinkedHashSet<>(revealed);
        all.addAll(unlocked);
        return new ArrayList<>(all);
    }

    // ---- leaderboards ----

    public static synchronized void submitScore(String leaderboardId, long score) {
        requirePlayer();
        List<Long> list = scores.get(leaderboardId);
        if (list == null) {
            list = new ArrayList<>();
            scores.put(leaderboardId, list);
        }
        list.add(score);
    }

    /** Every score submitted to the board, in order. */
    public static synchronized List<Long> getScores(String leaderboardId) {
        List<Long> list = scores.get(leaderboardId);
        return list == null ? Collections.<Long>emptyList() : new ArrayList<>(list);
    }

    // ---- events ----

    public static synchronized void incrementEvent(String eventId, long amount) {
        requirePlayer();
        events.put(eventId, getEventCount(eventId) + amount);
    }

    public static synchronized long getEventCount(String eventId) {
        Long n = events.get(eventId);
        return n == null ? 0 : n;
    }

    // ---- player stats ----

    private static int numberOfPurchases;

    public static synchronized int getNumberOfPurchases() {
        requirePlayer();
        return numberOfPurchases;
    }

    // ---- show-intents ----

    public static Intent achievementsIntent() {
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }

    public static Intent allLeaderboardsIntent() {
        return new Intent(ACTION_SHOW_LEADERBOARDS);
    }

    // ---- tests ----

    /** Signs out and forgets every achievement, score and event. */
    public static synchronized void reset() {
        playerId = null;
        playerName = null;
        unlocked.clear();
        revealed.clear();
        scores.clear();
        events.clear();
        numberOfPurchases = 0;
    }
}
