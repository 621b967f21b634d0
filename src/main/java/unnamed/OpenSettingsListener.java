/*
 * Sends the user to this app's system settings page whenever the storage dialog is answered in any
 * way.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The storage dialog's button, cancel and dismiss listener: opens the app's settings page, once,
 * however many of them arrive.
 */
public final class OpenSettingsListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    public final Activity activity;
    /**
     * Guards against a second launch, since a button click or a cancel is followed by a dismiss
     * and one answer usually brings two callbacks.
     */
    private boolean opened;

    public OpenSettingsListener(Activity activity) {
        this.activity = activity;
    }

    private void open() {
        if (!opened) {
            opened = true;
            // The package URI makes the settings screen open this app's details page.
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        open();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        open();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        open();
    }
}
