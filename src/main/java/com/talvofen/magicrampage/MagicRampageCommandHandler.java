/*
 * Bridges string commands from the native game layer to Android services: execute dispatches on
 * parameters[0] to analytics events, sign-out, Play Games achievements, leaderboards and events,
 * and opening a web page. A cheater flag is kept both in secured native shared data and in the
 * "MagicRampageGooglePlayPrefs" preference file. isCheater copies the native value into the
 * preference, and unlock and score requests are skipped while the flag is set. verifyPurchases and
 * reportSuspicion act only while the activity's static signedIn flag is set. verifyPurchases marks
 * the player as a buyer from an achievement's unlock state, and reportSuspicion posts a report
 * asynchronously. Caught failures are recorded to Crashlytics rather than rethrown.
 */
package com.talvofen.magicrampage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obrerex.base.magicrampage.MagicRampageBaseActivity;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import net.ixsabex.ethanon.EthanonActivity;
import net.ixsabex.gs2d.ExceptionLogger;
import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.HttpPostResultListener;
import net.ixsabex.gs2d.HttpRequester;
import net.ixsabex.gs2d.io.NativeCommandListener;

public class MagicRampageCommandHandler implements NativeCommandListener {

    /**
     * Endpoint that reportSuspicion posts its form data to.
     */
    private static final String suspectApiUrl = MagicRampageBaseActivity.API_BASE_URL + "player/suspect/";
    static final String informationApiUrl = MagicRampageBaseActivity.API_BASE_URL + "player/information/";
    public static int securityVersion = 33;

    private final MagicRampagePlayGameActivity activity;

    /**
     * Publishes to native shared data that login uses the "google" system and that the achievement
     * and leaderboard buttons are enabled, so the native side sees these values as soon as the
     * handler exists.
     */
    MagicRampageCommandHandler(MagicRampagePlayGameActivity activity) {
        this.activity = activity;
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.login.loginSystem", "google");
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.achievementButtonEnabled", "true");
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.leaderboardButtonEnabled", "true");
    }

    /**
     * Does nothing when not signed in or when PurchaseState already reports a purchase; otherwise
     * it loads the player's achievements and marks the player as a buyer if the one with the given
     * ID is unlocked. The result arrives in the completion listener, so the buyer flag may not be
     * set yet when this method returns.
     */
    protected static void verifyPurchases(final MagicRampagePlayGameActivity activity) {
        if(!MagicRampagePlayGameActivity.signedIn){
            return;
        }

        if (!PurchaseState.hasAnyPurchase(activity)) {

            AchievementsClient inventoryClient;
            // Getting the client can throw; the failure is recorded and the check is abandoned.
            try {
                inventoryClient = PlayGames.getAchievementsClient(activity);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return;
            }

            try {
                // Passing false lets Play Games answer from cached data instead of forcing a
                // reload from the server.
                inventoryClient.load(false)
                        .addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                            @Override
                            public void onComplete(Task<AnnotatedData<AchievementBuffer>> task) {
                                try {
                                    // getResult throws when the task failed, which lands in the
                                    // catch below and is recorded.
                                    AchievementBuffer inventory = task.getResult().get();

                                    if (inventory != null) {
                                        int bought = 0;
                                        int max = inventory.getCount();
                                        // Both branches break at the first matching ID, so bought
                                        // reflects only that entry and stays 0 when no entry
                                        // matches.
                                        for (int i = 0; i < max; i++) {
                                            Achievement p = inventory.get(i);
                                            if (p.getAchievementId().equals("CgkI3J_R7O4FEAIQFQ")) {
                                                if (p.getState() == Achievement.STATE_UNLOCKED) {
                                                    bought = 1;
                                                    break;
                                                } else {
                                                    bought = 0;
                                                    break;
                                                }
                                            }
                                        }

                                        // Only a positive result writes; a locked achievement
                                        // never clears a buyer flag that is already set.
                                        if (bought == 1) {
                                            PurchaseState.setPlayerStatsBuyer(activity, true);
                                        }
                                        // The buffer holds loaded data and must be released once
                                        // it has been read.
                                        inventory.release();
                                    }

                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        });
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Cheater is checked first, so a player who is both cheater and suspect reports "cheater".
     * Note that isCheater can write state as a side effect.
     */
    static String playerStatus(Activity context) {
        if (isCheater(context)) {
            return "cheater";
        }

        if (isSuspect()) {
            return "suspect";
        }

        return "default";
    }

    /**
     * Also writes state: if the native cheater value fails validation it is reset to "true"; any
     * non-empty native value is then pushed into the preference through setCheaterFlag, and the
     * preference is what is returned. E.g. invalid data becomes "true", setCheaterFlag(true) runs,
     * and the result is true; an empty native value leaves the preference as it was, defaulting to
     * false.
     */
    public static boolean isCheater(Activity context){
        if(!GS2DJNI.isSharedDataValid_safe("com.obrerex.magicrampage.cheater")){
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.cheater", "true");
        }

        String state = GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.cheater", "");
        if(!state.equals("")){
            setCheaterFlag(context, state.equals("true"));
        }
        return context.getSharedPreferences("MagicRampageGooglePlayPrefs", Context.MODE_PRIVATE).getBoolean("cheaterSPKey", false);
    }

    /**
     * Reads only native data; any value other than exactly "true", including the empty default,
     * counts as not suspect.
     */
    static boolean isSuspect(){
        String state = GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.suspect", "");
        return state.equals("true");
    }

    /**
     * Hands the Play Pass information page to whatever app handles ACTION_VIEW for that URL.
     */
    public static void openPlayPassPage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/about/play-pass/")));
    }

    /**
     * True also turns on the ad-path highlight, sets the first level for interstitial ads to 2 and
     * reports to AdController. False only resets the native and preference values. The last write
     * stores isCheater in both cases, so the preference always ends up matching the argument.
     */
    public static void setCheaterFlag(Activity context, boolean isCheater) {
        if(isCheater) {
            GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.shouldHighlightAdPath", "true");
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.cheater", "true");
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.firstLevelForInterstitialAds", Long.toString(2));
            AdController.reportCheater();
        } else {
            context.getSharedPreferences("MagicRampageGooglePlayPrefs", Context.MODE_PRIVATE).edit().putBoolean("cheaterSPKey", false).apply();
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.cheater", "false");
        }
        context.getSharedPreferences("MagicRampageGooglePlayPrefs", Context.MODE_PRIVATE).edit().putBoolean("cheaterSPKey", isCheater).apply();
    }

    /**
     * Routes click, cancel and dismiss into one handleDialogEvent so subclasses react the same way
     * however the dialog closes. Because closing a dialog through its button or by cancel also
     * dismisses it, the method can run twice for one dialog.
     */
    abstract static class DialogCallback implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
        abstract void handleDialogEvent(DialogInterface dialog);

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            handleDialogEvent(dialog);
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            handleDialogEvent(dialog);
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            handleDialogEvent(dialog);
        }

    }

    /**
     * Builds a single-button dialog in the app's alert style, with the same handler registered for
     * the button, cancel and dismiss.
     */
    protected static void showConfirmDialog(MagicRampagePlayGameActivity activity, String message, String text, DialogCallback handler){
        new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.mr_alert_dialog_style)
                .setMessage(message)
                .setPositiveButton(text, handler)
                .setOnCancelListener(handler)
                .setOnDismissListener(handler)
                .create()
                .show();
    }

    /**
     * Returns false without sending anything when not signed in or when motive is null or empty.
     * Otherwise it queues an asynchronous POST to the suspect endpoint and returns true at once,
     * before any reply. Both the reply and any error go only to the Crashlytics log.
     */
    static boolean reportSuspicion(final MagicRampagePlayGameActivity activity, final String motive) {
        if(!MagicRampagePlayGameActivity.signedIn){
            return false;
        }

        if(motive == null || motive.equals("")) {
            return false;
        }

        String userId = MagicRampagePlayGameActivity.getNetworkId();
        Map<String, String> data = new HashMap<>(2);
        data.put("network_id", userId);
        data.put("social_platform", "googleplaygame");
        data.put("motive", motive);
        // Empty string when no session ticket has been stored in native data.
        data.put("session_ticket", GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.login.sessionTicket", ""));

        // Adapter so HttpRequester's exceptions and messages reach Crashlytics.
        ExceptionLogger exLogger = new ExceptionLogger() {
            @Override
            public void logException(Throwable ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            @Override
            public void log(String str) {
                FirebaseCrashlytics.getInstance().log(str);
            }

        };

        HttpRequester.getInstance(activity, exLogger).postAsync(activity, activity, suspectApiUrl, data, exLogger, new HttpPostResultListener() {
            @Override
            public void onResult(String content) {
                FirebaseCrashlytics.getInstance().log("mr_suspect " + content);
            }

            @Override
            public void onError(Throwable ex) {
                FirebaseCrashlytics.getInstance().log("mr_suspect " + ex.getMessage() + " / " + ex);
            }
        });


        return true;
    }

    /**
     * Handles a native command; parameters[0] is the command name.
     */
    @Override
    public boolean execute(String commandLine, String[] parameters) {
        // Returns true for each recognised command, even when its work failed or was skipped, and
        // false otherwise.
        final String command = parameters[0];
        // Commands in this block read parameters[1]; shorter command lines skip to the
        // argument-free checks below.
        if (parameters.length >= 2) {
            // Google login is passed whole to the activity's gameCommandHandler.
            if (command.equals("login") && parameters[1].equals("google")) {
                activity.gameCommandHandler.execute(commandLine, parameters);
                return true;
            }

            // Expects the event name in [1] and a number in [2]; e.g. "logFirebaseEvent", "coins",
            // "5" logs event "coins" with value 5.0. A missing or non-numeric value is caught and
            // recorded, and no event is logged.
            if (parameters[0].equals("logFirebaseEvent")) {
                try{
                    Bundle props = new Bundle();
                    props.putDouble("value", Double.parseDouble(parameters[2]));
                    MagicRampageActivity.logFirebaseEvent(activity, parameters[1], props);
                } catch (Exception ex){
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

                return true;
            }

            // The progress must parse as an int; otherwise the exception is recorded and no event
            // is sent.
            if (command.equals("logCampaignProgress")) {
                try{
                    Bundle props = new Bundle();
                    props.putInt("progress", Integer.parseInt(parameters[1]));
                    MagicRampageActivity.logFirebaseEvent(activity, "progress_incremented", props);
                } catch (Exception ex){
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

                return true;
            }

            if (command.equals("logCompetitiveLevelUp")) {
                try{
                    Bundle props = new Bundle();
                    int level = Integer.parseInt(parameters[1]);
                    props.putInt("level", level);
                    MagicRampageActivity.logFirebaseEvent(activity, "level_up", props);
                } catch (Exception ex){
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

                return true;
            }

            // Class names come from [1] and [2]; the player status adds cheater or suspect context
            // to the event.
            if (command.equals("logCompetitiveMatchEnd")) {
                try{
                    Bundle props = new Bundle();
                    props.putString("victoriousClass", parameters[1]);
                    props.putString("defeatedClass", parameters[2]);
                    props.putString("playerStatus", playerStatus(activity));
                    props.putString("version", EthanonActivity.getVersionName());
                    MagicRampageActivity.logFirebaseEvent(activity, "competitive_match_end", props);
                } catch (Exception ex){
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

                return true;
            }

            // Same as above, but without the player status.
            if (command.equals("logHighRankedCompetitiveMatchEnd")) {
                try{
                    Bundle props = new Bundle();
                    props.putString("victoriousClass", parameters[1]);
                    props.putString("defeatedClass", parameters[2]);
                    props.putString("version", EthanonActivity.getVersionName());
                    MagicRampageActivity.logFirebaseEvent(activity, "competitive_high_rank_match_end", props);
                } catch (Exception ex){
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

                return true;
            }

            if (command.equals("logCompetitiveRandomMatchPicked")) {
                try{
                    Bundle props = new Bundle();
                    props.putString("difficulty", parameters[1]);
                    MagicRampageActivity.logFirebaseEvent(activity, "random_match_picked", props);
                } catch (Exception ex){
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

                return true;
            }
        }

        // Sign-out is handed to onAccountChanged on the activity class.
        if (command.equals("logout")) {
            MagicRampagePlayGameActivity.onAccountChanged(activity);
            return true;
        }

        if (command.equals("logStart2PVersusMatch")) {
            try{
                Bundle props = new Bundle();
                props.putString("playerStatus", playerStatus(activity));
                props.putString("version", EthanonActivity.getVersionName());
                MagicRampageActivity.logFirebaseEvent(activity, "start_2pversus_match", props);
            } catch (Exception ex){
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            return true;
        }

        if (command.equals("playPass")) {
            openPlayPassPage(activity);
            return true;
        }

        // Play Games commands are handled only while signed in; otherwise they fall through and
        // execute returns false.
        if (MagicRampagePlayGameActivity.signedIn) {
            // A cheater still gets true back, but nothing is unlocked.
            if (command.equals("unlock")) {
                AchievementsClient client = PlayGames.getAchievementsClient(activity);

                if (!isCheater(activity)) {
                    client.unlock(parameters[1]);
                }

                return true;
            }

            // [1] is the leaderboard ID and [2] the score, parsed as a long; cheaters and suspects
            // are skipped without error.
            if (command.equals("score")) {
                LeaderboardsClient client = PlayGames.getLeaderboardsClient(activity);
                if (!isCheater(activity) && !isSuspect()) {
                    client
                            .submitScore(parameters[1], Long.parseLong(parameters[2]));
                }
                return true;
            }

            // The intent is fetched asynchronously and opened through the activity only on
            // success; a failed fetch produces no callback here.
            if (command.equals("openLeaderboards")) {
                FirebaseCrashlytics.getInstance().log("Leaderboards intent open request");
                PlayGames
                        .getLeaderboardsClient(activity).getAllLeaderboardsIntent()
                        .addOnSuccessListener(new OnSuccessListener<>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                activity.openPlayGamesIntent(intent);
                                FirebaseCrashlytics.getInstance().log("Leaderboards intent opened");
                            }
                        });
                return true;
            }

            if (command.equals("openAchievements")) {
                FirebaseCrashlytics.getInstance().log("Achievement intent open request");
                PlayGames
                        .getAchievementsClient(activity).getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                activity.openPlayGamesIntent(intent);
                                FirebaseCrashlytics.getInstance().log("Achievement intent opened");
                            }
                        });

                return true;
            }

            // Increments the Play Games event in [1] by the count in [2]; zero or negative counts
            // are ignored.
            if (parameters[0].equals("log_gpg")) {
                int amount = Integer.parseInt(parameters[2]);
                EventsClient eventClient = PlayGames.getEventsClient(activity);
                if (amount > 0) {
                    eventClient.increment(parameters[1], amount);
                }

                return true;
            }
        }

        // Acknowledged without any action, so it is reported as handled.
        if (parameters[0].equals("request_vital_permissions")) {
            return true;
        }

        return false;
    }
}
