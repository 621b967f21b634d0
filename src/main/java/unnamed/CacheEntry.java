package unnamed;

import com.android.volley.Cache;

/**
 * The app's name for Volley's Cache.Entry.
 */
public class CacheEntry extends Cache.Entry {

    public CacheEntry(Cache.Entry entry) {
        data = entry.data;
        etag = entry.etag;
        serverDate = entry.serverDate;
        lastModified = entry.lastModified;
        ttl = entry.ttl;
        softTtl = entry.softTtl;
        responseHeaders = entry.responseHeaders;
    }
}
