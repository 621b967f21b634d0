/*
 * Starts a prize lookup for a player as soon as it is constructed. The network id is sent as the
 * only request parameter, and a non-empty response is stored in native shared data under a fixed
 * key. Request errors are passed to the supplied logger.
 */
package com.obrerex.base.magicrampage;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.ixsabex.gs2d.ExceptionLogger;
import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.HttpPostResultListener;
import net.ixsabex.gs2d.HttpRequester;

public class PlayerPrizeChecker {
	/**
	 * Shared-data key that the raw response text is written under.
	 */
	private static final String SD_PRIZES_FOR_PLAYER = "com.magicrampage.prizes.latest";

	public PlayerPrizeChecker(
		String url,
		String network_id,
		final Activity activity,
		final ExceptionLogger logger
	){
		Log.d("MR-PRIZE", "Loading prizes for: " + network_id);
		Map<String, String> params = new HashMap<String, String>();
		params.put("network_id", network_id);
		
		// The request is asynchronous, so the constructor returns before either callback runs.
		HttpRequester.getInstance(activity, logger).getAsync(null, activity, url, params, logger, new HttpPostResultListener(){
			@Override
			public void onError(Throwable error) {
				logger.logException(error);
			}

			@Override
			public void onResult(String response) {
				// A null or empty response skips the write, so any value already stored under the
				// key stays as it was.
				if (response!=null && !response.equals("")) {
					GS2DJNI.setSharedData_safe(SD_PRIZES_FOR_PLAYER, response);
				}
			}
		});
	}
}
