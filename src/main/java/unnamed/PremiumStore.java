package unnamed;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;

public class PremiumStore {

    /**
     * The cache entry Volley's HttpHeaderParser reads from the response headers; null when the
     * headers forbid caching (no-cache, no-store).
     */
    public static CacheEntry parseCacheEntry(RawNetworkResponse response) {
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        return entry == null ? null : new CacheEntry(entry);
    }
}
