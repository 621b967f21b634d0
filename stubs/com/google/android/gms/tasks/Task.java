package com.google.android.gms.tasks;

import android.app.Activity;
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

    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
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

    /** As {@link #getResult()}, but a failure of the given type is thrown as it is. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        synchronized (lock) {
            if (exception != null && exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
        }
        return getResult();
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

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        return whenDone(executor, () -> listener.onComplete(this));
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener((Executor) null, listener);
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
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

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return addOnFailureListener(listener);
    }

    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return whenDone(executor, () -> {
            Exception e = getException();
            if (e != null) {
                listener.onFailure(e);
            }
        });
    }

    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return whenDone(null, () -> {
            if (isCanceled()) {
                listener.onCanceled();
            }
        });
    }

    /** A task completed with what the continuation returns, or with what it throws. */
    public <R> Task<R> continueWith(Continuation<TResult, R> continuation) {
        TaskCompletionSource<R> source = new TaskCompletionSource<>();
        whenDone(null, () -> {
            try {
                source.setResult(continuation.then(this));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /** A task that completes as the task the continuation returns. */
    public <R> Task<R> continueWithTask(Continuation<TResult, Task<R>> continuation) {
        TaskCompletionSource<R> source = new TaskCompletionSource<>();
        whenDone(null, () -> {
            try {
                continuation.then(this).addOnCompleteListener(next -> {
                    if (next.isSuccessful()) {
                        source.setResult(next.getResult());
                    } else if (next.isCanceled()) {
                        source.getTask().complete(null, null, true);
                    } else {
                        source.setException(next.getException());
                    }
                });
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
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
