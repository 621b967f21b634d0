package unnamed;

import com.android.volley.DefaultRetryPolicy;

/**
 * The app's name for Volley's DefaultRetryPolicy, with the default backoff multiplier.
 */
public class TimeoutRetryPolicy extends DefaultRetryPolicy {

    public TimeoutRetryPolicy(int initialTimeoutMs, int maxNumRetries) {
        super(initialTimeoutMs, maxNumRetries, DEFAULT_BACKOFF_MULT);
    }
}
