package unnamed;

import com.android.volley.toolbox.HurlStack;

import javax.net.ssl.SSLSocketFactory;

/**
 * The app's name for Volley's HurlStack with a given SSL socket factory and no URL rewriter.
 */
public class SecureHttpStack extends HurlStack {

    /**
     * HttpRequester passes 6 as the first argument; HurlStack has no setting it could stand for,
     * so it is not used.
     */
    public SecureHttpStack(int unused, SSLSocketFactory sslSocketFactory) {
        super(null, sslSocketFactory);
    }
}
