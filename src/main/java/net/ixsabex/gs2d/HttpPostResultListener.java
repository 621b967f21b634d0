package net.ixsabex.gs2d;

/**
 * Receives the outcome of an HttpRequester call.
 */
public interface HttpPostResultListener {
	void onResult(String result);
	void onError(Throwable error);
}
