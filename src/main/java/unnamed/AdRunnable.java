package unnamed;

import net.ixsabex.gs2d.AudioThread;

/**
 * Runs on the UI thread around a full screen ad: kind 0 resumes the game's audio after the ad,
 * kind 1 suspends it while the ad shows.
 */
public final class AdRunnable implements Runnable {
    public final int kind;

    public AdRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AudioThread.resume();
                return;
            default:
                AudioThread.suspend();
        }
    }
}
