package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for the Play Store age signals service connection: requests run on its own thread.
 * There is no store: the answers come from these settings. requirements: the requirement codes of
 * the user's region (1: age signals mandatory; -Dagesignals.mandatory=true); userStatus: the user's
 * verification status (1: age range known); ageLower: the lower bound of the user's age range
 * (-Dagesignals.age=N, which also makes the range known); playStoreVersion: the version
 * the service reports; available: whether the service can be reached.
 */
public final class AgeSignalsService {
    public static volatile Set<Integer> requirements =
            Boolean.getBoolean("agesignals.mandatory") ? Collections.singleton(1) : Collections.emptySet();
    public static volatile Integer ageLower = Integer.getInteger("agesignals.age");
    public static volatile Integer userStatus = ageLower != null ? 1 : null;
    public static volatile int playStoreVersion = 90000000;
    public static volatile boolean available = true;

    private static Handler handler;

    public synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("AgeSignalsService");
            thread.setDaemon(true);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
