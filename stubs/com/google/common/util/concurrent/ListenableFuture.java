package com.google.common.util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * Stand-in for com.google.common.util.concurrent.ListenableFuture (Guava; on the test classpath
 * only, through Robolectric): the same interface, so main code compiles without Guava.
 */
public interface ListenableFuture<V> extends Future<V> {
    void addListener(Runnable listener, Executor executor);
}
