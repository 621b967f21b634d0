package com.google.android.gms.ads.initialization;

/**
 * Stand-in for com.google.android.gms.ads.initialization.InitializationStatus: handed to the
 * completion listener once MobileAds is initialized.
 */
public class InitializationStatus {
}
