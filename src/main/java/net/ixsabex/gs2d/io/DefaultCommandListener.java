/*
 * Handles text commands sent from native code, where params[0] names the action and at least two
 * elements are required. "open_url" starts a view intent for params[1] through the held activity.
 * "clipboard" copies text to the system clipboard, and "pop_toast" shows a message stored in
 * engine shared data and then clears it. Only the URL action returns true.
 */
package net.ixsabex.gs2d.io;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import net.ixsabex.gs2d.ExceptionLogger;
import net.ixsabex.gs2d.GS2DJNI;

public class DefaultCommandListener implements NativeCommandListener {
    protected Activity activity = null;
	private ExceptionLogger logger = null;

	public DefaultCommandListener(Activity activity, ExceptionLogger logger) {
		this.activity = activity;
		this.logger = logger;
	}
	
	/**
	 * Any exception from startActivity, for example when no app can open the URI, goes to the
	 * logger instead of reaching the native caller.
	 */
	private void urlEvent(String [] params) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(params[1]));
		try {
			activity.startActivity(browserIntent);
		} catch(Exception e) {
			logger.logException(e);
		}
	}

	@Override
	public boolean execute(String command, String [] params) {
		if (params.length < 2) return false;
		if(params[0].equals("open_url")) {
			urlEvent (params);
			return true;
		}
        if (params[0].equals("clipboard")) {
            // params[1] is the clip label and params[2] its text; a label-only command does nothing.
            if (params.length >= 3) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(params[1], params[2]);
                clipboard.setPrimaryClip(clip);
            }
        } else if (params[0].equals("pop_toast")) {
            // The text is cleared only after it is shown, so a repeated pop_toast does nothing
            // until new text is stored under the same key.
            final String pushedToast = GS2DJNI.getSharedData_safe("com.obrerex.pushedToast", "");
            if (!pushedToast.isEmpty()) {
                final Toast toast = Toast.makeText(activity, pushedToast, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -100);
                toast.show();
                GS2DJNI.setSharedData_safe("com.obrerex.pushedToast", "");
            }
        }
		return false;
	}
}
