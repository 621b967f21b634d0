/*
 * Handles the findFriend engine command by asking the player for a name in a dialog and searching
 * the friends endpoint with it. Results come back through secured shared data: the search text, a
 * result key, and a status key that is empty while a search runs. The status then becomes
 * "success" with the response body, or "error" with an empty result. Cancelling the dialog resets
 * to an empty result with status "success". The activity must be set before execute runs, because
 * the dialog and the request both use it.
 */
package com.talvofen.magicrampage;

import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.obrerex.base.magicrampage.MagicRampageBaseActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import net.ixsabex.gs2d.ExceptionLogger;
import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.HttpPostResultListener;
import net.ixsabex.gs2d.HttpRequester;
import net.ixsabex.gs2d.io.NativeCommandListener;

public class FriendSearchCommandListener implements NativeCommandListener {

    /**
     * Null after the no-argument constructor until the play activity assigns it.
     */
    MagicRampagePlayGameActivity activity;
    /**
     * Static final, so it is fixed from API_BASE_URL when the class is first initialised; a later
     * change to the base URL does not reach it.
     */
    private final static String searchUrl =
            MagicRampageBaseActivity.API_BASE_URL + "player/friends/search/";

    /**
     * Resets to the cancelled state: empty result with status "success".
     */
    static void resetFindFriendResults() {
        setupCancelledResults();
    }

    private static void setupCancelledResults() {
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.findFriendResult", "");
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.findFriendResultStatus", "success");
        FirebaseCrashlytics.getInstance().log("setupFindCancelledResults finished");
    }

    /**
     * MagicRampagePlayGameActivity sets activity itself.
     */
    FriendSearchCommandListener() {
    }

    FriendSearchCommandListener(MagicRampagePlayGameActivity activity) {
        this.activity = activity;
    }

    private static void showSearchFriendDialog(final MagicRampagePlayGameActivity activity) {
        FirebaseCrashlytics.getInstance()
                .log("showSearchFriendTextInputDialog started");

        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.background_dialog);
        builder.setTitle(activity.getString(R.string.add_friend));
        // A cancel by back button or outside touch resets the results unless the status already
        // reads "success"; cancel() from the negative button also lands here.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                String result = GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.findFriendResultStatus", "");
                if (!result.equals("success")) {
                    resetFindFriendResults();
                }
            }
        });

        final EditText etUserName = new EditText(activity);
        etUserName.setInputType(InputType.TYPE_CLASS_TEXT);

        builder.setView(etUserName);

        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String searchText = etUserName.getText().toString();
                // The search text, a cleared result and a cleared status are published before the
                // request starts, so a stale result from an earlier search is not read as this one.
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.friendSearchString", searchText);
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.findFriendResult", "");
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.findFriendResultStatus", "");
                dialog.dismiss();

                // Network id, session ticket and search text form the query; a missing ticket is
                // sent as an empty string.
                String networkId = MagicRampagePlayGameActivity.getNetworkId();

                Map<String, String> params = new HashMap<>(2);
                params.put("network_id", networkId);
                params.put("session_ticket", GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.login.sessionTicket", ""));
                params.put("text", searchText);
                // Sends request messages to Crashlytics as breadcrumbs and records exceptions.
                ExceptionLogger exceptionLogger = new ExceptionLogger() {
                    @Override
                    public void log(String log) {
                        FirebaseCrashlytics.getInstance().log(log);
                    }
                    @Override
                    public void logException(Throwable t) {
                        FirebaseCrashlytics.getInstance().recordException(t);
                    }
                };
                // Asynchronous GET; one of the two callbacks later writes the result and status.
                HttpRequester.getInstance(activity, exceptionLogger).getAsync(activity,
                        activity, searchUrl, params, exceptionLogger, new HttpPostResultListener(){

                            @Override
                            public void onError(Throwable throwable) {
                                // On failure the result is emptied and the status set to "error";
                                // the message and throwable go to the breadcrumb log.
                                FirebaseCrashlytics.getInstance().log("mr_friend_search " + throwable.getMessage() + " / " + throwable);
                                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.findFriendResult", "");
                                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.findFriendResultStatus", "error");
                            }

                            @Override
                            public void onResult(String result) {
                                FirebaseCrashlytics.getInstance().log("mr_friend_search " + result);
                                // On success the raw response body becomes the result.
                                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.findFriendResult", result);
                                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.findFriendResultStatus", "success");
                            }});

            }
        });
        builder.setNegativeButton(activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Resets before cancel(), so the empty result with "success" is already in place
                // when the cancel listener runs.
                resetFindFriendResults();
                dialogInterface.cancel();
            }
        });

        builder.show();
        FirebaseCrashlytics.getInstance().log("showSearchFriendTextInputDialog shown");
    }

    @Override
    public boolean execute(String commandLine, String[] params) {

        // params[0] is the command name; the method returns true only for findFriend and false for
        // any other command.
        String command = params[0];

        boolean handled = false;
        if (command.equals("findFriend")) {
            handled = true;
            showSearchFriendDialog(activity);
        }
        return handled;
    }

}
