package unnamed;

import com.android.volley.NetworkResponse;

/**
 * The app's name for Volley's NetworkResponse: the same status, body, headers and timing.
 */
public class RawNetworkResponse extends NetworkResponse {

    public RawNetworkResponse(NetworkResponse response) {
        super(response.statusCode, response.data, response.headers, response.notModified, response.networkTimeMs);
    }
}
