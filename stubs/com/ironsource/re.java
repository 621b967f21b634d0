package com.ironsource;

/** Stand-in for com.ironsource.re (IronSource SDK internals): only the members TaskRunnable names; never reached. */
public class re {
}
