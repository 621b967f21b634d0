package com.talvofen.magicrampage;

import android.widget.Toast;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.ixsabex.gs2d.GS2DJNI;

class AccountSignInRunnable implements Runnable {

	final MagicRampagePlayGameActivity.SignInCompleteListener listener;

	AccountSignInRunnable(MagicRampagePlayGameActivity.SignInCompleteListener l) {
		listener = l;
	}


	@Override
	public void run() {

		PlayGames.getPlayersClient(listener.activity).getCurrentPlayer().addOnCompleteListener(task -> {
			try {
				Player player = task.getResult();
				String networkId = player.getPlayerId();
				final String username = player.getDisplayName();

				if (networkId.equals("")) {
					FirebaseCrashlytics.getInstance().recordException(new Throwable("Player ID is invalid."));
					return;
				}

				final String oldFriendCode = RequestReceiver.getPrefString(listener.activity, "MR_LATEST_ACCOUNT_ID", networkId);
				RequestReceiver.getPrefString(listener.activity,
						"MR_LATEST_DISPLAY_NAME_ID", username);
				if (!oldFriendCode.equals(networkId)) {
					MagicRampagePlayGameActivity.resetAccountState(listener.activity);
					GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.shouldFlushUserSession", "true");
					GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.flushedUser", oldFriendCode);

				}
				RequestReceiver.savePref(listener.activity, "MR_LATEST_ACCOUNT_ID", networkId);
				RequestReceiver.savePref(listener.activity, "MR_LATEST_DISPLAY_NAME_ID", username);

				MagicRampagePlayGameActivity.updatePlayerName(username);
				MagicRampagePlayGameActivity.setNetworkId(networkId);

				FirebaseCrashlytics.getInstance().setUserId(networkId);
				FirebaseCrashlytics.getInstance().log("Network Id: " + networkId);

				MRFirebaseInstanceIdService.registerPushToken(listener.activity, networkId);

				MagicRampagePlayGameActivity.updateLoggedIn(true);
				MagicRampagePlayGameActivity.signedIn = true;

				MagicRampageCommandHandler.verifyPurchases(listener.activity);


				if (PurchaseState.isPlayPassUser(listener.activity)) {
					PlayGames.getAchievementsClient(listener.activity).unlock("CgkI3J_R7O4FEAIQFQ");
				}

				FirebaseCrashlytics.getInstance().log("Signed in");

				FirebaseCrashlytics.getInstance().log("Starting root check...");

				if (F1.i_2.x()) {
					FirebaseCrashlytics.getInstance().log("Root test passed...");
					MagicRampageCommandHandler.reportSuspicion(listener.activity, "Player is running on a rooted device");
				} else {
					FirebaseCrashlytics.getInstance().log("Root test didn't pass...");
				}

			} catch (Exception ex) {
				if(!listener.silent) {
					Toast.makeText(listener.activity, listener.activity.getString(2131755110) + " [0]", Toast.LENGTH_SHORT).show();
				}
				String logMsg = listener.silent ? "Silently sign in failed with exception: " : "Sign in failed with exception: ";
				logMsg += ex;
				FirebaseCrashlytics.getInstance().log(logMsg);
				FirebaseCrashlytics.getInstance().recordException(ex);
			}
		});
	}

}
