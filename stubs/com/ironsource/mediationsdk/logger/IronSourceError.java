package com.ironsource.mediationsdk.logger;

/** Stand-in for com.ironsource.mediationsdk.logger.IronSourceError (IronSource SDK): the type TaskRunnable names; no member is used. */
public class IronSourceError {
}
