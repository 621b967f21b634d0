/*
 * Handles the result of a sign-in task. On failure it logs, and for interactive attempts it hands
 * the details to SignInFailureReporter on a new thread. On success it requests the current player,
 * and that request's completion continues the flow. A null SignInAttempt marks a silent sign-in,
 * which only logs and records its failures. Every path that has an attempt marks it finished and
 * clears SignInDiagnostics.signInCheck only if it still points at that attempt, so a newer attempt
 * is left alone.
 */
package com.talvofen.magicrampage;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.obrerex.base.magicrampage.StringObfuscator;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import unnamed.ActivityTaskListener;
import unnamed.ApiCaller;
import unnamed.AuthResult;
import unnamed.CallbackHolder;
import unnamed.GamesClients;
import unnamed.PlayerRequest;
import unnamed.SignInAttempt;
import unnamed.SignInClient;

public final class SignInResultListener implements OnCompleteListener {

    public final MagicRampagePlayGameActivity activity;
    public final boolean silent;
    public final SignInAttempt attempt;

    public SignInResultListener(MagicRampagePlayGameActivity activity, SignInAttempt attempt) {
        this.activity = activity;
        this.silent = attempt == null;
        this.attempt = attempt;
    }

    @Override
    public final void onComplete(Task task)
    {
        try {
            // Failure means the task failed or its AuthResult is not authenticated. signedIn is
            // cleared either way, so the signed-in commands stop running.
            if (!task.isSuccessful() || !((AuthResult)task.getResult()).authenticated) {
                boolean resultAuthenticated = false;
                MagicRampagePlayGameActivity.signedIn = false;
                Exception ex = task.getException();
                if (task.isSuccessful()) {
                    AuthResult signInResult = (AuthResult)task.getResult();
                    if (signInResult != null && signInResult.authenticated) {
                        resultAuthenticated = true;
                    }
                }

                StringBuilder failureMessage = new StringBuilder();
                failureMessage.append(silent ? "Silently sign in failed: " : "Sign in failed: ");
                failureMessage.append("taskSuccessful=");
                failureMessage.append(task.isSuccessful());
                failureMessage.append(", resultAuthenticated=");
                failureMessage.append(resultAuthenticated);
                if (ex != null) {
                    failureMessage.append(", exception=");
                    failureMessage.append(ex.getClass().getName());
                    failureMessage.append(", message=");
                    failureMessage.append(ex.getMessage());
                }
                String message = failureMessage.toString();
                // Silent failures stop here: no toast and no reporter, and an exception is
                // recorded only when one exists.
                if (silent) {
                    MagicRampagePlayGameActivity.logInfo(message);
                    if (ex != null) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                    return;
                }

                // attempt is non-null here because silent is false. elapsedMs is measured on the
                // elapsedRealtime clock from the attempt's start.
                boolean pickerShown = attempt.pickerShown;
                long elapsedMs = SystemClock.elapsedRealtime() - attempt.startTime;
                attempt.finished = true;
                if (SignInDiagnostics.signInCheck == attempt) {
                    SignInDiagnostics.signInCheck = null;
                }

                Context applicationContext = activity.getApplicationContext();
                // The reporter runs off this thread and posts its own toast back to the UI thread.
                new Thread(
                        new SignInFailureReporter(applicationContext, ex, pickerShown, activity, message, elapsedMs),
                        "SignInFailure").start();
                return;
            }

            if (attempt != null) {
                attempt.finished = true;
                if (SignInDiagnostics.signInCheck == attempt) {
                    SignInDiagnostics.signInCheck = null;
                }
            }
            MagicRampagePlayGameActivity.logInfo(silent ? "Silent sign in success" : "Sign in success");
            Log.d("MR-LOGIN", "signInSilently(): success");

            // The holder records this listener as its owner, which is how PlayerIdSignInListener
            // later reads silent and activity.
            CallbackHolder callback = new CallbackHolder(14, this);
            String requestArgument = StringObfuscator.decrypt("C3tBFmwCdFRxBhx2RUJqD1giRk42BzEQKwMTIARdYRBPewBQKVA2CHMBHSoMGTkKSTheRDZZJwkh\nRlcjGlQ3FE0uHld3VS8I\n");
            SignInClient signInClient = GamesClients.signInClient();
            PlayerRequest request = new PlayerRequest(requestArgument, 3);
            // The loaded player is handed on to PlayerIdSignInListener through the callback holder.
            ((ApiCaller) signInClient.api).call(request).addOnCompleteListener(new ActivityTaskListener(activity, 10, callback));

        } catch (Exception ex) {
            // Any exception from either branch lands here, including one thrown by getResult or
            // the AuthResult cast.
            if (attempt != null) {
                attempt.finished = true;
                if (SignInDiagnostics.signInCheck == attempt) {
                    SignInDiagnostics.signInCheck = null;
                }
            }
            if (!silent) {
                // Long toast tagged "2". The player listener uses "0" and the
                // reporter uses tags starting with "1".
                Toast.makeText(activity, SignInDiagnostics.formatTag("2", activity.getString(R.string.sign_in_failed_ex)), Toast.LENGTH_LONG).show();
            }
            MagicRampagePlayGameActivity.logInfo((silent ? "Silently sign in failed with exception: " : "Sign in failed with exception: ") + ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}
