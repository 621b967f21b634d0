/*
 * Synchronises save slots with an HTTP cloud endpoint while the player is signed in. loadSlots
 * posts a "load" request for each slot. A reply carrying the "EOF____" marker replaces the slot's
 * shared data and is cached in SharedPreferences; other non-empty replies fall back to that cache,
 * and "0" or empty replies promote the local-file data and upload it. writeSharedDataToSlot
 * validates the slot's data, caches it and posts it with account and device fields, setting a
 * user-warning flag in shared data when validation, the request or the length echo fails. Slot
 * status goes to "loading" and then "loaded" once a callback runs, and each finished load signals
 * a cloud-data update.
 */
package com.talvofen.magicrampage;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.obrerex.base.magicrampage.CloudDataManager;

import java.util.ArrayList;
import java.util.List;

import net.ixsabex.gs2d.ExceptionLogger;
import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.HttpPostResultListener;
import net.ixsabex.gs2d.Util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GoogleCloudDataManager extends CloudDataManager {
	public static final String CLOUD_URL = "https://api.cloudsave.example/api/";
	
	private static final String ARG_ERASE_SLOT = "erase";
	private static int GLOBAL_DATA_SLOT_IDX = 3;
	/**
	 * Data of 9 characters or fewer counts as no data in pushUpdatedData and pushLocalData, so
	 * only 10 or more characters are applied.
	 */
	private static int MINIMUM_SLOT_BYTES = 9;
	public final static String PREFS_NAME = "MagicRampageCloudPrefs";
	public final static String PRIVATE_PREFS_NAME = "MagicRampageCloudPrivatePrefs";

	private PlayGameCommandListener playGame;
	private MagicRampagePlayGameActivity activity;
	private final String SD_USER_WARNINGS = "com.obrerex.magicrampage.login.userWarnings";

	GoogleCloudDataManager(PlayGameCommandListener playGameListener, MagicRampagePlayGameActivity baseActivity) {
		playGame = playGameListener;
		activity = baseActivity;
	}

	@Override
	public void loadSlots() {
		for (int slot = 0; slot < getNumSlots(); ++slot) {
			requestIxsabexCloudLoad(slot);
		} // for
	}

	protected String makeSnapshotName(int slot) {
		return "snap-" + String.valueOf(slot);
	}

	@Override
	public int getNumSlots() {
		// Returning zero when signed out makes loadSlots do nothing and makes every base-class
		// slot accessor reject all slots.
		if (activity.isSignedIn())
			return 4; // 0, 1, 2 slot and 3 for global data
		return 0;
	}

	@Override
	public void writeSharedGlobalDataToSlot() {
		writeSharedDataToSlot(GLOBAL_DATA_SLOT_IDX);
	}

	@Override
	public void writeSharedDataToSlot(final int slot) {
		if (!activity.isSignedIn()) {
			Crashlytics.log("writeSharedDataToSlot - not signed in");
			return;
		}
		
		// default is a save operation. Delete is a special action
		String tag = "save";
		
		final String data = getSharedData(slot);
		// A missing or empty slot is never uploaded; the unsaved-progress warning is raised
		// instead.
		if (data == null || data.equals("") || data.isEmpty()) {
			Crashlytics.logException(new Throwable("Data is empty! Slot: " + slot));
			GS2DJNI.setSharedData_safe(SD_USER_WARNINGS, "unsaved-progress-warning");
			return;
		}
		
		// The literal "erase" as slot data turns the upload into a delete and exempts it from the
		// marker check below.
		final boolean deleting = data.equals(ARG_ERASE_SLOT);
		
		// Save data without the "EOF____" marker is treated as incomplete and not sent; the load
		// path applies the same marker test to replies.
		if (!data.contains("EOF____") && !deleting) {
			Crashlytics.logException(new Throwable("Data is invalid! Slot: " + slot));
			GS2DJNI.setSharedData_safe(SD_USER_WARNINGS, "unsaved-progress-warning");
			return;
		}
		
		if (deleting) {
			tag = "delete";
		}

		final String entryKey = makeSnapshotName(slot);		
		final String accountName = PlayGameCommandListener.getAccountNameFromSharedData();
		final String accountId = PlayGameCommandListener.getAccountIdFromSharedData();

		final List<NameValuePair> args = new ArrayList<NameValuePair>(6);
	
		args.add(new BasicNameValuePair("apiver", "v1"));
		args.add(new BasicNameValuePair("tag", tag)); // save|delete
		args.add(new BasicNameValuePair("user", accountName));
		args.add(new BasicNameValuePair("id", accountId));
		args.add(new BasicNameValuePair("displayName", playGame.getPlayerNameFromSharedData()));
		args.add(new BasicNameValuePair("entryKey", entryKey));
		args.add(new BasicNameValuePair("data", data));
		
		// device info
		args.add(new BasicNameValuePair("device", android.os.Build.MODEL ));
		args.add(new BasicNameValuePair("os_version", android.os.Build.VERSION.RELEASE));
		args.add(new BasicNameValuePair("game_version", GS2DJNI.getSharedData_safe("com.obrerex.versionName")));
		args.add(new BasicNameValuePair("language", GS2DJNI.getSharedData_safe("ethanon.system.language", "en")));	
		args.add(new BasicNameValuePair("social_platform", "googleplaygame"));
		
		// The notification token is sent only when one is available, that is, when the lookup
		// returns a non-empty string.
		final String registrationId = MRFirebaseInstanceIdService.getToken_2(activity);
		if (!registrationId.equals("")) {
			args.add(new BasicNameValuePair("notification_token", registrationId));
		}
		
		// The server is expected to reply with the number of characters it stored. For example, a
		// 1200-character save expects "1200", and any other reply raises the warning unless this
		// is a delete.
		final String expectedResult = Integer.toString(data.length());
		// The cache is written before the request is sent, so a later failed load falls back to
		// the last data sent even if this upload fails.
		storeStaleContent(entryKey, data);
		Util.postData(activity, CLOUD_URL, args, new ExceptionLogger() {
			@Override
			public void logException(Throwable e) {
				Crashlytics.logException(e);
			}
		}, new HttpPostResultListener() {
			@Override
			public void onResult(String result) {
				// Every reply clears the warning first; a length mismatch sets it again just
				// below.
				GS2DJNI.setSharedData_safe(SD_USER_WARNINGS, "");
				if (!result.equals(expectedResult) && !deleting) {
					Crashlytics.logException(new Throwable("Unexpected result: " + result + ". Expected: " + expectedResult));
					GS2DJNI.setSharedData_safe(SD_USER_WARNINGS, "unsaved-progress-warning");
				}
			}
			@Override
			public void onError(Throwable error) {
				Crashlytics.log("writeSharedDataToSlot: " + error.toString());
				GS2DJNI.setSharedData_safe(SD_USER_WARNINGS, "unsaved-progress-warning");
			}
		});
	}

	// if stale means apply the already existing data like from local saves. Else if not stale means apply new individual data
	private void requestIxsabexCloudLoad(final int slot) {
		// When signed out the slot status is left untouched, so it is never set to "loading".
		if (!activity.isSignedIn()) {
			Crashlytics.log("requestIxsabexCloudLoad - not signed in");
			return;
		}
		Crashlytics.log("requestIxsabexCloudLoad: try loading from Example Cloud. Slot " + String.valueOf(slot));

		final String entryKey = makeSnapshotName(slot);
		
		// The status stays "loading" until one of the callbacks sets "loaded".
		setSlotStatus(slot, "loading");
		
		final String accountName = PlayGameCommandListener.getAccountNameFromSharedData();
		
		final List<NameValuePair> args = new ArrayList<NameValuePair>(4);
		args.add(new BasicNameValuePair("apiver", "v1"));
		args.add(new BasicNameValuePair("tag", "load"));
		args.add(new BasicNameValuePair("user", accountName));
		args.add(new BasicNameValuePair("entryKey", entryKey));
		// The hash joins entry key, account name and salt with dashes, e.g. "snap-1-" + user + "-"
		// + salt, and hashes the result with Util.sha1Hash.
		args.add(new BasicNameValuePair("hash", generateSaveHash(entryKey, accountName)));

		Util.postData(activity, CLOUD_URL, args, new ExceptionLogger() {
			@Override
			public void logException(Throwable e) {
				Crashlytics.logException(e);
			}
		}, new HttpPostResultListener() {
			@Override
			public void onResult(String result) {
				GS2DJNI.setSharedData_safe(SD_USER_WARNINGS, "");
				boolean isResult0 = result.equals("0");
				boolean isResultEmpty = result.equals("");
				// A reply carrying the marker is fresh cloud data. It is applied and also cached
				// as the fallback for later loads.
				if (!isResult0 && !isResultEmpty && result.contains("EOF____")) {
					pushUpdatedData(slot, result);
					storeStaleContent(entryKey, result);
				} else if (!isResult0 && !isResultEmpty) {
					// A non-empty reply without the marker is not applied. The cached copy is used
					// instead, and pushUpdatedData falls back further to local-file data if that
					// copy is too short.
					pushUpdatedData(slot, retrieveStaleContent(entryKey));
					GS2DJNI.setSharedData_safe(SD_USER_WARNINGS, "stale-data-warning");
				} else {
					// "0" or an empty reply means there is no cloud entry, so the local-file data
					// is applied and uploaded if it is long enough.
					pushLocalData(slot);
					setSlotStatus(slot, "loaded");
				}
			}

			@Override
			public void onError(Throwable error) {
				// This "stale" status is overwritten with "loaded" when pushUpdatedData finishes.
				setSlotStatus(slot, "stale");
				Crashlytics.log("requestIxsabexCloudLoad: " + error.toString());
				pushUpdatedData(slot, retrieveStaleContent(entryKey));
				GS2DJNI.setSharedData_safe(SD_USER_WARNINGS, "stale-data-warning");
			}
		});
	}
	
	private void pushUpdatedData(int slot, String newData) {
		if (newData.length() > MINIMUM_SLOT_BYTES) {
			setSharedData(slot, newData);
		} else {
			final String localData = getSlotLocalFileData(slot);
			if (localData.length() > MINIMUM_SLOT_BYTES) {
				setSharedData(slot, localData);							
				// Only data taken from the local file is uploaded again; cloud or cached data
				// passed in as newData is just stored.
				writeSharedDataToSlot(slot);							
			}
		}
		// Runs whichever branch was taken, even when nothing was stored, so the slot never stays
		// in "loading" after a reply.
		setSlotStatus(slot, "loaded");
		pushCloudDataUpdateNotification();
	}
	
	private void pushLocalData(int slot) {
		final String localData = getSlotLocalFileData(slot);
		if (localData.length() > MINIMUM_SLOT_BYTES) {
			setSharedData(slot, localData);
			writeSharedDataToSlot(slot);
		}
		setSlotStatus(slot, "loaded");
		pushCloudDataUpdateNotification();
	}
	
	void storeStaleContent(final String entryKey, final String staleContent) {
		// Entries are keyed by snapshot name ("snap-0" to "snap-3"). commit writes synchronously
		// before the upload or load continues.
		SharedPreferences settings = activity.getSharedPreferences(GoogleCloudDataManager.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(entryKey, staleContent);
		editor.commit();
	}

	// Returns an empty string if it is not found
	String retrieveStaleContent(final String entryKey) {
		SharedPreferences settings = activity.getSharedPreferences(GoogleCloudDataManager.PREFS_NAME, Context.MODE_PRIVATE);
		// The "" default has length 0, which makes pushUpdatedData use the local-file data
		// instead.
		return settings.getString(entryKey, "");
	}

	/**
	 * Produces the request hash the load call sends; the same entry key and account name always
	 * give the same hash.
	 */
	String generateSaveHash(final String entryKey, final String userName) {
		final String accountPassKey = "YOUR_SAVE_HASH_SALT";
		return Util.sha1Hash(entryKey + "-" + userName + "-" + accountPassKey);
	}
}
