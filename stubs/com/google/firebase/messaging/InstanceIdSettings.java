package com.google.firebase.messaging;

/**
 * Stand-in for FirebaseMessaging's metadata check (field d): l() tells whether the token API is
 * disabled in favour of the legacy instance-id register(); this build never turns that on.
 */
public class InstanceIdSettings {
    private final boolean legacyInstanceIdOnly;

    InstanceIdSettings(boolean legacyInstanceIdOnly) {
        this.legacyInstanceIdOnly = legacyInstanceIdOnly;
    }

    public boolean l() {
        return legacyInstanceIdOnly;
    }
}
