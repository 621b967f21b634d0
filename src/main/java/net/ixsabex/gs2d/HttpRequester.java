/*
 * Sends string HTTP GET and POST requests through one Volley-based request queue held by a lazily
 * created singleton. getAsync and postAsync each start a new max-priority thread that calls
 * dispatchRequest, which runs the optional sync adapter, builds an HttpStringRequest and enqueues
 * it by touching the queue's internal collections directly with caching disabled. Results reach
 * the HttpPostResultListener through the Volley listeners, and errors also go to the exception
 * logger. cancelAll cancels every tracked request bearing this class's tag.
 */
package net.ixsabex.gs2d;

import android.content.Context;
import android.os.Build;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import unnamed.RequestQueueFactory;
import unnamed.NetworkRequestQueue;

public class HttpRequester {
    /**
     * Created by the first getInstance call; the context and logger of that call configure the
     * queue used by every later request.
     */
    private static HttpRequester instance = null;
    /**
     * Tag set on every request this class sends; cancelAll compares against this same constant
     * reference.
     */
    static private final String TAG = "magicrampage";

    public interface SyncAdapter {
        void runSyncAdapter();
    }

    private final NetworkRequestQueue queue;

    private HttpRequester(Context context, ExceptionLogger exceptionLogger) {
        // API 24 and above use the factory's default network stack; API 23 and below get a
        // HurlStack whose TLS connections trust the certificate in the raw resource.
        if (Build.VERSION.SDK_INT > 23) {
            queue = RequestQueueFactory.createQueue(context, null);
        } else {
            // Older devices trust the bundled certificate explicitly
            SSLContext sslContext = getSslContextForCertificateFile(context, exceptionLogger, "my_cert");
            HurlStack hurlstack = new HurlStack(null, sslContext.getSocketFactory());
            queue = RequestQueueFactory.createQueue(context, hurlstack);
        }
    }

    static public void dispatchRequest(HttpRequester instance, SyncAdapter syncAdapter, Context context, int method, String url, Map<String, String> params, ExceptionLogger exceptionLogger, HttpPostResultListener resultListener) {
        instance.request(syncAdapter, context, method, url, params, exceptionLogger, resultListener);
    }

    public static void cancelAll(){
        if(instance!=null&&instance.queue!=null){
            // Locks the same set that request adds to, so iteration does not run while a new
            // request is being added.
            synchronized (instance.queue.currentRequests) {
                for (final Request<?> request : (HashSet<Request<?>>) instance.queue.currentRequests) {
                    if (request.getTag() == TAG) request.cancel();
                }
            }
        }
    }

    /**
     * Later calls ignore their arguments and return the existing instance.
     */
    public static HttpRequester getInstance(Context context, ExceptionLogger exceptionLogger) {
        if (instance == null) {
            instance = new HttpRequester(context, exceptionLogger);
        }
        return instance;
    }

    /**
     * Joins key=value pairs with '&', both sides URL-encoded as UTF-8, and trims the trailing '&';
     * e.g. {q: "a b", n: "1"} gives q=a+b&n=1, in the map's iteration order, and an empty map
     * gives an empty string.
     */
    private static String getParamsString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            result.append("&");
        }
        String resultString = result.toString();
        return resultString.length() > 0 ? resultString.substring(0, resultString.length() - 1) : resultString;
    }

    /**
     * Builds a TLS context whose only trust anchor is the X.509 certificate in the named raw
     * resource; on any failure the error is logged and null is returned.
     */
    private static SSLContext getSslContextForCertificateFile(Context context, ExceptionLogger exceptionLogger, String fileName) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getResources().openRawResource(context.getResources().getIdentifier(fileName, "raw", context.getPackageName()));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) creates an empty keystore that will hold just this certificate.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext;
        } catch (Exception e) {
            exceptionLogger.logException(e);
            e.printStackTrace();
        }
        return null;
    }

    private void request(SyncAdapter syncAdapter, Context context, int method, String parameterizedUrl, Map<String, String> params, ExceptionLogger exceptionLogger, HttpPostResultListener resultListener) {
        // Runs synchronously on the calling thread before the request is built.
        if (syncAdapter != null) {
            syncAdapter.runSyncAdapter();
        }
        try {
            // GET parameters go into the query string
            if (method == Request.Method.GET && params != null && !params.isEmpty()) {
                parameterizedUrl += "?" + getParamsString(params);
            }
        } catch (Exception e) {
            exceptionLogger.logException(e);
        }
        Request<String> request = new HttpStringRequest(params, exceptionLogger, resultListener, method,parameterizedUrl);
        request.setTag(TAG);
        try {
            // Caching is turned off per request and the shared cache is emptied each time, so
            // responses come from the network.
            request.setShouldCache(false);
            // Clear the queue's response cache
            getInstance(context, exceptionLogger).queue.cache.clear();
        } catch (Exception e) {
            exceptionLogger.logException(e);
        }
        NetworkRequestQueue queue = getInstance(context, exceptionLogger).queue;
        request.setRequestQueue(queue);
        // Mirrors a queue add step by step: register in currentRequests for cancelAll, take the
        // next sequence number, mark and notify, then route. With shouldCache set false above, the
        // request goes to networkQueue.
        synchronized (queue.currentRequests) {
            queue.currentRequests.add(request);
        }
        request.setSequence(queue.sequenceGenerator.incrementAndGet());
        request.addMarker("add-to-queue");
        queue.notifyRequestAdded();
        if (!request.shouldCache()) {
            queue.networkQueue.add(request);
        } else {
            queue.cacheQueue.add(request);
        }
    }

    public void getAsync(SyncAdapter syncAdapter, final Context context, final String url, final Map<String, String> params, final ExceptionLogger exceptionLogger, final HttpPostResultListener resultListener) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                dispatchRequest(HttpRequester.this, syncAdapter, context, Request.Method.GET, url, params, exceptionLogger, resultListener);
            }
        });
        // Each call starts its own thread, which only enqueues the request; the response arrives
        // later through the listeners.
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    public void postAsync(SyncAdapter syncAdapter, final Context context, final String url, final Map<String, String> params, final ExceptionLogger exceptionLogger, final HttpPostResultListener resultListener) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                dispatchRequest(HttpRequester.this, syncAdapter, context, Request.Method.POST, url, params, exceptionLogger, resultListener);
            }
        });
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    public static class HttpStringRequest extends StringRequest {
        private final Map<String, String> params;
        private final ExceptionLogger exceptionLogger;

        public HttpStringRequest(final Map<String, String> params, final ExceptionLogger exceptionLogger, final HttpPostResultListener resultListener, final int method, final String url) {
            super(method, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (resultListener != null) {
                        resultListener.onResult(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The listener is told first; the error is then logged as well.
                    if (resultListener != null) {
                        resultListener.onError(error);
                    }
                    exceptionLogger.logException(error);
                }
            });
            this.params = params;
            this.exceptionLogger = exceptionLogger;
            // 10 s initial timeout, 2 retries, default backoff multiplier.
            setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }

        @Override
        public Map<String, String> getHeaders() {
            // Only GET requests carry a form Content-Type header; other methods add no headers
            // here.
            if (getMethod() == Request.Method.GET) {
                return Collections.singletonMap("Content-Type", "application/x-www-form-urlencoded");
            } else {
                return Collections.emptyMap();
            }
        }

        @Override
        public Map<String, String> getParams() {
            // A null map becomes an empty one, so a POST without params sends no form fields.
            return (params == null) ? (new HashMap<String, String>()) : params;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String resultString;
            try {
                // Decodes the body as UTF-8 whatever charset the response headers declare; cache
                // headers are still parsed into the entry.
                resultString = new String(response.data, "UTF-8");
                Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                return Response.success(resultString, cacheEntry);
            } catch (UnsupportedEncodingException e) {
                exceptionLogger.logException(e);
                ParseError volleyError = new ParseError(e);
                return Response.error(volleyError);
            } catch (Exception e) {
                exceptionLogger.logException(e);
                ParseError volleyError = new ParseError(e);
                return Response.error(volleyError);
            }
        }
    }
}
