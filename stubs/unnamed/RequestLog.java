package unnamed;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the consent SDK's metrics: the times of form loads, consent info requests and form
 * shows.
 */
public final class RequestLog {
    public final AtomicReference<Queue<Long>> timestamps = new AtomicReference<Queue<Long>>(new ConcurrentLinkedQueue<Long>());
    public final AtomicReference<Queue<Long>> requestTimestamps = new AtomicReference<Queue<Long>>(new ConcurrentLinkedQueue<Long>());
    public final AtomicReference<Queue<Long>> showTimestamps = new AtomicReference<Queue<Long>>(new ConcurrentLinkedQueue<Long>());
}
