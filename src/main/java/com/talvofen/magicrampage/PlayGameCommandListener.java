/*
 * Handles commands from the native game layer for Google Play Games sign-in, achievements,
 * leaderboards and events, Firebase analytics logging, storage permission prompts and cheater or
 * suspect flags. A successful sign-in builds the Play Games clients and loads the current player.
 * It then writes name, network id and login status into GS2DJNI shared data and runs the
 * operations queued while signed out. execute dispatches on args[0]: login, logging and logout
 * commands work whatever the sign-in state, while achievement, score, event and suspect commands
 * need MagicRampagePlayGameActivity.signedIn and rebuild missing clients first. Cheater state is
 * kept in both shared data and SharedPreferences, and a suspect reason is posted to a server and
 * cleared once it answers.
 */
package com.talvofen.magicrampage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.obrerex.base.magicrampage.MagicRampageBaseActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import net.ixsabex.gs2d.ExceptionLogger;
import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.HttpPostResultListener;
import net.ixsabex.gs2d.HttpRequester;
import net.ixsabex.gs2d.io.NativeCommandListener;

public class PlayGameCommandListener implements NativeCommandListener {
	/**
	 * Request codes passed to startActivityForResult so results from the leaderboard and
	 * achievement screens can be told apart.
	 */
	private static final int REQUEST_LEADERBOARD				= 49344;
	private static final int REQUEST_ACHIEVEMENTS				= 49345;
	/**
	 * Request code for the storage permission request; it is public and not final, so other code
	 * can read or reassign it.
	 */
	public static int PERMISSION_REQUEST_STORAGE_CODE	= 33;

	/**
	 * Command names matched against args[0] in execute; CMD_LOGIN also needs args[1] to be
	 * "google".
	 */
	private static final String CMD_LOGIN							= "login";
	private static final String CMD_LOGOUT							= "logout";
	private static final String CMD_OPEN_LEADERBOARDS				= "openLeaderboards";
	private static final String CMD_OPEN_ACHIEVEMENTS				= "openAchievements";
	private static final String CMD_LOG_CAMPAIGN_PROGRESS			= "logCampaignProgress";
	private static final String CMD_LOG_COMPETITIVE_MATCH_END		= "logCompetitiveMatchEnd";
	private static final String CMD_LOG_COMPETITIVE_LEVEL_UP		= "logCompetitiveLevelUp";
	private static final String CMD_LOG_FIREBASE_EVENT				= "logFirebaseEvent";
	private static final String CMD_LOG_GPG_EVENT					= "log_gpg";
	private static final String CMD_UNLOCK_ACHIEVEMENT				= "unlock";
	private static final String CMD_SCORE							= "score";
	private static final String CMD_LOG_START_2PVERSUS_MATCH		= "logStart2PVersusMatch";
	private static final String CMD_LOG_HIGH_RANKED_COMPETITIVE_MATCH_END = "logHighRankedCompetitiveMatchEnd";
	private static final String CMD_REQUEST_VITAL_PERMISSIONS		= "request_vital_permissions";
	private static final String CMD_LOG_COMPETITIVE_RANDOM_MATCH_PICKED = "logCompetitiveRandomMatchPicked";
	private static final String CMD_SUSPECT	= "suspect";

	/**
	 * The SD_ keys index GS2DJNI shared data, which the native side also reads; CHEATER_SP_KEY is
	 * a SharedPreferences key instead.
	 */
	private static final String CHEATER_SP_KEY = "cheaterSPKey";
	private static final String SD_CHEATER = "com.obrerex.magicrampage.cheater";
	private static final String SD_SUSPECT = "com.obrerex.magicrampage.suspect";
	private static final String SD_PENDING_CHALLENGES = "com.obrerex.magicrampage.pendingChallenges";
	private static final String SD_NEW_FRIENDS = "com.obrerex.magicrampage.newFriends";
	private static final String SD_NEW_CHALLENGE_RESULTS = "com.obrerex.magicrampage.newChallengeResults";
	private static final String SD_PLAYER_INTERNAL_ID = "com.obrerex.magicrampage.playerInternalId";
	private static final String SD_SUSPECT_REASON = "com.obrerex.magicrampage.suspectReason";
	/**
	 * Key for the suspect reason not yet posted, stored through RequestReceiverCommandListener.
	 */
	private static String LATEST_SUSPECT_REASON_KEY = "latestSuspectReason";
	private static final String RUN_API_SUSPECT_URL = MagicRampageBaseActivity.API_BASE_URL + "player/suspect/";
	static final String UPDATE_USER_TOKEN_URL = "https://api.gamestudio.example/api/player/information/";

	/**
	 * Built by fetchPlayGameClients for the signed-in account; setupLogOutState sets all four to
	 * null and execute rebuilds them when any is null.
	 */
	private AchievementsClient mAchievementsClient;
	private LeaderboardsClient mLeaderboardsClient;
	private PlayersClient mPlayersClient;
	private EventsClient mEventsClient;
	
	private MagicRampagePlayGameActivity activity;

	private static final String SD_LOGIN_SYSTEM = "com.obrerex.magicrampage.login.loginSystem";

	private static final String SD_STATUS = "com.obrerex.magicrampage.login.loggedIn";
	private static final String SD_PLAYER_DISPLAY_NAME = "com.obrerex.magicrampage.login.playerName";
	private static final String SD_NETWORK_ID = "com.obrerex.magicrampage.login.networkId";
	/**
	 * Runnables queued by execute while signed out; runScheduledLoginOperations runs them once and
	 * empties the list after the next successful player load.
	 */
	public LinkedList<Runnable> scheduledOperationsAfterLogin = new LinkedList<>();

	PlayGameCommandListener(MagicRampagePlayGameActivity activity) {
		this.activity = activity;
		// Records the login system in shared data as soon as the listener is created.
		GS2DJNI.setSharedData_safe(SD_LOGIN_SYSTEM, "google");
	}

	public MagicRampagePlayGameActivity getActivity() {
		return activity;
	}

	/**
	 * A null account resets to the logged-out state and notifies the activity. Otherwise the
	 * current player loads asynchronously, and on success name, id and login status are stored
	 * before achievements are checked and queued operations run, so those operations see the
	 * logged-in state.
	 */
	public void onSignInSucceeded(GoogleSignInAccount googleSignInAccount) {
		if (googleSignInAccount == null) {
			setupLogOutState();
			MagicRampagePlayGameActivity.onAccountChanged(activity);

			Crashlytics.logException(new Throwable("googleSignInAccount is null."));
			return;
		}

		// If client creation failed, mPlayersClient may still be null; the resulting exception is
		// logged by the catch below.
		fetchPlayGameClients(googleSignInAccount);

		try {
			//noinspection ConstantConditions
			mPlayersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
				@Override
				public void onComplete(@NonNull Task<Player> task) {
					if(task.isSuccessful()) {
						Player player = task.getResult();

						//noinspection ConstantConditions
						String networkId = player.getPlayerId();
						// A null or empty player id counts as a failed login: state is reset and
						// sign-in is retried.
						if(networkId == null || networkId.equals("")) {
							Crashlytics.logException(new Throwable("Player ID is invalid when it should not be."));
							retryLogin();
							return;
						}

						setPlayerDisplayName(player.getDisplayName());
						setNetworkId(networkId);

						Crashlytics.log("Network Id: " + networkId);
						// Registers this device's push token under the network id.
						MRFirebaseInstanceIdService.fetchAndRegisterToken(activity, networkId);

						// Login status turns true only after name and id are stored.
						setLoginSharedDataStatus(true);

						checkAchievements();

						// Queued operations run last, when the Play Games clients and login status
						// are in place.
						runScheduledLoginOperations();
					} else {
						Crashlytics.logException(task.getException());
						retryLogin();
					}
				}
			});
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Resets to the logged-out state, notifies the activity and starts a new sign-in 2000 ms later
	 * through a Handler tied to the calling thread's Looper.
	 */
	private void retryLogin() {
		setupLogOutState();
		MagicRampagePlayGameActivity.onAccountChanged(activity);

		// Try again, after 2 seconds
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				beginUserRequestedSignIn();
			}
		}, 2000);
	}

	/**
	 * Runs queued operations in insertion order, then clears the list so each runs only once.
	 */
	private void runScheduledLoginOperations() {
		for(Runnable r : scheduledOperationsAfterLogin) {
			r.run();
		}
		scheduledOperationsAfterLogin.clear();
	}

	/**
	 * A null account leaves the existing fields as they are. If one getter throws, clients
	 * assigned before it keep their new values and the rest keep their old ones.
	 */
	private void fetchPlayGameClients(GoogleSignInAccount googleSignInAccount) {
		if (googleSignInAccount == null) return;

		try {
			mAchievementsClient = Games.getAchievementsClient(activity, googleSignInAccount);
			mLeaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount);
			mPlayersClient = Games.getPlayersClient(activity, googleSignInAccount);
			mEventsClient = Games.getEventsClient(activity, googleSignInAccount);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Only for signed-in players with no recorded purchase: loads achievements, with false meaning
	 * no forced reload, and calls PlayerStatsChecker.setBuyer when one fixed achievement id is
	 * unlocked.
	 */
	private void checkAchievements() {
		if(!MagicRampagePlayGameActivity.signedIn) {
			return;
		}

		// If already has any in-app purchase keep usual achievement flux
        if(PlayerStatsChecker.hasAnyPurchase(activity)) {
            return;
        }

        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
		if(signedInAccount == null) {
			return;
		}

		// A separate client is built here from the last signed-in account instead of reusing
		// mAchievementsClient.
		AchievementsClient achClient;
		try {
			achClient = Games.getAchievementsClient(activity, signedInAccount);
		} catch (Exception e) {
			Crashlytics.logException(e);
			return;
		}

		if(achClient == null) {
			return;
		}

		try {
			achClient.load(false).addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
				@Override
				public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task) {
					try {
						// getResult throws if the load failed; the catch below logs it.
						AchievementBuffer achievementBuffer = task.getResult().get();
						if(achievementBuffer == null) {
							return;
						}
						boolean toUnlock = false;
						// Stops at the first matching id; toUnlock is true only if that
						// achievement is in STATE_UNLOCKED.
						for(int i = 0; i < achievementBuffer.getCount(); ++i) {
							Achievement ach = achievementBuffer.get(i);

							if(!ach.getAchievementId().equals("CgkI3J_R7O4FEAIQFQ")) continue;

							if(ach.getState() == Achievement.STATE_UNLOCKED) {
								toUnlock = true;
							}
							break;
						}

						if(toUnlock) {
							PlayerStatsChecker.setBuyer(activity, true);
						}

						// Releases the buffer after the scan, as Play Games data buffers need.
						achievementBuffer.release();
					} catch (Exception e) {
						Crashlytics.logException(e);
					}
				}
			});
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Requests WRITE_EXTERNAL_STORAGE when it is not granted, by one of three paths. If the caller
	 * forces it or Android asks for a rationale, the rationalResId dialog comes first and the
	 * request follows when it closes. If the never-ask-again flag is set, a dialog leads to the
	 * app settings page. Otherwise the request goes out directly, with an optional toast.
	 */
	public static void requestWriteExternalStoragePermission(final MagicRampagePlayGameActivity activity, int rationalResId, boolean showToast, boolean ignoreShouldShowRequestPermissionRationale) {
		boolean check = (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
		if (check) {
			if (ignoreShouldShowRequestPermissionRationale || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showMessageOK(activity, activity.getString(rationalResId), new OkDialogResponseListener() {
					// Pressing OK also dismisses the dialog, so onOk can run twice; this flag
					// limits it to one permission request.
					boolean requested = false;
					@Override
					void onOk(DialogInterface dialogInterface) {
						if(!requested) {
							ActivityCompat.requestPermissions(activity,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									PERMISSION_REQUEST_STORAGE_CODE);
							requested = true;
						}
					}
				});
			} else {
				// The code here only reads this flag, and resets it to false once permission is
				// granted.
				boolean shouldShowPermissionSettingsPage = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE).getBoolean("flagExternalStorageNeverAskAgain", false);
				if(shouldShowPermissionSettingsPage) {
					showMessage(activity, activity.getString(R.string.write_storage_message), activity.getString(R.string.go_to_settings), new OkDialogResponseListener() {
						// Opens the settings page once, however many close callbacks arrive.
						boolean opened = false;
						@Override
						void onOk(DialogInterface dialogInterface) {
							if(!opened) {
								activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
								opened = true;
							}
						}
					});
				} else {
					if(showToast) {
						Toast.makeText(activity, R.string.write_storage_warning, Toast.LENGTH_LONG).show();
					}
					ActivityCompat.requestPermissions(activity,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							PERMISSION_REQUEST_STORAGE_CODE);
				}
			}
		} else {
			// A granted permission clears the never-ask-again flag, so a later denial starts again
			// from the normal request path.
			activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE).edit().putBoolean("flagExternalStorageNeverAskAgain", false).apply();
		}

	}

	@SuppressWarnings("SameParameterValue")
	private static void showMessageOK(MagicRampagePlayGameActivity activity, String message, OkDialogResponseListener okListener) {
		// Same as showMessage, with the button fixed to "OK".
		showMessage(activity, message, "OK", okListener);
	}

	/**
	 * The one listener handles button click, cancel and dismiss, so its action runs however the
	 * dialog closes, including back press or an outside tap.
	 */
	protected static void showMessage(MagicRampagePlayGameActivity activity, String message, @SuppressWarnings("SameParameterValue") String confirmString, OkDialogResponseListener okListener) {
		Context ctx = activity;

		new AlertDialog.Builder(ctx, R.style.MRDialogTheme)
				.setMessage(message)
				.setPositiveButton(confirmString, okListener)
				.setOnCancelListener(okListener)
				.setOnDismissListener(okListener)
				.create()
				.show();
	}

	/**
	 * Routes click, cancel and dismiss into one onOk; the final overrides keep subclasses from
	 * handling them apart. One close can fire more than one callback, so subclasses guard against
	 * repeat work, as both above do.
	 */
	abstract static class OkDialogResponseListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
		abstract void onOk(DialogInterface dialogInterface);
		@Override
		public final void onClick(DialogInterface dialogInterface, int i) {
			onOk(dialogInterface);
		}
		@Override
		public final void onDismiss(DialogInterface dialogInterface) {
			onOk(dialogInterface);
		}

		@Override
		public final void onCancel(DialogInterface dialogInterface) {
			onOk(dialogInterface);
		}
	}

	/**
	 * Clears login status, name, network id and player counters in shared data, then drops every
	 * client so execute rebuilds them for the next signed-in command.
	 */
	void setupLogOutState() {
		setLoginSharedDataStatus(false);
		setPlayerDisplayName("");
		setNetworkId("");
		zeroPlayerData();
		mAchievementsClient = null;
		mLeaderboardsClient = null;
		mPlayersClient = null;
		mEventsClient = null;
	}

	private void setLoginSharedDataStatus(boolean logged) {
		GS2DJNI.setSharedData_safe(SD_STATUS, logged ? "true" : "false");
	}

	private static void setPlayerDisplayName(String name) {
		// A null name is ignored and the previous value stays; logout passes "", which is written.
		if(name == null) return;

		GS2DJNI.setSharedData_safe(SD_PLAYER_DISPLAY_NAME, name);

		Crashlytics.log("Player display name: " + name);
	}

	private void setNetworkId(String id) {
		GS2DJNI.setSharedData_safe(SD_NETWORK_ID, id);
	}

	/**
	 * Both getters return "" when the key has never been set.
	 */
	public static String getPlayerDisplayNameFromSharedData() {
		return GS2DJNI.getSharedData_safe(SD_PLAYER_DISPLAY_NAME, "");
	}

	public static String getNetworkIdFromSharedData() {
		return GS2DJNI.getSharedData_safe(SD_NETWORK_ID, "");
	}

	/**
	 * Sends {"login", "google"} through the activity's gameCommandHandler.
	 */
	private void beginUserRequestedSignIn() {
		activity.gameCommandHandler.execute(CMD_LOGIN, new String[]{CMD_LOGIN, "google"});
	}

	@Override
	public boolean execute(String command, String args[]) {
		String opCode = args[0];
		if (args.length >= 2) {
			// Login matches only with "google"; "login" with another second argument falls through
			// every later check and returns false.
			if ((opCode.equals(CMD_LOGIN) && args[1].equals("google"))) {
				beginUserRequestedSignIn();
				return true;
			} else if (args[0].equals(CMD_LOG_FIREBASE_EVENT)) {
				try {
					String eventName = args[1];
					Bundle bundle = new Bundle();
					// A missing or non-numeric args[2] throws inside the try; it is logged and
					// true is still returned.
					bundle.putDouble("value", Double.parseDouble(args[2]));

					MagicRampageActivity.logFirebaseEvent(activity, eventName, bundle);
				} catch (Exception e) {
					Crashlytics.logException(e);
				}

				return true;
			} else if (opCode.equals(CMD_LOG_CAMPAIGN_PROGRESS)) {
				try {
					Bundle bundle = new Bundle();
					bundle.putInt("progress", Integer.parseInt(args[1]));
					MagicRampageActivity.logFirebaseEvent(activity, "progress_incremented", bundle);
				} catch (Exception e) {
					Crashlytics.logException(e);
				}

				return true;
			} else if (opCode.equals(CMD_LOG_COMPETITIVE_LEVEL_UP)) {
				try {
					Bundle bundle = new Bundle();
					bundle.putInt("level", Integer.parseInt(args[1]));
					MagicRampageActivity.logFirebaseEvent(activity, "level_up", bundle);
				} catch (Exception e) {
					Crashlytics.logException(e);
				}

				return true;
			} else if (opCode.equals(CMD_LOG_COMPETITIVE_MATCH_END)) {
				try {
					Bundle bundle = new Bundle();
					bundle.putString("victoriousClass", args[1]);
					bundle.putString("defeatedClass", args[2]);
					// playerStatus is "cheater", "suspect" or "default" from getPlayerStatus;
					// version is the installed package's versionName.
					bundle.putString("playerStatus", getPlayerStatus(activity));
					bundle.putString("version", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
					MagicRampageActivity.logFirebaseEvent(activity, "competitive_match_end", bundle);
				} catch (Exception e) {
					Crashlytics.logException(e);
				}

				return true;
			} else if (opCode.equals(CMD_LOG_HIGH_RANKED_COMPETITIVE_MATCH_END)) {
				try {
					Bundle bundle = new Bundle();
					bundle.putString("victoriousClass", args[1]);
					bundle.putString("defeatedClass", args[2]);
					bundle.putString("version", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
					MagicRampageActivity.logFirebaseEvent(activity, "competitive_high_rank_match_end", bundle);
				} catch (Exception e) {
					Crashlytics.logException(e);
				}

				return true;
			} else if (opCode.equals(CMD_LOG_COMPETITIVE_RANDOM_MATCH_PICKED)) {
				try {
					Bundle bundle = new Bundle();
					bundle.putString("difficulty", args[1]);
					MagicRampageActivity.logFirebaseEvent(activity, "random_match_picked", bundle);

				} catch (Exception e) {
					Crashlytics.logException(e);
				}

				return true;
			}
		}

		// Logout notifies the activity and clears stored purchases; it does not call
		// setupLogOutState itself.
		if (opCode.equals(CMD_LOGOUT)) {
			MagicRampagePlayGameActivity.onAccountChanged(activity);
			PurchasesCommandListener.clearPurchasesList(activity);
			return true;
		} else if (opCode.equals(CMD_LOG_START_2PVERSUS_MATCH)) {
			try {
				Bundle bundle = new Bundle();
				bundle.putString("playerStatus", getPlayerStatus(activity));
				bundle.putString("version", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
				MagicRampageActivity.logFirebaseEvent(activity, "start_2pversus_match", bundle);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}

			return true;
		}

		// Signed in: any missing client is rebuilt from the last signed-in account before
		// dispatch.
		if (MagicRampagePlayGameActivity.signedIn) {
			if (mEventsClient == null || mAchievementsClient == null || mLeaderboardsClient == null || mPlayersClient == null)
				fetchPlayGameClients(GoogleSignIn.getLastSignedInAccount(activity));

			if (opCode.equals(CMD_UNLOCK_ACHIEVEMENT)) {
				// Unlocks and scores are silently dropped for players flagged as cheater or
				// suspect, and true is still returned.
				if(mAchievementsClient != null && !isCheater(activity) && !isSuspect()) {
					mAchievementsClient.unlock(args[1]);
				}

				return true;
			} else if (opCode.equals(CMD_SCORE)) {
				if(mLeaderboardsClient != null && !isCheater(activity) && !isSuspect()) {
					// args[1] is the leaderboard id and args[2] the score as a decimal long.
					mLeaderboardsClient.submitScore(args[1], Long.parseLong(args[2]));
				}
				return true;
			} else if (opCode.equals(CMD_OPEN_LEADERBOARDS)) {
				if (mLeaderboardsClient != null) {
					mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							activity.startActivityForResult(intent, REQUEST_LEADERBOARD);
						}
					});
				}
				return true;
			} else if (opCode.equals(CMD_OPEN_ACHIEVEMENTS)) {
				if (mAchievementsClient != null) {

					mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							activity.startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
						}
					});
				}
				return true;
			} else if (opCode.equals(CMD_LOG_GPG_EVENT)) {
				// Only positive increments are sent; for example "log_gpg", id, "0" is handled but
				// sends nothing.
				int increment = Integer.parseInt(args[2]);
				if (increment > 0) {
					if (mEventsClient != null)
						mEventsClient.increment(args[1], increment);
				}
				return true;
			} else if (opCode.equals(CMD_SUSPECT)) {
				suspect(activity);
				return true;
			}
		} else {
			// Signed out: starts sign-in and queues the screen to open after login. Each request
			// adds another entry, so two taps open the screen twice.
			if(opCode.equals(CMD_OPEN_LEADERBOARDS)) {
				beginUserRequestedSignIn();
				scheduledOperationsAfterLogin.add(new StartGamesIntent(activity, GameIntent.ALL_LEADERBOARDS));
				return true;
			} else if(opCode.equals(CMD_OPEN_ACHIEVEMENTS)){
				beginUserRequestedSignIn();
				scheduledOperationsAfterLogin.add(new StartGamesIntent(activity, GameIntent.ACHIEVEMENTS));
				return true;
			}
		}

		// Acknowledged without action, so the caller sees it as handled.
		if (opCode.equals(CMD_REQUEST_VITAL_PERMISSIONS)) {
			return true;
		}

		return false;
	}

	/**
	 * Resets rank, pending challenges and the new-friend and challenge-result counts to 0 and the
	 * internal id to "".
	 */
	private static void zeroPlayerData() {
		GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.player.rank", Integer.toString(0));
		GS2DJNI.setSharedData_safe(SD_PLAYER_INTERNAL_ID, "");
		GS2DJNI.setSharedData_safe(SD_PENDING_CHALLENGES, Integer.toString(0));
		GS2DJNI.setSharedData_safe(SD_NEW_FRIENDS, "0");
		GS2DJNI.setSharedData_safe(SD_NEW_CHALLENGE_RESULTS, "0");
	}

	/**
	 * Marking a cheater sets the shared-data flag and the ad-path highlight flag, and switches
	 * interstitials to the no-floor unit if it is not already in use. Both branches end by saving
	 * the flag to SharedPreferences, which isCheater returns.
	 */
	public static void setCheater(Activity activity, boolean cheater) {
		if(cheater) {
			GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.shouldHighlightAdPath", "true");
			GS2DJNI.setSharedData_safe(SD_CHEATER, "true");

			if(!AdManager.isUsingNoFloorInterstitialUnit()) {
				// Change used ad units to use no floor
				AdManager.createInterstitialAd(activity, AdManager.getNoFloorInterstitialUnit());
			}
		} else {
			activity.getSharedPreferences("MagicRampageGooglePlayPrefs", Context.MODE_PRIVATE).edit().putBoolean(CHEATER_SP_KEY, false).apply();
			GS2DJNI.setSharedData_safe(SD_CHEATER, "false");
		}

		activity.getSharedPreferences("MagicRampageGooglePlayPrefs", Context.MODE_PRIVATE).edit().putBoolean(CHEATER_SP_KEY, cheater).apply();
	}

	/**
	 * A non-empty shared-data value is first copied into preferences through setCheater, and the
	 * preference is returned. For example, shared value "false" yields false even if the
	 * preference held true; an empty value leaves the preference as the answer.
	 */
	public static boolean isCheater(Activity activity) {
		String value = GS2DJNI.getSharedData_safe(SD_CHEATER, "");
		if(!value.equals("")) {
			setCheater(activity, value.equals("true"));
		}
		return activity.getSharedPreferences("MagicRampageGooglePlayPrefs", Context.MODE_PRIVATE).getBoolean(CHEATER_SP_KEY, false);
	}

	/**
	 * Only the exact string "true" counts; empty or any other value means not suspect.
	 */
	static boolean isSuspect() {
		return GS2DJNI.getSharedData_safe(SD_SUSPECT, "").equals("true");
	}

	static String getPlayerStatus(Activity activity) {
		if(isCheater(activity)) {
			return "cheater";
		}

		if(isSuspect()) {
			return "suspect";
		}

		return "default";
	}

	/**
	 * Sets the suspect flag only if it was never set, so a stored "false" stays. Then it sends the
	 * stored reason, and an empty reason is stored but not posted.
	 */
	private static void suspect(MagicRampagePlayGameActivity activity) {
		String suspectFlag = GS2DJNI.getSharedData_safe(SD_SUSPECT, "");
		if(suspectFlag.equals("")) {
			GS2DJNI.setSharedData_safe(SD_SUSPECT, "true");
		}
		String cause = GS2DJNI.getSharedData_safe(SD_SUSPECT_REASON, "");
		suspect(activity, cause);
	}

	// Stores the suspect reason and posts it to the server
	static void suspect(MagicRampagePlayGameActivity activity, String cause) {
		// Storing before posting means a skipped or failed post leaves the reason for a later
		// postLatestSuspectNotification call.
		RequestReceiverCommandListener.setString(activity, LATEST_SUSPECT_REASON_KEY, cause);
		postLatestSuspectNotification(activity);
	}

	/**
	 * Posts the latest stored suspect reason, if there is one and the player is signed in,
	 * and clears the stored reason once the server answers.
	 * @param activity ref of the activity.
	 */
	public static void postLatestSuspectNotification(final MagicRampagePlayGameActivity activity) {
		if(!MagicRampagePlayGameActivity.signedIn) return;

		// Check for anything to post.
		String latestReason;
		latestReason = RequestReceiverCommandListener.getString(activity, LATEST_SUSPECT_REASON_KEY, "");
		if(latestReason == null || latestReason.equals("")) return;

		// The network id is sent as stored, which is "" if sign-in never recorded one.
		String networkId = getNetworkIdFromSharedData();

		// Prepare data
		Map<String, String> data = new HashMap<>(2);
		data.put("network_id", networkId);
		data.put("motive", latestReason);

		// Routes HTTP errors and messages into Crashlytics.
		ExceptionLogger exLogger = new ExceptionLogger() {
			@Override
			public void logException(Throwable t) {
				Crashlytics.logException(t);
			}

			@Override
			public void log(String message) {
				Crashlytics.log(message);
			}
		};
		// Any server answer clears the reason in both stores, so it is posted once; on error it
		// stays for a later attempt.
		HttpRequester.getInstance(activity, exLogger).postAsync(activity, activity, RUN_API_SUSPECT_URL, data, exLogger, new HttpPostResultListener() {
			@Override
			public void onResult(String result) {
				Crashlytics.log("mr_suspect " + result);

				RequestReceiverCommandListener.setString(activity, LATEST_SUSPECT_REASON_KEY, "");
				GS2DJNI.setSharedData_safe(SD_SUSPECT_REASON, "");
			}

			@Override
			public void onError(Throwable t) {
				Crashlytics.log("mr_suspect " + t.toString());
			}
		});
	}

	/**
	 * Screens that can be queued to open after login.
	 */
	public enum GameIntent {
		ACHIEVEMENTS,
		ALL_LEADERBOARDS
	}

	/**
	 * Queued operation that opens a Play Games screen after login. It reads the outer listener's
	 * client fields when it runs, so it uses the clients built during sign-in; a null client skips
	 * it without notice.
	 */
	private class StartGamesIntent implements Runnable {
		private MagicRampagePlayGameActivity activity;
		private GameIntent gameIntent;

		StartGamesIntent(MagicRampagePlayGameActivity activity, GameIntent gameIntent) {
			this.activity = activity;
			this.gameIntent = gameIntent;
		}

		@Override
		public void run() {

			switch(gameIntent) {
				case ALL_LEADERBOARDS:
					if (mLeaderboardsClient != null) {
						mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
							@Override
							public void onSuccess(Intent intent) {
								// StartGamesIntent.this.activity selects this class's own activity
								// field, which shadows the outer one.
								StartGamesIntent.this.activity.startActivityForResult(intent, REQUEST_LEADERBOARD);
							}
						});
					}
					break;
				case ACHIEVEMENTS:
					if (mAchievementsClient != null) {
						mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
							@Override
							public void onSuccess(Intent intent) {
								StartGamesIntent.this.activity.startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
							}
						});
					}
					break;
			}
		}
	}
}
