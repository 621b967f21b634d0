// Stand-in for androidx.appcompat.app.AlertDialog (AppCompat): its Builder hands on to
// android.app.AlertDialog.Builder. Besides the public names it answers to the short names the
// older code calls: a create, f setMessage, g setNegativeButton, i setOnCancelListener,
// j setOnDismissListener, l setPositiveButton, n setTitle, o setView, p show.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog {

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }

        public android.app.AlertDialog a() {
            return create();
        }

        public Builder f(CharSequence message) {
            setMessage(message);
            return this;
        }

        public Builder g(CharSequence text, DialogInterface.OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }

        public Builder i(DialogInterface.OnCancelListener listener) {
            setOnCancelListener(listener);
            return this;
        }

        public Builder j(DialogInterface.OnDismissListener listener) {
            setOnDismissListener(listener);
            return this;
        }

        public Builder l(CharSequence text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        public Builder n(CharSequence title) {
            setTitle(title);
            return this;
        }

        public Builder o(View view) {
            setView(view);
            return this;
        }

        public android.app.AlertDialog p() {
            return show();
        }
    }
}
