package androidx.core.content;

import android.content.Context;

/**
 * Stand-in for androidx.core.content.ContextCompat (AndroidX core) over android.content.Context:
 * only the members the project calls.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }
}
