/*
 * Shows a long toast whose text SignInDiagnostics.formatTag builds from a failure tag and a
 * message. It is a Runnable so the reporter can post it to the UI thread.
 */
package com.talvofen.magicrampage;

import android.app.Activity;
import android.widget.Toast;

public final class SignInFailureToast implements Runnable
{
    public final Activity activity;
    public final String code;
    public final String text;

    public SignInFailureToast(Activity activity, String code, String text) {
        this.activity = activity;
        this.code = code;
        this.text = text;
    }

    @Override
    public final void run()
    {
        String message = SignInDiagnostics.formatTag(code, text);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

}
