package unnamed;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's name for Volley.newRequestQueue, building a NetworkRequestQueue the same way: a disk
 * cache in the "volley" cache folder, a BasicNetwork over the given stack (a HurlStack when null),
 * started.
 */
public class RequestQueueFactory {

    public static NetworkRequestQueue createQueue(Context context, HttpStack stack) {
        if (stack == null) {
            stack = new HurlStack();
        }
        NetworkRequestQueue queue = new NetworkRequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(stack));
        queue.start();
        return queue;
    }
}
