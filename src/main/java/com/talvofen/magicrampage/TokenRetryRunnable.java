package com.talvofen.magicrampage;

import android.app.Activity;

class TokenRetryRunnable implements Runnable {

	final Activity activity;

	TokenRetryRunnable(Activity a) {
		activity = a;
	}


	@Override
	public void run() {
		MagicRampagePlayGameActivity.requestPlayerToken(activity, null);
	}
}
