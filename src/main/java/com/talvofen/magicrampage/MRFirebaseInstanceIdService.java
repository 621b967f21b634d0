package com.talvofen.magicrampage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.HashMap;

import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.HttpRequester;

import unnamed.FirebaseAppHolder;
import unnamed.MultiCompleteListener;
import unnamed.MultiLogger;
import unnamed.TaskRunnable;

/**
 * Stores refreshed push tokens in MagicRampageCloudPrefs and posts them to
 * GameCommandHandler.informationUrl along with the player's network id.
 */
public class MRFirebaseInstanceIdService extends FirebaseMessagingService {
    public static final int defaultCode = 0;

    /**
     * A stored token is posted at once. An empty stored value counts as no token, so a new one is
     * requested and the completion listener built with networkId takes over.
     */
    public static void fetchAndRegisterToken(final MagicRampagePlayGameActivity activity, final String networkId) {
        final String sharedPreferenceKey = "mr-user-push-notification-token";
        final SharedPreferences prefs = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
        final String userPushNotificationToken = prefs.getString(sharedPreferenceKey, "");
        if (userPushNotificationToken.isEmpty()) {
            // no stored token yet: request one and register it once it arrives
            FirebaseMessaging messaging;
            synchronized (FirebaseMessaging.class) {
                messaging = FirebaseMessaging.getInstance(FirebaseAppHolder.get());
            }
            Task task;
            // When this check is true the task fails at once with IllegalStateException, so the
            // listener must handle a failed task as well as a token.
            if (messaging.d.l()) {
                task = Tasks.forException(new IllegalStateException("API disabled. Please use {@link #register()} instead or enable this API by removing {@code <meta-data android:name=\"firebase_messaging_installation_id_enabled\" android:value=\"true\" />} from your app's manifest."));
            } else {
                TaskCompletionSource source = new TaskCompletionSource<>();
                messaging.g.execute(new TaskRunnable(messaging, 17, source));
                task = source.getTask();
            }
            task.addOnCompleteListener(new MultiCompleteListener(activity, networkId, 9, false));
        } else {
            postNotificationToken(activity, userPushNotificationToken, networkId);
        }
    }

    /**
     * An empty token is dropped without a request. The language falls back to "en" and the session
     * ticket to "".
     */
    public static void postNotificationToken(final MagicRampagePlayGameActivity activity, final String token, final String networkId) {
        if(token.isEmpty()) { // nothing to send without a token
            return;
        }
        final String languagePrefId = "ethanon.system.language";
        final String language = GS2DJNI.getSharedData_safe(languagePrefId, "en");

        HashMap<String, String> params = new HashMap<>(3);
        params.put("network_id", networkId);
        params.put("social_platform", "googleplaygame");

        params.put("session_ticket", GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.login.sessionTicket", ""));
        params.put("notification_token", token);
        params.put("language", language);

        MultiLogger logger = new MultiLogger(0);
        HttpRequester.getInstance(activity, logger).postAsync(
            activity, activity,
            GameCommandHandler.informationUrl,
            params,
            logger,
            new MultiLogger(1)
        );
    }

    @Override
    public final void onNewToken(final String token) {
        Log.d("MR-MESSAGING", "Refreshed token: " + token);
        final String sharedPreferenceKey = "mr-user-push-notification-token";
        final SharedPreferences prefs = getApplicationContext()
            .getSharedPreferences(
                "MagicRampageCloudPrefs",
                Context.MODE_PRIVATE
            );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(sharedPreferenceKey, token);
        editor.apply();
    }
}
