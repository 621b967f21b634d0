package unnamed;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's name for Volley's RequestQueue. HttpRequester adds requests by hand, so the queue's own
 * set, sequence counter and cache and network queues are reachable here. They are Volley's objects
 * (private in Volley 1.0.19, so they are read once by reflection): Volley's dispatchers take the
 * requests from them and Volley's finish() removes them from the set.
 */
public class NetworkRequestQueue extends RequestQueue {
    public final Cache cache;
    public final Set currentRequests;
    public final AtomicInteger sequenceGenerator;
    public final PriorityBlockingQueue<Request<?>> cacheQueue;
    public final PriorityBlockingQueue<Request<?>> networkQueue;

    @SuppressWarnings("unchecked")
    public NetworkRequestQueue(Cache cache, Network network) {
        super(cache, network);
        this.cache = cache;
        currentRequests = (Set) volleyField("mCurrentRequests");
        sequenceGenerator = (AtomicInteger) volleyField("mSequenceGenerator");
        cacheQueue = (PriorityBlockingQueue<Request<?>>) volleyField("mCacheQueue");
        networkQueue = (PriorityBlockingQueue<Request<?>>) volleyField("mNetworkQueue");
    }

    private Object volleyField(String name) {
        try {
            Field field = RequestQueue.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Announces an added request. Volley 1.0.19 has listeners only for finished requests, so there
     * is no one to tell.
     */
    public void notifyRequestAdded() {
    }
}
