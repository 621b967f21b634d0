package unnamed;

/**
 * Stand-in for OkHttp's Protocol (the app's name for it): an HTTP protocol and its ALPN name.
 */
public enum HttpProtocol {
    HTTP_1_0("http/1.0");

    public final String protocolName;

    HttpProtocol(String protocolName) {
        this.protocolName = protocolName;
    }
}
