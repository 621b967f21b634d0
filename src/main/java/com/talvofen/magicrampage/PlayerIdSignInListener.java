/*
 * Completes a sign-in once the current player has loaded. It takes the SignInResultListener from
 * the callback holder's owner to get the silent flag and the activity. It detects an account
 * switch against the last stored id, then saves the id and name to preferences and secured shared
 * data. It sets the Crashlytics user id and passes the id to fetchAndRegisterToken. After setting
 * signedIn it loads achievements, retries a pending unlock and reports a rooted device as a
 * suspect. An exception anywhere in the try ends the flow with a log line and a Crashlytics
 * record.
 */
package com.talvofen.magicrampage;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.ixsabex.gs2d.GS2DJNI;

import unnamed.AchievementState;
import unnamed.ApiCaller;
import unnamed.CallbackHolder;
import unnamed.ClientBridge;
import unnamed.DeviceChecks;
import unnamed.GamesClients;
import unnamed.PlayerInfo;
import unnamed.PreferenceWriter;
import unnamed.UnlockCall;

public final class PlayerIdSignInListener implements OnCompleteListener
{
    public final CallbackHolder holder;

    @Override
    public final void onComplete(Task task)
    {
        // The holder's owner must be a SignInResultListener. This cast sits outside the try, so
        // any other owner throws past the error handling.
        SignInResultListener listener = ((SignInResultListener)(holder.owner));
        boolean silent = listener.silent;
        MagicRampagePlayGameActivity activity = listener.activity;
        try
        {
            PlayerInfo player = (PlayerInfo)task.getResult();
            String playerId = player.getPlayerId();
            String displayName = player.getDisplayName();
            // An empty id is recorded and stops here, before any state is written or signedIn is
            // set.
            if(playerId.equals(""))
            {
                FirebaseCrashlytics.getInstance().recordException(new Throwable("Player ID is invalid."));
                return;
            }
            // With no stored id the default is the current id, so a first sign-in is never an
            // account change. For example, stored A and now B: onAccountChanged runs, a session
            // flush is requested and A is recorded as the flushed user.
            String lastAccountId = activity.getSharedPreferences("MRRequestReceiverPrefs", Context.MODE_PRIVATE).getString("MR_LATEST_ACCOUNT_ID", playerId);
            activity.getSharedPreferences("MRRequestReceiverPrefs", Context.MODE_PRIVATE).getString("MR_LATEST_DISPLAY_NAME_ID", displayName);
            
            if(!lastAccountId.equals(playerId))
            {
                MagicRampagePlayGameActivity.onAccountChanged(activity);
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.shouldFlushUserSession", "true");
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.flushedUser", lastAccountId);
            }
            // Saved after the comparison, so the next sign-in compares against this player.
            PreferenceWriter.putString(activity, "MR_LATEST_ACCOUNT_ID", playerId);
            PreferenceWriter.putString(activity, "MR_LATEST_DISPLAY_NAME_ID", displayName);
            if(displayName != null)
            {
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.login.playerName", displayName);
                MagicRampagePlayGameActivity.logInfo((new StringBuilder("Player display name: ")).append(displayName).toString());
            }
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.login.networkId", playerId);
            FirebaseCrashlytics.getInstance().setUserId(playerId);
            MagicRampagePlayGameActivity.logInfo((new StringBuilder("Network Id: ")).append(playerId).toString());
            MRFirebaseInstanceIdService.fetchAndRegisterToken(activity, playerId);
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.login.loggedIn", "true");
            // loadAchievements, reportSuspect and the achievement and score commands do nothing
            // while signedIn is false, so it is set before the calls that follow.
            MagicRampagePlayGameActivity.signedIn = true;
            GameCommandHandler.loadAchievements(activity);
            // A fixed achievement is unlocked again while AchievementState reports its unlock as
            // pending.
            if(AchievementState.isUnlockPending(activity))
            {
                ClientBridge achievements = GamesClients.achievementsClient();
                UnlockCall unlockCall = new UnlockCall("CgkI3J_R7O4FEAIQFQ", 3);
                ((ApiCaller)achievements.client).call(unlockCall);
            }
            MagicRampagePlayGameActivity.logInfo("Signed in");
            MagicRampagePlayGameActivity.logInfo("Starting root check...");
            // A rooted device is reported to the server as a suspect. reportSuspect needs
            // signedIn, which is already true at this point.
            if(DeviceChecks.isRooted())
            {
                MagicRampagePlayGameActivity.logInfo("Root test passed...");
                GameCommandHandler.reportSuspect(activity, "Player is running on a rooted device");
            } else
            {
                MagicRampagePlayGameActivity.logInfo("Root test didn't pass...");
            }
        }
        catch(Exception exception)
        {
            // Only interactive attempts show a short toast. Silent failures are only logged and
            // recorded.
            if(!silent)
            {
                Toast.makeText(activity, SignInDiagnostics.formatTag("0", activity.getString(R.string.sign_in_failed)), Toast.LENGTH_SHORT).show();
            }
            MagicRampagePlayGameActivity.logInfo((new StringBuilder()).append(silent ? "Silently sign in failed with exception: " : "Sign in failed with exception: ").append(exception).toString());
            FirebaseCrashlytics.getInstance().recordException(exception);
            return;
        }
    }

    public PlayerIdSignInListener(CallbackHolder callbackHolder)
    {
        holder = callbackHolder;
    }
}
