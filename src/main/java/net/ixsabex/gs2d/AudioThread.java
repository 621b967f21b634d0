/*
 * Serializes native audio suspend, resume and unmute calls onto one lazily created background
 * thread, and times suspend and resume. For those two, the render gate is closed on the caller's
 * thread, the audio thread waits for in-flight frames, runs the native call and reopens the gate
 * even if the call throws. A second watchdog thread runs a MainThreadSampler after
 * SLOW_OPERATION_MS; if the call is still running it records the UI thread's stack, which report
 * attaches to the log line and, when an exception logger is set, to a SlowOperationException.
 */
package net.ixsabex.gs2d;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import net.ixsabex.gs2d.io.KeyEventListener;

/**
 * Runs the native audio suspend/resume/unmute calls on a dedicated thread and
 * reports operations that take too long.
 */
public final class AudioThread {

    /**
     * Carries a sampled UI-thread stack as an exception so it can be handed to Log and the
     * exception logger; its stack trace is replaced by the sampled one, not the creating thread's.
     */
    public static final class MainThreadStack extends Exception {
        public MainThreadStack(String message) {
            super(message);
        }

        /** Top Java frame of the sampled stack. */
        public String getTopFrame() {
            StackTraceElement[] frames = getStackTrace();
            return frames.length > 0 ? frames[0].toString() : "no Java frame";
        }
    }

    // Wraps a slow operation so it can be reported through the exception logger.
    public static class SlowOperationException extends Exception {
        public SlowOperationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Threshold in milliseconds both for scheduling the UI-thread sample and for treating a
     * finished operation as slow.
     */
    private static final long SLOW_OPERATION_MS = 2000;
    private static final String TAG = "AudioThread";
    private static Handler handler;
    private static Handler watchdogHandler;

    private AudioThread() {
    }

    /**
     * Handler of the watchdog thread that samples the UI thread during slow operations.
     */
    public static Handler getWatchdog() {
        return getWatchdogHandler();
    }

    public static void logOperation(String operation, long queueDelayMs,
                                    long durationMs, MainThreadStack stack) {
        report(operation, queueDelayMs, durationMs, stack);
    }

    /**
     * Creates the audio thread on first use; synchronized so concurrent first calls share one
     * thread. The thread is never stopped here, so every later post runs on it in order.
     */
    private static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("GS2DAudio");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    private static synchronized Handler getWatchdogHandler() {
        if (watchdogHandler == null) {
            HandlerThread thread = new HandlerThread("GS2DAudioWatchdog");
            thread.start();
            watchdogHandler = new Handler(thread.getLooper());
        }
        return watchdogHandler;
    }

    /**
     * Posts a suspend or resume to the audio thread. Rendering is held back until
     * the operation has finished; if it runs for SLOW_OPERATION_MS or longer, a
     * sample of the UI thread's stack is attached to the report.
     */
    private static void postMixerOperation(final boolean suspend) {
        // Close the gate before enqueueing so no new frame starts meanwhile.
        GS2DGLSurfaceView.closeRenderGate();
        final String operation = suspend ? "suspend" : "resume";
        final long requestTime = SystemClock.uptimeMillis();
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits on the audio thread, not the caller, so frames already begun when the
                    // gate closed can finish before the mixer changes state.
                    GS2DGLSurfaceView.waitForFramesToEnd();
                    final long operationStart = SystemClock.uptimeMillis();
                    final MainThreadSampler sampler = new MainThreadSampler(operation);
                    // Armed only after the frame wait, so the sample timing covers the native call
                    // alone.
                    getWatchdog().postDelayed(sampler, SLOW_OPERATION_MS);
                    try {
                        if (suspend) {
                            GS2DJNI.audioSuspend();
                        } else {
                            GS2DJNI.audioResume();
                        }
                    } finally {
                        // In finally so a throwing native call still disarms the watchdog; cancel
                        // blocks on the sampler's lock, so a sample being taken is complete before
                        // getSample reads it.
                        sampler.cancel();
                    }
                    final long done = SystemClock.uptimeMillis();
                    MainThreadStack sample = sampler.getSample();
                    // Example: requested at 1000 ms uptime, started at 1300 and finished at 3600
                    // gives a queue delay of 300 ms and a duration of 2300 ms, which is reported
                    // as slow.
                    logOperation(operation, operationStart - requestTime,
                            done - operationStart, sample);
                } finally {
                    GS2DGLSurfaceView.openRenderGate();
                }
            }
        });
    }

    private static void report(String operation, long queueDelayMs, long durationMs,
                               MainThreadStack sample) {
        String message = TAG + ": " + operation + " took " + durationMs + " ms, started "
                + queueDelayMs + " ms after the request";
        if (sample != null) {
            message += " | " + sample.getMessage() + ", at " + sample.getTopFrame();
        }
        // A duration of exactly SLOW_OPERATION_MS already counts as slow.
        boolean slow = durationMs >= SLOW_OPERATION_MS;
        if (slow) {
            Log.w(TAG, message, sample);
        } else {
            Log.i(TAG, message);
        }
        // The logger is optional; without it the result only goes to logcat.
        ExceptionLogger exceptionLogger = KeyEventListener.getExceptionLogger();
        if (exceptionLogger != null) {
            exceptionLogger.log(message);
            if (slow) {
                exceptionLogger.logException(new SlowOperationException(message, sample));
            }
        }
    }

    public static void resume() {
        postMixerOperation(false);
    }

    public static void suspend() {
        postMixerOperation(true);
    }

    /**
     * Posted on the same thread, so it runs after any earlier queued suspend or resume, but it
     * neither closes the render gate nor is timed.
     */
    public static void unmute() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                GS2DJNI.audioUnmute();
            }
        });
    }

    /**
     * Captures the UI thread's stack once SLOW_OPERATION_MS have passed, unless
     * the operation has already ended.
     */
    public static final class MainThreadSampler implements Runnable {
        private final String operation;
        private MainThreadStack sample;
        private boolean operationEnded;

        public MainThreadSampler(String operation) {
            this.operation = operation;
        }

        /**
         * removeCallbacks drops a sampler still waiting; the flag covers one already taken off the
         * watchdog queue but not yet inside run.
         */
        public void cancel() {
            getWatchdog().removeCallbacks(this);
            synchronized (this) {
                operationEnded = true;
            }
        }

        public synchronized MainThreadStack getSample() {
            return sample;
        }

        @Override
        public synchronized void run() {
            if (operationEnded) {
                return;
            }
            Thread mainThread = Looper.getMainLooper().getThread();
            MainThreadStack sampled = new MainThreadStack("UI thread " + mainThread.getState()
                    + " " + SLOW_OPERATION_MS + " ms into the " + operation);
            sampled.setStackTrace(mainThread.getStackTrace());
            sample = sampled;
        }
    }
}
