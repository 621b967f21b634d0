package unnamed;

import com.android.volley.Response;

/**
 * The app's name for Volley's Response.ErrorListener.
 */
public interface ErrorCallback extends Response.ErrorListener {
}
