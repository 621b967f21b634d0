package unnamed;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The app's name for Volley's Response, whose constructors are private: it holds the one that
 * Response.success or Response.error makes.
 */
public class ParsedResponse<T> {
    public final Response<T> response;

    public ParsedResponse(T result, Cache.Entry cacheEntry) {
        response = Response.success(result, cacheEntry);
    }

    public ParsedResponse(VolleyError error) {
        response = Response.error(error);
    }
}
