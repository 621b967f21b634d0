/*
 * Handles the findFriend native command by showing a text-input dialog. On OK, it stores the typed
 * text, resets the result and status keys and sends an asynchronous GET carrying the network id
 * and the text. The callbacks then write either the response with "success" or an empty result
 * with "error". Cancelling via the Cancel button or via a cancel event also ends with an empty
 * result and status "success", so native code sees a finished search either way.
 */
package com.talvofen.magicrampage;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

import net.ixsabex.gs2d.ExceptionLogger;
import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.HttpPostResultListener;
import net.ixsabex.gs2d.HttpRequester;
import net.ixsabex.gs2d.io.NativeCommandListener;

public class RunMatchCommandListener implements NativeCommandListener
{
    private static final String SD_FRIEND_SEARCH_STRING     = "com.obrerex.magicrampage.friendSearchString";
    private static final String SD_FIND_FRIEND_RESULT       = "com.obrerex.magicrampage.findFriendResult";
    private static final String SD_FIND_FRIEND_STATUS       = "com.obrerex.magicrampage.findFriendResultStatus";
    /**
     * These two status values are package-visible so other listeners can write the same strings.
     */
    static final String SD_MRS_SUCCESS = "success";
    static final String SD_MRS_ERROR = "error";

    private static final String CMD_FIND_FRIEND = "findFriend";

    private static final String RUN_API_SEARCH_FRIENDS_URL =
            "https://api.gamebackend.example/api/player/friends/search/";

    MagicRampagePlayGameActivity activity;

    RunMatchCommandListener(MagicRampagePlayGameActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean execute(String commandName, String[] rawData)
    {
        boolean executed = false;
        // Dispatch uses rawData[0] only; commandName is not consulted.
        if (rawData[0].equals(CMD_FIND_FRIEND)) {
            showSearchFriendTextInputDialog(activity);
            executed = true;
        }
        return executed;
    }

    // CMD_FIND_FRIEND
    private static void showSearchFriendTextInputDialog(final Activity activity)
    {
        // The builder is configured step by step and only shown at the end of this method, once
        // both buttons and the cancel listener are attached.
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.MRDialogTheme);

        // Set an EditText view to get user input, and alert dialog settings
        alert.setTitle(activity.getString(R.string.friend_search_type));

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Set cancelled results unless the friend search already succeeded
                String searchDone = GS2DJNI.getSharedData_safe(SD_FIND_FRIEND_STATUS, "");
                // Status "success" is left untouched. The Cancel button writes that status just
                // before calling cancel(), so this listener does not repeat the cancelled results
                // on that path.
                if (!searchDone.equals(SD_MRS_SUCCESS))
                    setupFindCancelledResults();
            }
        });

        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);

        alert.setPositiveButton(activity.getString(android.R.string.ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();

                    // Set/reset appropriate shared data before search
                    GS2DJNI.setSharedData_safe(SD_FRIEND_SEARCH_STRING, value);
                    // The result and status are cleared before the request so that, until a
                    // callback runs, the status reads "" and marks the search as pending.
                    GS2DJNI.setSharedData_safe(SD_FIND_FRIEND_RESULT, "");
                    GS2DJNI.setSharedData_safe(SD_FIND_FRIEND_STATUS, "");
                    // dismiss rather than cancel, so the OnCancelListener does not run and
                    // overwrite the pending state with cancelled results.
                    dialog.dismiss();

                    // Send REST api request to perform the friend search
                    String network_id = PlayGameCommandListener.getNetworkIdFromSharedData();
                    // The map is sized for its two entries, network_id and text, which become the
                    // query parameters of the GET.
                    Map<String, String> data = new HashMap<>(2);
                    data.put("network_id", network_id);
                    data.put("text", value);
                    ExceptionLogger exceptionLogger = new ExceptionLogger() {
                        @Override
                        public void logException(Throwable e)
                        {
                            Crashlytics.logException(e);
                        }
                        @Override
                        public void log(String message)
                        {
                            Crashlytics.log(message);
                        }
                    };
                    HttpRequester.getInstance(activity, exceptionLogger).getAsync(null, activity, RUN_API_SEARCH_FRIENDS_URL, data,
                        exceptionLogger,
                        new HttpPostResultListener() {
                            @Override
                            public void onResult(String result)
                            {
                                Crashlytics.log("mr_friend_search " + result);
                                GS2DJNI.setSharedData_safe(SD_FIND_FRIEND_RESULT, result);
                                GS2DJNI.setSharedData_safe(SD_FIND_FRIEND_STATUS, SD_MRS_SUCCESS);
                            }
                            @Override
                            public void onError(Throwable e)
                            {
                                Crashlytics.log("mr_friend_search " + e.toString());
                                // The result is emptied on error so a stale response from an
                                // earlier search is not read alongside the "error" status.
                                GS2DJNI.setSharedData_safe(SD_FIND_FRIEND_RESULT, "");
                                GS2DJNI.setSharedData_safe(SD_FIND_FRIEND_STATUS, SD_MRS_ERROR);
                            }
                        });
                }
            }
        );

        alert.setNegativeButton(activity.getString(android.R.string.cancel),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    setupFindCancelledResults();
                    // cancel() triggers the OnCancelListener. It finds status "success" already
                    // set by the line above and skips a second write.
                    dialog.cancel();
                }
            }
        );

        alert.show();
    }

    // CMD_FIND_FRIEND
    private static void setupFindCancelledResults()
    {
        GS2DJNI.setSharedData_safe(SD_FIND_FRIEND_RESULT, "");
        GS2DJNI.setSharedData_safe(SD_FIND_FRIEND_STATUS, SD_MRS_SUCCESS);
    }

}
