// Stand-in for androidx.appcompat.app.AlertDialog under its short name b_2, with a_2 its Builder
// (see AlertDialog).
package androidx.appcompat.app;

import android.content.Context;

public class b_2 extends AlertDialog {

    public static class a_2 extends AlertDialog.Builder {

        public a_2(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
