package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for com.google.android.gms.tasks.Task (Play services Tasks): a working one-shot
 * result holder, completed through {@link TaskCompletionSource}.
 *
 * <p>Listeners: one added to a task that is already complete runs at once on the caller's thread.
 * Otherwise it runs when the task completes: at once when the task completes on the main thread,
 * else posted to a Handler on the main Looper (under Robolectric's paused looper, idle the main
 * looper to run it). An executor given with a listener runs it instead.
 */
public class Task<TResult> {
    private final Object lock = new Object();
    private final CountDownLatch done = new CountDownLatch(1);
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private boolean canceled;
    private TResult result;
    private Exception exception;

    Task() {
    }

    /** Completes the task once; returns false when it was already complete. */
    boolean complete(TResult result, Exception exception, boolean canceled) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            this.canceled = canceled;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        done.countDown();
        for (Runnable r : toRun) {
            r.run();
        }
        return true;
    }

    /** Waits for completion; timeoutMs below 0 waits for ever. Returns true when complete. */
    boolean awaitCompletion(long timeoutMs) throws InterruptedException {
        if (timeoutMs < 0) {
            done.await();
            return true;
        }
        return done.await(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && !canceled && exception == null;
        }
    }

    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    /**
     * The result of a successful task. Throws IllegalStateException when not complete and
     * RuntimeExecutionException wrapping the failure of a failed task.
     */
    public TResult getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (canceled) {
                throw new java.util.concurrent.CancellationException("Task is already canceled.");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }
    }

    /** The failure of a failed task, else null. */
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return whenDone(null, () -> listener.onComplete(this));
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener((Executor) null, listener);
    }

    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        return whenDone(executor, () -> {
            if (isSuccessful()) {
                listener.onSuccess(getResult());
            }
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener((Executor) null, listener);
    }

    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return whenDone(executor, () -> {
            Exception e = getException();
            if (e != null) {
                listener.onFailure(e);
            }
        });
    }

    private Task<TResult> whenDone(Executor executor, Runnable action) {
        Runnable dispatch = executor == null ? () -> runOnMain(action) : () -> executor.execute(action);
        synchronized (lock) {
            if (!complete) {
                pending.add(dispatch);
                return this;
            }
        }
        if (executor == null) {
            action.run();
        } else {
            executor.execute(action);
        }
        return this;
    }

    private static void runOnMain(Runnable action) {
        Looper main = Looper.getMainLooper();
        if (Looper.myLooper() == main) {
            action.run();
        } else {
            new Handler(main).post(action);
        }
    }
}
