package com.google.android.gms.tasks;

/**
 * Stand-in for com.google.android.gms.tasks.TaskCompletionSource (Play services Tasks): the
 * producer side of a {@link Task}.
 */
public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public TaskCompletionSource() {
    }

    public Task<TResult> getTask() {
        return task;
    }

    /** Throws IllegalStateException when the task is already complete. */
    public void setResult(TResult result) {
        if (!task.complete(result, null, false)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public boolean trySetResult(TResult result) {
        return task.complete(result, null, false);
    }

    /** Throws IllegalStateException when the task is already complete. */
    public void setException(Exception e) {
        if (!task.complete(null, e, false)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public boolean trySetException(Exception e) {
        return task.complete(null, e, false);
    }
}
