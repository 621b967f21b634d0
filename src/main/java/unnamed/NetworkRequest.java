package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * The app's name for Volley's Request. Volley's dispatcher hands the raw response to
 * parseNetworkResponse(RawNetworkResponse), and the ParsedResponse goes back to Volley.
 */
public abstract class NetworkRequest<T> extends Request<T> {

    public NetworkRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return parseNetworkResponse(new RawNetworkResponse(response)).response;
    }

    public abstract ParsedResponse<T> parseNetworkResponse(RawNetworkResponse response);
}
