package unnamed;

import android.os.SystemClock;

/**
 * One interactive sign-in: its start time, whether the activity was paused while it was pending
 * (the account picker covered it), and whether its result arrived.
 */
public final class SignInAttempt {
    public final long startTime = SystemClock.elapsedRealtime();
    public volatile boolean pickerShown;
    public volatile boolean finished;
}
