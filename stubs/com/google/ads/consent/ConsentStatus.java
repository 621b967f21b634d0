package com.google.ads.consent;

/**
 * Stand-in for com.google.ads.consent.ConsentStatus (old consent SDK).
 */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
