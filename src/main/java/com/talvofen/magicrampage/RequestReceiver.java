/*
 * Performs HTTP requests on behalf of engine commands and reports the results through secured
 * shared data. A command names a base key, and requestData reads the request parameters as a JSON
 * object from that key plus "Params". It sends a GET or POST to API_BASE_URL plus a path. The
 * body, a status and an error text are written to the base key and its "Status" and "ErrorResult"
 * forms. With useStaleData, successful bodies are cached in a preferences file and served, marked
 * "stale", when a later request fails. Other commands clear a cache entry or switch the base URL
 * between production and homolog, saving and publishing the choice.
 */
package com.talvofen.magicrampage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obrerex.base.magicrampage.MagicRampageBaseActivity;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.ixsabex.gs2d.ExceptionLogger;
import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.HttpPostResultListener;
import net.ixsabex.gs2d.HttpRequester;
import net.ixsabex.gs2d.io.NativeCommandListener;

import org.json.JSONObject;

class RequestReceiver implements NativeCommandListener {

  /**
   * Null after the no-argument constructor until the play activity assigns it; requestData and the
   * preference helpers all need it.
   */
  MagicRampagePlayGameActivity activity;

  /**
   * MagicRampagePlayGameActivity sets activity and reads the saved URL itself.
   */
  RequestReceiver() {
  }

  RequestReceiver(MagicRampagePlayGameActivity activity) {
    this.activity = activity;
    // Restores a previously saved base URL, defaulting to the current value, and publishes it to
    // the engine.
    MagicRampageBaseActivity.API_BASE_URL = getPrefString(activity, "magicrampage_api_url", MagicRampageBaseActivity.API_BASE_URL);
    publishBaseApiUrl();
  }

  /**
   * Flattens a JSON object into string values; "" gives an empty map, and a parse failure is
   * logged while entries already added are kept. For example, {"id":"7","n":"a"} gives id=7, n=a.
   */
  static Map jsonToMap(String s) {
    Map<String, String> map = new HashMap<>();
    if (!s.equals("")) {
      try {
        JSONObject jsonObject = new JSONObject(s);
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
          String key = iterator.next();
          map.put(key, jsonObject.getString(key));
        }
      } catch (Exception e) {
        FirebaseCrashlytics.getInstance().log(e.getMessage() + " / " + e);
        e.printStackTrace();
      }
    }
    return map;
  }

  static String getPrefString(Activity activity, String key, String defaultValue) {
    // This file name must match the one in savePref, or cached responses and the saved URL are
    // never found.
    SharedPreferences settings = activity.getSharedPreferences("MRRequestReceiverPrefs", Context.MODE_PRIVATE);
    return settings.getString(key, defaultValue);
  }

  /**
   * Example: shareData "items" reads "itemsParams" as input and writes "items", "itemsStatus" and
   * "itemsErrorResult"; urlPath "" sends the request to API_BASE_URL itself.
   */
  private void requestData(boolean useLastHttpRequest, final String shareData, String urlPath, boolean isPost) {
    final String shareDataStatus = shareData + "Status";
    final String shareDataParams = shareData + "Params";
    final String shareDataError = shareData + "ErrorResult";

    // The base URL is read on each request, so a switch takes effect on the next request.
    String url = MagicRampageBaseActivity.API_BASE_URL + urlPath;
    final Map params = jsonToMap(GS2DJNI.getSharedData_safe(shareDataParams, ""));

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

    HttpPostResultListener httpPostResultListener = new HttpPostResultListener() {
      @Override
      public void onResult(String s) {
        FirebaseCrashlytics.getInstance().log("mr_requestDataFromUrl success: " + shareData);
        // The body is written before its status, and the error text is cleared so an earlier
        // failure message does not stay behind.
        GS2DJNI.setSecuredSharedData_safe(shareData, s);
        GS2DJNI.setSecuredSharedData_safe(shareDataStatus, "success");
        GS2DJNI.setSecuredSharedData_safe(shareDataError, "");
        // Only requests that asked for stale data update the cache.
        if (useLastHttpRequest) {
          savePref(activity, shareData, s);
        }
      }
      @Override
      public void onError(Throwable throwable) {
        FirebaseCrashlytics.getInstance().log("mr_requestDataFromUrl error " +  throwable.getMessage() + " / " +  throwable);
        String optionalResult = getPrefString(activity, shareData, "");
        // A cached body is served only when stale data was requested and a non-empty entry exists;
        // clearStaleData stores "", which turns off the fallback for that key.
        if (useLastHttpRequest && !optionalResult.equals("")) {
          GS2DJNI.setSecuredSharedData_safe(shareData, optionalResult);
          GS2DJNI.setSecuredSharedData_safe(shareDataError, "stale");
          GS2DJNI.setSecuredSharedData_safe(shareDataStatus, "success");
        } else {
          // Here the previous data value is left as it was; only the status and error text change.
          GS2DJNI.setSecuredSharedData_safe(shareDataStatus, "error");
          GS2DJNI.setSecuredSharedData_safe(shareDataError, throwable.getMessage() + " / " + throwable);
        }
      }
    };

    if (isPost) {
      HttpRequester.getInstance(activity, exceptionLogger).postAsync(activity, activity, url, params, exceptionLogger, httpPostResultListener);
    } else {
      HttpRequester.getInstance(activity, exceptionLogger).getAsync(activity, activity, url, params, exceptionLogger, httpPostResultListener);
    }
  }

  /**
   * Saved under the same preferences key the constructor restores from.
   */
  private void setApiBaseUrl(String baseApiUrl) {
    MagicRampageBaseActivity.API_BASE_URL = baseApiUrl;
    savePref(activity, "magicrampage_api_url", MagicRampageBaseActivity.API_BASE_URL);
    publishBaseApiUrl();
  }

  /**
   * apply saves in the background; getPrefString on the same file sees the value at once.
   */
  static void savePref(Activity activity, String key, String data) {
    SharedPreferences settings = activity.getSharedPreferences("MRRequestReceiverPrefs", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString(key, data);
    editor.apply();
  }

  private void publishBaseApiUrl() {
    GS2DJNI.setSecuredSharedData_safe("com.magicrampage.baseApiUrl", MagicRampageBaseActivity.API_BASE_URL);
  }

  @Override
  public boolean execute(String commandLine, String[] params) {

    String command = params[0];

    // Every command needs a key or argument in params[1].
    if (params.length < 2) {
      return false;
    }

    if (command.equals("clearStaleData")) {
      savePref(activity, params[1], "");
      return true;
    }

    if (command.equals("toggleBaseApiUrl")) {
      // Any base other than production, such as homolog or a saved value, switches to production.
      if (MagicRampageBaseActivity.API_BASE_URL.equals(MagicRampageBaseActivity.API_PRODUCTION_URL)) {
        setApiBaseUrl(MagicRampageBaseActivity.API_HOMOLOG_URL);
      } else {
        setApiBaseUrl(MagicRampageBaseActivity.API_PRODUCTION_URL);
      }
      return true;
    }

    // Request commands also need a path in params[2].
    if (params.length < 3) {
      return false;
    }

    // The flag can be any params entry; for example, [getDataFromUrl, items, %NO_URL%,
    // useStaleData] is a stale-enabled GET to the base URL.
    boolean useStaleData = ArrayUtils.contains(params, "useStaleData");

    String urlPath = "";
    // %NO_URL% maps to an empty path, so the request goes to API_BASE_URL alone.
    if (!params[2].equals("%NO_URL%")) {
      urlPath = params[2];
    }

    if (command.equals("postDataToUrl")) {
      requestData(useStaleData, params[1], urlPath, true);
      return true;
    }

    if (command.equals("getDataFromUrl")) {
      requestData(useStaleData, params[1], urlPath, false);
      return true;
    }

    return false;
  }
}
