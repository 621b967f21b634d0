/*
 * Dispatches each callback on the kind fixed at construction: logException and log act only for
 * kind 8, onResult and onError only for kind 9, and any other method and kind pairing, including
 * any other kind, returns without doing anything.
 */
package unnamed;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.ixsabex.gs2d.ExceptionLogger;
import net.ixsabex.gs2d.HttpPostResultListener;

/**
 * The app's merged callback class. Kind 8 is the suspect report's exception logger and kind 9 its
 * result listener (GameCommandHandler.reportSuspect): both only log to Crashlytics.
 */
public class ResponseCallback implements ExceptionLogger, HttpPostResultListener {
    private final int kind;

    public ResponseCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void logException(Throwable throwable) {
        switch (kind) {
            case 8:
                FirebaseCrashlytics.getInstance().recordException(throwable);
                break;
        }
    }

    @Override
    public void log(String message) {
        switch (kind) {
            case 8:
                FirebaseCrashlytics.getInstance().log(message);
                break;
        }
    }

    @Override
    public void onResult(String result) {
        switch (kind) {
            case 9:
                // Both outcomes of kind 9 carry the same mr_suspect prefix in the Crashlytics log,
                // so a success and an error line for the same report read alike.
                FirebaseCrashlytics.getInstance().log("mr_suspect " + result);
                break;
        }
    }

    @Override
    public void onError(Throwable error) {
        switch (kind) {
            case 9:
                // A null message is written as the text null by string concatenation; the
                // throwable's own toString follows the slash.
                FirebaseCrashlytics.getInstance().log("mr_suspect " + error.getMessage() + " / " + error);
                break;
        }
    }
}
