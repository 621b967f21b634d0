package com.google.android.gms.games;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Google Play Games service (the server side the Play Games client libraries of
 * every generation talk to): one in-memory games service shared by the G3 {@code unnamed} client
 * classes, the G2 {@code R0}/{@code S0} facades and the G1 v1 API facades.
 *
 * <p>Player: the signed-in player comes from the system properties {@code games.player.id} and
 * {@code games.player.name}. With no {@code games.player.id} set, {@link #signIn()} fails and
 * nobody is signed in (a set but empty id signs in a player whose id is "", as a broken account
 * would). {@link #signOut()} ends the session; the next {@link #signIn()}
 * reads the properties again.
 *
 * <p>State kept in memory (static, for the process), readable by tests:
 * <ul>
 * <li>achievements: {@link #unlockAchievement}, {@link #incrementAchievement} (steps add up;
 *     reaching {@link #setAchievementTotalSteps total steps}, default 1 for unknown ones, unlocks),
 *     {@link #revealAchievement}, read with {@link #isAchievementUnlocked},
 *     {@link #getAchievementSteps}, {@link #getUnlockedAchievements}, {@link #getAchievementIds};</li>
 * <li>leaderboards: {@link #submitScore} keeps every score submitted, read with
 *     {@link #getScores} and {@link #getBestScore};</li>
 * <li>events: {@link #incrementEvent} adds up, read with {@link #getEventCount};</li>
 * <li>show-intents: {@link #achievementsIntent()}, {@link #allLeaderboardsIntent()},
 *     {@link #leaderboardIntent(String)} and {@link #signInIntent()} are plain Intents with the
 *     action constants below (and the leaderboard id as {@link #EXTRA_LEADERBOARD_ID}).</li>
 * </ul>
 * Calls that need a player ({@link #requirePlayer()}) throw IllegalStateException while signed
 * out. {@link #reset()} clears everything (for tests).
 */
public final class PlayGamesStandIn {

    public static final String PROPERTY_PLAYER_ID = "games.player.id";
    public static final String PROPERTY_PLAYER_NAME = "games.player.name";

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    private static String playerId;
    private static String playerName;
    private static final Set<String> unlocked = new LinkedHashSet<>();
    private static final Set<String> revealed = new LinkedHashSet<>();
    private static final Map<String, Integer> steps = new LinkedHashMap<>();
    private static final Map<String, Integer> totalSteps = new HashMap<>();
    private static final Map<String, List<Long>> scores = new LinkedHashMap<>();
    private static final Map<String, Long> events = new LinkedHashMap<>();

    private PlayGamesStandIn() {
    }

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

    public static synchronized void signOut() {
        playerId = null;
        playerName = null;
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

    public static synchronized void revealAchievement(String id) {
        requirePlayer();
        revealed.add(id);
    }

    /** Adds steps; returns true when the achievement is unlocked afterwards. */
    public static synchronized boolean incrementAchievement(String id, int numSteps) {
        requirePlayer();
        int now = getAchievementSteps(id) + numSteps;
        steps.put(id, now);
        revealed.add(id);
        if (now >= getAchievementTotalSteps(id)) {
            unlocked.add(id);
        }
        return unlocked.contains(id);
    }

    /** Sets steps to at least numSteps; returns true when the achievement is unlocked afterwards. */
    public static synchronized boolean setAchievementSteps(String id, int numSteps) {
        requirePlayer();
        if (numSteps > getAchievementSteps(id)) {
            steps.put(id, numSteps);
        }
        revealed.add(id);
        if (getAchievementSteps(id) >= getAchievementTotalSteps(id)) {
            unlocked.add(id);
        }
        return unlocked.contains(id);
    }

    /** Total steps of an incremental achievement (tests set it; 1 when never set). */
    public static synchronized void setAchievementTotalSteps(String id, int total) {
        totalSteps.put(id, total);
    }

    public static synchronized int getAchievementTotalSteps(String id) {
        Integer total = totalSteps.get(id);
        return total == null ? 1 : total;
    }

    public static synchronized int getAchievementSteps(String id) {
        Integer s = steps.get(id);
        return s == null ? 0 : s;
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

    /** Every achievement the service knows of: revealed, unlocked, with steps or a total set. */
    public static synchronized List<String> getAchievementIds() {
        Set<String> all = new LinkedHashSet<>(revealed);
        all.addAll(unlocked);
        all.addAll(steps.keySet());
        all.addAll(totalSteps.keySet());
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

    /** Highest submitted score, or -1 when none. */
    public static synchronized long getBestScore(String leaderboardId) {
        long best = -1;
        for (long s : getScores(leaderboardId)) {
            best = Math.max(best, s);
        }
        return best;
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

    /** Purchases the signed-in player made in the game, for the player stats (tests set it; 0 by default). */
    public static synchronized void setNumberOfPurchases(int n) {
        numberOfPurchases = n;
    }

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

    public static Intent leaderboardIntent(String leaderboardId) {
        return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    public static Intent signInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    // ---- tests ----

    /** Signs out and forgets every achievement, score and event. */
    public static synchronized void reset() {
        playerId = null;
        playerName = null;
        unlocked.clear();
        revealed.clear();
        steps.clear();
        totalSteps.clear();
        scores.clear();
        events.clear();
        numberOfPurchases = 0;
    }
}
