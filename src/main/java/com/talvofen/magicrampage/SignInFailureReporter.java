/*
 * Classifies a failed interactive sign-in and reports it. It runs on its own thread, checks
 * connectivity and picks a reason code in a fixed priority: untrusted certificate, then exception,
 * then offline, then whether the account picker was shown. It then posts a tagged toast to the UI
 * thread and sends the report, with custom keys, to Crashlytics. The tag built from the reason and
 * any status code ties what the player sees to the recorded report.
 */
package com.talvofen.magicrampage;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class SignInFailureReporter implements Runnable
{

    public final Context context;
    public final Exception exception;
    public final boolean pickerShown;
    public final Activity activity;
    public final String message;
    public final long elapsedMs;

    public SignInFailureReporter(Context context, Exception exception, boolean pickerShown, Activity activity,
            String message, long elapsedMs) {
        this.context = context;
        this.exception = exception;
        this.pickerShown = pickerShown;
        this.activity = activity;
        this.message = message;
        this.elapsedMs = elapsedMs;
    }

    @Override
    public final void run()
    {
        // Online is assumed unless the check proves otherwise, including when there is no
        // connectivity service or the query throws.
        boolean online = true;
        try
        {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm != null)
            {
                Network net = cm.getActiveNetwork();
                if(net != null)
                {
                    NetworkCapabilities caps = cm.getNetworkCapabilities(net);
                    // A network without validated internet access counts as offline.
                    online = caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                } else
                {
                    online = false;
                }
            }
        }
        catch(Exception exception1) { }

        int reason;
        // Boolean.FALSE.equals makes a certificate check that is still unknown (null) count as not
        // untrusted.
        if(Boolean.FALSE.equals(SignInDiagnostics.certificateTrusted))
        {
            reason = 120;
        } else
        if(exception != null)
        {
            reason = 101;
        } else
        if(!online)
        {
            reason = 111;
        } else
        if(pickerShown)
        {
            reason = 112;
        } else
        {
            reason = 110;
        }

        int code;
        if(exception instanceof ApiException)
        {
            code = ((ApiException)exception).getStatusCode();
        } else
        {
            code = -1;
        }

        // The tag is '1' followed by the character whose code is the reason, plus the status code
        // for reason 101. For example, an ApiException with status 7 gives "1e7", and offline
        // gives "1o".
        StringBuilder tagBuilder = new StringBuilder().append('1').append((char)reason);
        if(reason == 101 && code >= 0)
        {
            tagBuilder.append(Integer.toString(code));
        }
        String tag = tagBuilder.toString();

        String text;
        // Offline and a network error show the plain failure text. Every other reason shows
        // sign_in_failed_ex.
        if(reason == 111 || reason == 101 && code == CommonStatusCodes.NETWORK_ERROR)
        {
            text = activity.getString(R.string.sign_in_failed);
        } else
        {
            text = activity.getString(R.string.sign_in_failed_ex);
        }
        // Toasts have to be shown on the UI thread, and this method runs on a worker thread.
        activity.runOnUiThread(new SignInFailureToast(activity, tag, text));
        String report = "[" + tag + "] " + message + ", pickerShown=" + pickerShown + ", online=" + online + ", elapsedMs="
                + elapsedMs + ", certificate=" + SignInDiagnostics.certificate + ", installer=" + SignInDiagnostics.installer;
        MagicRampagePlayGameActivity.logInfo(report);
        FirebaseCrashlytics firebase = FirebaseCrashlytics.getInstance();
        firebase.setCustomKey("pgs_last_failure", tag);
        firebase.setCustomKey("pgs_picker_shown", pickerShown);
        firebase.setCustomKey("pgs_online", online);
        // Each reason records a different SignInDiagnostics exception, and each one carries the
        // full report text.
        if(reason == 101)
        {
            firebase.recordException(SignInDiagnostics.taskException(report));
        } else
        if(reason == 120)
        {
            firebase.recordException(SignInDiagnostics.notOurCertificate(report));
        } else
        if(reason == 111)
        {
            firebase.recordException(SignInDiagnostics.offline(report));
        } else
        if(reason == 112)
        {
            firebase.recordException(SignInDiagnostics.refusedAfterPicker(report));
        } else
        {
            firebase.recordException(SignInDiagnostics.refusedWithoutPicker(report));
        }
    }
}
