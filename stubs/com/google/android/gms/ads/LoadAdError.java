package com.google.android.gms.ads;

/**
 * Stand-in for com.google.android.gms.ads.LoadAdError: the error handed to a failed load.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
