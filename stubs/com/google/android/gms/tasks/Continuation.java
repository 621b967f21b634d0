package com.google.android.gms.tasks;

/** Stand-in for com.google.android.gms.tasks.Continuation (Play services Tasks). */
public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
