package com.google.android.gms.games;

/**
 * Stand-in for com.google.android.gms.games.AnnotatedData (Play Games v1 and v2 API): data plus whether it
 * came from a stale cache. Data from the in-memory games service is never stale.
 */
public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }

    public boolean isStale() {
        return false;
    }
}
