package com.google.android.gms.internal.consent_sdk;

import com.google.android.ump.FormError;

/**
 * Stand-in for the consent SDK's internal error (com.google.android.gms.internal.consent_sdk.zzg):
 * a code and message; a() gives the public FormError.
 */
public class zzg extends Exception {
    private final int code;

    public zzg(int code, String message) {
        super(message);
        this.code = code;
    }

    public FormError a() {
        return new FormError(code, getMessage());
    }
}
