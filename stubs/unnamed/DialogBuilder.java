package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * Stand-in for androidx.appcompat.app.AlertDialog.Builder over android.app.AlertDialog: the
 * caller fills params (DialogParams, cancelable by default), create builds the dialog from them.
 */
public final class DialogBuilder {
    public final Object params;
    private final int theme;

    public DialogBuilder(Context context, int theme) {
        this.theme = theme;
        DialogParams p = new DialogParams(new ContextThemeWrapper(context, theme));
        p.cancelable = true;
        this.params = p;
    }

    /**
     * Returns a platform android.app.AlertDialog, unlike androidx, whose create returns its own
     * AlertDialog; only the params fields read here reach it.
     */
    public AlertDialog create() {
        DialogParams p = (DialogParams) params;
        AlertDialog.Builder builder = new AlertDialog.Builder(p.context, theme);
        builder.setIcon(p.icon);
        builder.setTitle(p.title);
        builder.setMessage(p.message);
        if (p.positiveButtonText != null) {
            builder.setPositiveButton(p.positiveButtonText, p.positiveButtonListener);
        }
        if (p.negativeButtonText != null) {
            builder.setNegativeButton(p.negativeButtonText, p.negativeButtonListener);
        }
        if (p.view != null) {
            builder.setView(p.view);
        }
        builder.setCancelable(p.cancelable);
        builder.setOnCancelListener(p.cancelListener);
        builder.setOnDismissListener(p.dismissListener);
        return builder.create();
    }
}
