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

/**
 * Completion handler for the player lookup started after a successful sign-in. The silent flag and
 * the activity come from the SignInResultListener stored as the holder's owner.
 */
public final class PlayerIdSignInListener implements OnCompleteListener
{
    public final CallbackHolder holder;

    @Override
    public final void onComplete(Task paramTask)
    {
        SignInResultListener listener = ((SignInResultListener)(holder.owner));
        boolean flag = listener.silent;
        MagicRampagePlayGameActivity mrpgactivity = listener.activity;
        try
        {
            PlayerInfo player = (PlayerInfo)paramTask.getResult();
            String s = player.getPlayerId();
            String s2 = player.getDisplayName();
            // An empty player ID is reported and ends the callback. Nothing is stored, so this
            // path never sets loggedIn.
            if(s.equals(""))
            {
                FirebaseCrashlytics.getInstance().recordException(new Throwable("Player ID is invalid."));
                return;
            }
            // The saved ID defaults to the current one, so a first sign-in with nothing saved
            // never counts as an account switch.
            String s1 = mrpgactivity.getSharedPreferences("MRRequestReceiverPrefs", Context.MODE_PRIVATE).getString("MR_LATEST_ACCOUNT_ID", s);
            mrpgactivity.getSharedPreferences("MRRequestReceiverPrefs", Context.MODE_PRIVATE).getString("MR_LATEST_DISPLAY_NAME_ID", s2);
            
            // A different account than last time signs out and tells the engine to flush the
            // previous user's session, naming that user. This must run before the new IDs
            // overwrite the saved ones below.
            if(!s1.equals(s))
            {
                MagicRampagePlayGameActivity.onAccountChanged(mrpgactivity);
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.shouldFlushUserSession", "true");
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.flushedUser", s1);
            }
            PreferenceWriter.putString(mrpgactivity, "MR_LATEST_ACCOUNT_ID", s);
            PreferenceWriter.putString(mrpgactivity, "MR_LATEST_DISPLAY_NAME_ID", s2);
            if(s2 != null)
            {
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.login.playerName", s2);
                MagicRampagePlayGameActivity.logInfo((new StringBuilder("Player display name: ")).append(s2).toString());
            }
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.login.networkId", s);
            FirebaseCrashlytics.getInstance().setUserId(s);
            MagicRampagePlayGameActivity.logInfo((new StringBuilder("Network Id: ")).append(s).toString());
            MRFirebaseInstanceIdService.fetchAndRegisterToken(mrpgactivity, s);
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.login.loggedIn", "true");
            // loadAchievements, reportSuspect and the achievement and score commands do nothing
            // while signedIn is false, so it is set before the calls that follow.
            MagicRampagePlayGameActivity.signedIn = true;
            GameCommandHandler.loadAchievements(mrpgactivity);
            if(AchievementState.isUnlockPending(mrpgactivity))
            {
                ClientBridge achievements = GamesClients.achievementsClient();
                UnlockCall unlockCall = new UnlockCall("CgkI3J_R7O4FEAIQFQ", 3);
                ((ApiCaller)achievements.client).call(unlockCall);
            }
            MagicRampagePlayGameActivity.logInfo("Signed in");
            MagicRampagePlayGameActivity.logInfo("Starting root check...");
            if(DeviceChecks.isRooted())
            {
                MagicRampagePlayGameActivity.logInfo("Root test passed...");
                GameCommandHandler.reportSuspect(mrpgactivity, "Player is running on a rooted device");
            } else
            {
                MagicRampagePlayGameActivity.logInfo("Root test didn't pass...");
            }
        }
        catch(Exception exception)
        {
            // Only interactive attempts show a short toast (0 is LENGTH_SHORT). Silent failures
            // are only logged and recorded.
            if(!flag)
            {
                Toast.makeText(mrpgactivity, SignInDiagnostics.formatTag("0", mrpgactivity.getString(R.string.sign_in_failed)), Toast.LENGTH_SHORT).show();
            }
            MagicRampagePlayGameActivity.logInfo((new StringBuilder()).append(flag ? "Silently sign in failed with exception: " : "Sign in failed with exception: ").append(exception).toString());
            FirebaseCrashlytics.getInstance().recordException(exception);
            return;
        }
    }

    public PlayerIdSignInListener(CallbackHolder callbackHolder)
    {
        holder = callbackHolder;
    }
}
