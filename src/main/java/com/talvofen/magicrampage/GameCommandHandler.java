/*
 * Handles commands the native game engine sends through NativeCommandListener.execute and turns
 * them into Play Games sign-in, achievement and leaderboard calls, Firebase analytics events and a
 * few intents. The constructor writes the login system and button flags into the engine's secured
 * shared data. Most later decisions read or write that same shared data through GS2DJNI.
 * Achievement, score, leaderboard and log_gpg commands run only while the static
 * MagicRampagePlayGameActivity.signedIn flag is true, and PlayerIdSignInListener sets that flag
 * after a successful sign-in. isCheater reads and rewrites the cheater flag, mirrors it into
 * SharedPreferences, and gates unlocks, scores and the player status attached to analytics events.
 */
package com.talvofen.magicrampage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.obrerex.base.magicrampage.MagicRampageBaseActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

import net.ixsabex.ads.AdProvider;
import net.ixsabex.ethanon.EthanonActivity;
import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.HttpRequester;
import net.ixsabex.gs2d.io.NativeCommandListener;

import unnamed.AchievementCall;
import unnamed.AchievementState;
import unnamed.ActivityCompletionListener;
import unnamed.AdManager;
import unnamed.ApiCaller;
import unnamed.AppContext;
import unnamed.ClientBridge;
import unnamed.CommandSuccessListener;
import unnamed.DeferredCall;
import unnamed.ResultHandler;
import unnamed.GamesApiFactory;
import unnamed.GamesClients;
import unnamed.IncrementCall;
import unnamed.LeaderboardCalls;
import unnamed.ResponseCallback;
import unnamed.SignInAttempt;
import unnamed.SignInClient;
import unnamed.SubmitScoreCall;
import unnamed.TaskExecutor;
import unnamed.TextJoiner;
import unnamed.UnlockCall;

/**
 * One handler is bound to one activity, which every branch uses as the Context for analytics,
 * preferences, HTTP requests and intents.
 */
public final class GameCommandHandler implements NativeCommandListener
{
    public static final int PERMISSION_REQUEST_STORAGE_CODE = 33;

    /**
     * Built once at class load by joining the API base URL with a path. reportSuspect posts to
     * suspectUrl.
     */
    public static final String suspectUrl = TextJoiner.join(MagicRampageBaseActivity.API_BASE_URL, "player/suspect/", new StringBuilder());
    public static final String informationUrl = TextJoiner.join(MagicRampageBaseActivity.API_BASE_URL, "player/information/", new StringBuilder());
    public final MagicRampagePlayGameActivity activity;

    /**
     * Marks the login system as Google and enables the achievement and leaderboard buttons in
     * secured shared data, so the engine sees these flags as soon as the handler exists.
     */
    public GameCommandHandler(MagicRampagePlayGameActivity activity)
    {
        this.activity = activity;
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.login.loginSystem", "google");
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.achievementButtonEnabled", "true");
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.leaderboardButtonEnabled", "true");
    }

    /**
     * Starts an achievement load after sign-in. It returns at once when not signed in, or when
     * AchievementState already reports the achievements as loaded. A failure to get the client or
     * to issue the call is recorded to Crashlytics and swallowed, so the sign-in flow that calls
     * this sees no exception.
     */
    public static void loadAchievements(MagicRampagePlayGameActivity activity)
    {
        if(MagicRampagePlayGameActivity.signedIn)
        {
            if(AchievementState.isLoaded(activity))
            {
                return;
            }
            ClientBridge achievements;
            try
            {
                achievements = GamesClients.achievementsClient();
            }
            catch(Exception exception)
            {
                FirebaseCrashlytics.getInstance().recordException(exception);
                return;
            }
            try
            {
                AchievementCall loadCall = new AchievementCall(10);
                ((ApiCaller)achievements.client).call(loadCall).addOnCompleteListener(new ActivityCompletionListener(7, activity));
                return;
            }
            catch(Exception exception1)
            {
                FirebaseCrashlytics.getInstance().recordException(exception1);
            }
        }
    }

    /**
     * Posts a suspect report for the signed-in player, with the network id and session ticket that
     * the sign-in flow stored in shared data. An empty motive, or a signed-out state, sends
     * nothing. The post is asynchronous, and two ResponseCallback instances are handed to
     * postAsync.
     */
    public static void reportSuspect(MagicRampagePlayGameActivity activity, String motive)
    {
        if(MagicRampagePlayGameActivity.signedIn && !motive.equals("")) {
            // A missing id or ticket reads as the empty string and is still sent.
            String networkId = GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.login.networkId", "");
            HashMap<String, String> params = new HashMap<>(2);
            params.put("network_id", networkId);
            params.put("social_platform", "googleplaygame");
            params.put("motive", motive);
            params.put("session_ticket", GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.login.sessionTicket", ""));
            ResponseCallback callback = new ResponseCallback(8);
            HttpRequester requester = HttpRequester.getInstance(activity, callback);
            requester.postAsync(activity, activity, suspectUrl, params, callback, new ResponseCallback(9));
        }
    }

    /**
     * Compares args[0] (and, for login, args[1]) against fixed command names, runs the first match
     * and returns true. False tells the caller that nothing handled the command, and the command
     * parameter is never consulted. Commands inside the signedIn block are recognised only while
     * signed in. When signed out they fall through and return false, except
     * request_vital_permissions. Most analytics branches record any exception and still return
     * true.
     */
    @Override
    public final boolean execute(String command, String[] args) {
        if (args.length >= 2 && args[0].equals("login") && args[1].equals("google")) {
            // A fresh SignInAttempt is stored in SignInDiagnostics.signInCheck before the request
            // starts. SignInResultListener later marks it finished and clears the slot only if it
            // still holds this attempt.
            SignInAttempt attempt = SignInDiagnostics.signInCheck = new SignInAttempt();
            MagicRampagePlayGameActivity.logInfo("signIn() requested");
            SignInClient signInClient = GamesClients.signInClient();
            // The listener gets a non-null attempt, so it takes the interactive path: failures
            // show a toast and go to SignInFailureReporter. ResultHandler is attached as the
            // failure listener.
            TaskExecutor.submit(new DeferredCall(18, (TaskExecutor) signInClient.taskExecutor))
                .addOnCompleteListener(new SignInResultListener(activity, attempt))
                .addOnFailureListener(new ResultHandler(4));
            return true;
        }
        if (args.length >= 2 && args[0].equals("logFirebaseEvent")) {
            try {
                Bundle params = new Bundle();
                // The value comes from args[2]. If there are only two args, or the value is not
                // numeric, the access or the parse throws, the exception is recorded and nothing
                // is logged. For example, ["logFirebaseEvent", "coins", "25"] logs event "coins"
                // with value 25.0.
                double value = Double.parseDouble(args[2]);
                params.putDouble("value", value);
                MagicRampageActivity.logFirebaseEvent(activity, args[1], params);
                return true;
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                return true;
            }
        }
        if (args.length >= 2 && args[0].equals("logCampaignProgress")) {
            try {
                Bundle params = new Bundle();
                // For example, ["logCampaignProgress", "7"] sends progress_incremented with
                // progress 7.
                int progress = Integer.parseInt(args[1]);
                params.putInt("progress", progress);
                MagicRampageActivity.logFirebaseEvent(activity, "progress_incremented", params);
                return true;
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                return true;
            }
        }
        if (args.length >= 2 && args[0].equals("logCompetitiveLevelUp")) {
            try {
                Bundle params = new Bundle();
                int level = Integer.parseInt(args[1]);
                params.putInt("level", level);
                MagicRampageActivity.logFirebaseEvent(activity, "level_up", params);
                return true;
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                return true;
            }
        }
        if (args.length >= 2 && args[0].equals("logCompetitiveMatchEnd")) {
            try {
                Bundle params = new Bundle();
                String winner = args[1];
                params.putString("victoriousClass", winner);
                // A missing third entry throws here, so no event is sent and the exception is
                // recorded.
                String loser = args[2];
                params.putString("defeatedClass", loser);
                // getPlayerStatus calls isCheater, so logging this event can also rewrite the
                // cheater flags and the preference.
                String status = getPlayerStatus(activity);
                params.putString("playerStatus", status);
                String version = EthanonActivity.getVersionName();
                params.putString("version", version);
                MagicRampageActivity.logFirebaseEvent(activity, "competitive_match_end", params);
                return true;
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                return true;
            }
        }
        if (args.length >= 2 && args[0].equals("logHighRankedCompetitiveMatchEnd")) {
            try {
                Bundle params = new Bundle();
                String winner = args[1];
                params.putString("victoriousClass", winner);
                String loser = args[2];
                params.putString("defeatedClass", loser);
                String version = EthanonActivity.getVersionName();
                params.putString("version", version);
                MagicRampageActivity.logFirebaseEvent(activity, "competitive_high_rank_match_end", params);
                return true;
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                return true;
            }
        }
        if (args.length >= 2 && args[0].equals("logCompetitiveRandomMatchPicked")) {
            try {
                Bundle params = new Bundle();
                String difficulty = args[1];
                params.putString("difficulty", difficulty);
                MagicRampageActivity.logFirebaseEvent(activity, "random_match_picked", params);
                return true;
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                return true;
            }
        }
        // Logout goes through the same onAccountChanged path used when a different account signs
        // in.
        if (args[0].equals("logout")) {
            MagicRampagePlayGameActivity.onAccountChanged(activity);
            return true;
        }
        if (args[0].equals("logStart2PVersusMatch")) {
            try {
                Bundle params = new Bundle();
                String status = getPlayerStatus(activity);
                params.putString("playerStatus", status);
                String version = EthanonActivity.getVersionName();
                params.putString("version", version);
                MagicRampageActivity.logFirebaseEvent(activity, "start_2pversus_match", params);
                return true;
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                return true;
            }
        }
        // Opens a fixed web page through an ACTION_VIEW intent. No sign-in is needed for this.
        if (args[0].equals("playPass")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/about/play-pass/"));
            activity.startActivity(intent);
            return true;
        }
        if (MagicRampagePlayGameActivity.signedIn) {
            // The unlock is skipped for a flagged cheater, but the command still returns true, so
            // the engine gets the same answer either way.
            if (args[0].equals("unlock")) {
                ClientBridge client = GamesClients.achievementsClient();
                if (!isCheater(activity)) {
                    String achievementId = args[1];
                    UnlockCall task = new UnlockCall(achievementId, 3);
                    ((ApiCaller) client.client).call(task);
                    return true;
                }
                return true;
            }
            if (args[0].equals("score")) {
                // ensureInitialized runs before getApplication, the same order every branch uses
                // when it builds a games client from the application.
                AppContext.ensureInitialized();
                Application application = AppContext.getApplication();
                ApiCaller client = new ApiCaller(15, GamesApiFactory.create(application));
                // Scores are dropped for cheaters and for players whose suspect flag reads "true".
                // args[2] is parsed as a long, and this branch has no catch, so a non-numeric
                // score throws out of execute.
                if (!isCheater(activity) && !GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.suspect", "").equals("true")) {
                    String leaderboardId = args[1];
                    long score = Long.parseLong(args[2]);
                    client.call(new SubmitScoreCall(leaderboardId, score));
                    return true;
                }
                return true;
            }
            if (args[0].equals("openLeaderboards")) {
                FirebaseCrashlytics.getInstance().log("Leaderboards intent open request");
                AppContext.ensureInitialized();
                Application application = AppContext.getApplication();
                // The show-all leaderboards call gets a success listener bound to this handler.
                new ApiCaller(15, GamesApiFactory.create(application)).call(LeaderboardCalls.SHOW_ALL)
                    .addOnSuccessListener(new ClientBridge(8, this));
                return true;
            }
            if (args[0].equals("openAchievements")) {
                FirebaseCrashlytics.getInstance().log("Achievement intent open request");
                // The achievements UI call gets a success listener bound to this handler, like the
                // leaderboard branch above.
                ClientBridge client = GamesClients.achievementsClient();
                ((ApiCaller) client.client).call(AchievementCall.SHOW_ALL)
                    .addOnSuccessListener(new CommandSuccessListener(5, this));
                return true;
            }
            if (args[0].equals("log_gpg")) {
                // Increments achievement args[1] by args[2], which is parsed before any client is
                // built. Zero or a negative amount sends nothing but still returns true. For
                // example, ["log_gpg", "id", "3"] adds 3.
                int progress = Integer.parseInt(args[2]);
                AppContext.ensureInitialized();
                Application application = AppContext.getApplication();
                ApiCaller client = new ApiCaller(15, GamesApiFactory.create(application));
                if (progress > 0) {
                    String achievementId = args[1];
                    client.call(new IncrementCall(achievementId, progress));
                    return true;
                }
                return true;
            }
        }
        // Accepted with no action, whether signed in or not.
        if (args[0].equals("request_vital_permissions")) {
            return true;
        }
        return false;
    }

    /**
     * Syncs the cheater flag from the engine's secured shared data into SharedPreferences, then
     * returns the stored preference. A flag that fails validation is rewritten as "true" and
     * treated as true. A true flag also turns on the ad-path highlight, sets the first
     * interstitial level to 2 and notifies the ad provider. A false flag is rewritten as "false".
     * An empty flag changes nothing, so the stored value is returned, false by default. These
     * writes happen on every call.
     */
    public static boolean isCheater(Activity activity) {
        boolean flagValid = GS2DJNI.isSharedDataValid_safe("com.obrerex.magicrampage.cheater");
        if (!flagValid) {
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.cheater", "true");
        }
        // The rewrite is only queued until the engine applies it, so an invalid flag reads as "true".
        String cheaterStatus = flagValid ? GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.cheater", "") : "true";
        if (!cheaterStatus.equals("")) {
            boolean isCheater = cheaterStatus.equals("true");
            if (isCheater) {
                GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.shouldHighlightAdPath", "true");
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.cheater", "true");
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.firstLevelForInterstitialAds", Long.toString(2L));
                AdProvider adProvider = AdManager.adProvider;
                // The ad provider may not exist yet, and then no report is made.
                if (adProvider != null) {
                    adProvider.reportCheaterUser();
                }
            } else {
                SharedPreferences prefs = activity.getSharedPreferences("MagicRampageGooglePlayPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("cheaterSPKey", false);
                editor.apply();
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.cheater", "false");
            }
            // Written on every non-empty read. apply() updates the in-memory preferences at once,
            // so the read below already sees the new value.
            SharedPreferences prefs = activity.getSharedPreferences("MagicRampageGooglePlayPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("cheaterSPKey", isCheater);
            editor.apply();
        }
        return activity.getSharedPreferences("MagicRampageGooglePlayPrefs", Context.MODE_PRIVATE).getBoolean("cheaterSPKey", false);
    }

    /**
     * Returns "cheater", "suspect" or "default" in that order of priority, so a player flagged
     * both ways reports "cheater". Because it calls isCheater, it also makes that method's writes.
     */
    public static String getPlayerStatus(Activity activity)
    {
        if(isCheater(activity))
        {
            return "cheater";
        }
        if(GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.suspect", "").equals("true"))
        {
            return "suspect";
        } else
        {
            return "default";
        }
    }
}
