package unnamed;

import com.android.volley.Response;

/**
 * The app's name for Volley's StringRequest: the parsed string is delivered (on Volley's delivery
 * thread, the main one) to the ResponseCallback.
 */
public abstract class StringNetworkRequest extends NetworkRequest<String> {
    private final ResponseCallback listener;

    public StringNetworkRequest(int method, String url, ResponseCallback listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
