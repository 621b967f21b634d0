/*
 * Dialog fragment that forwards cancellation to an optional listener. It supplies its dialog from
 * either a preset custom dialog or a lazily built, empty AlertDialog, which is reused on later
 * calls.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class CancellableDialogFragment extends DialogFragment {
    public AlertDialog alertDialog;
    public Dialog customDialog;
    public DialogInterface.OnCancelListener cancelListener;

    public CancellableDialogFragment() {}

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        if (this.customDialog != null) {
            return this.customDialog;
        }
        // Reached only when no custom dialog is set, so the custom dialog path never changes the
        // shows-dialog flag.
        setShowsDialog(false);
        // The AlertDialog is built once from the attached activity and then kept in the field, so
        // repeated calls return the same instance.
        if (this.alertDialog == null) {
            Activity activity = getActivity();
            Checks.checkNotNull(activity);
            this.alertDialog = new AlertDialog.Builder(activity).create();
        }
        return this.alertDialog;
    }

    public CancellableDialogFragment(int i) {}
}
