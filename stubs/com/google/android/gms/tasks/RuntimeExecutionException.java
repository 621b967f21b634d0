package com.google.android.gms.tasks;

/**
 * Stand-in for com.google.android.gms.tasks.RuntimeExecutionException: thrown by
 * {@link Task#getResult()} of a failed task, wrapping the task's exception.
 */
public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
