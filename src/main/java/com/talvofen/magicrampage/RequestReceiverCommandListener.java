/*
 * Handles native commands that GET or POST to a backend path and exchange data through shared-data
 * keys built from a caller-supplied base name. Parameters are read as a JSON object from
 * "<base>Params", and the response goes to "<base>", the status to "<base>Status" and the error
 * text to "<base>ErrorResult". When the command carries "useStaleData", a successful response is
 * also saved in private SharedPreferences under the base name. A later failed request replays that
 * saved copy. The clearStaleData command empties the saved copy.
 */
package com.talvofen.magicrampage;

import android.app.Activity;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.util.ArrayUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.ixsabex.gs2d.ExceptionLogger;
import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.HttpPostResultListener;
import net.ixsabex.gs2d.HttpRequester;
import net.ixsabex.gs2d.io.NativeCommandListener;

import org.json.JSONObject;

class RequestReceiverCommandListener implements NativeCommandListener {

    static final String PREFS_NAME = "MRRequestReceiverPrefs";
    Activity activity;

    RequestReceiverCommandListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * rawData[0] is the command, rawData[1] the base key and rawData[2] the URL path. For example,
     * ["getDataFromUrl","news","feed","useStaleData"] sends a GET to the base URL plus "feed" with
     * the params held in "newsParams". Returns true only when a recognised command was handled.
     */
    @Override
    public boolean execute(String commandName, String[] rawData) {
        String cmd = rawData[0];
        if (rawData.length < 2)
            return false;
        else if (cmd.equals("clearStaleData")) {
            // Stores "" rather than removing the key. onError treats "" as having no stale copy,
            // so fallback stays off until the next successful cached request.
            setString(activity, rawData[1], "");
            return true;
        } else {
            if (rawData.length < 3)
                return false;
            // The flag is matched anywhere in the array, not at a fixed index.
            boolean useStaleData = ArrayUtils.contains(rawData, "useStaleData");
            // The "%NO_URL%" marker makes the request go to the bare base URL with no path
            // appended.
            String url = rawData[2].equals("%NO_URL%") ? "" : rawData[2];
            if (cmd.equals("postDataToUrl")) {
                sendRequest(useStaleData, rawData[1], url, true);
                return true;
            } else if (cmd.equals("getDataFromUrl")) {
                sendRequest(useStaleData, rawData[1], url, false);
                return true;
            }
        }
        return false;
    }

    private void sendRequest(final boolean useStaleData, final String sdResult, String urlPath,
            boolean isPost) {
        // These suffixed names are the contract with native code. Renaming them breaks the
        // matching reads and writes on the native side.
        final String sdResultStatus = sdResult + "Status";
        final String sdParams = sdResult + "Params";
        final String sdErrorResult = sdResult + "ErrorResult";

        // Build the full URL
        String fullUrl = "https://api.gamebackend.example/api/" + urlPath;

        // Extract the POST/GET params from the supplied JSON string, in shared data
        Map<String, String> params = extractPairsFromJSON(
                                             GS2DJNI.getSharedData_safe(sdParams, ""));

        // Define the exception logger and result listener handlers
        ExceptionLogger exceptionLogger = new ExceptionLogger() {
            @Override
            public void logException(Throwable e) {
                Crashlytics.logException(e);
            }
            @Override
            public void log(String message) {
                Crashlytics.log(message);
            }
        };
        HttpPostResultListener resultListener = new HttpPostResultListener() {
            @Override
            public void onResult(String result) {
                Crashlytics.log("mr_requestDataFromUrl success");
                GS2DJNI.setSharedData_safe(sdResult, result);
                GS2DJNI.setSharedData_safe(sdResultStatus, "success");
                GS2DJNI.setSharedData_safe(sdErrorResult, "");

                // A response is persisted only when this particular request asked for stale data.
                if (useStaleData)
                    setString(activity, sdResult, result);
            }
            @Override
            public void onError(Throwable e) {
                Crashlytics.log("mr_requestDataFromUrl error " + e.toString());

                String staleResult = getString(activity, sdResult, "");
                // The cached copy is reported as status "success" with error text "stale", so
                // native code gets usable data and can still tell it is not fresh. Without a
                // cache, the status is "error" and the exception text is stored.
                if (useStaleData && !staleResult.equals("")) {
                    GS2DJNI.setSharedData_safe(sdResult, staleResult);
                    GS2DJNI.setSharedData_safe(sdErrorResult, "stale");
                    GS2DJNI.setSharedData_safe(sdResultStatus, "success");
                } else {
                    GS2DJNI.setSharedData_safe(sdResultStatus, "error");
                    GS2DJNI.setSharedData_safe(sdErrorResult, e.toString());
                }
            }
        };

        // Send the POST/GET request
        if (isPost)
            HttpRequester.getInstance(activity, exceptionLogger).postAsync(null, activity, fullUrl, params,
                    exceptionLogger, resultListener);
        else
            HttpRequester.getInstance(activity, exceptionLogger).getAsync(null, activity, fullUrl, params,
                    exceptionLogger, resultListener);
    }

    /**
     * Flattens a top-level JSON object into key-to-string pairs, reading each value with
     * getString. Empty input yields an empty map. If parsing fails, the exception is logged and
     * the pairs read before the failure are returned.
     */
    static Map<String, String> extractPairsFromJSON(String strJson) {
        Map<String, String> pairs = new HashMap<>();
        if (strJson.equals(""))
            return pairs;

        try {
            JSONObject json = new JSONObject(strJson);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                pairs.put(key, json.getString(key));
            }
        } catch (Exception ex) {
            Crashlytics.log(ex.toString());
            ex.printStackTrace();
        }

        return pairs;
    }

    /**
     * Looks in the same private preferences file that holds the stale copies.
     */
    static boolean exists(Activity activity, String key) {
        return activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE)
                       .contains(key);
    }

    static String getString(Activity activity, String key, String defaultVal) {
        return activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE)
                       .getString(key, defaultVal);
    }

    static void setString(Activity activity, String key, String val) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE)
                                                  .edit();
        editor.putString(key, val);
        // commit writes synchronously, so a following getString in onError sees the value that was
        // just written.
        editor.commit();
    }

}
