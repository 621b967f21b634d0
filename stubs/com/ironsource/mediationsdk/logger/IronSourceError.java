package com.ironsource.mediationsdk.logger;

/** Stand-in for com.ironsource.mediationsdk.logger.IronSourceError (IronSource SDK): only the members TaskRunnable names; never reached. */
public class IronSourceError {
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
