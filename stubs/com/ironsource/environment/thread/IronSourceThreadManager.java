package com.ironsource.environment.thread;

import java.util.concurrent.CountDownLatch;

/** Stand-in for com.ironsource.environment.thread.IronSourceThreadManager (IronSource SDK internals): only the members TaskRunnable names; never reached. */
public final class IronSourceThreadManager {
    /** Runs the task, then releases the latch. */
    public static void b(Runnable task, CountDownLatch latch) {
        try {
            task.run();
        } finally {
            latch.countDown();
        }
    }
}
