package com.ironsource;

/** Stand-in for com.ironsource.D5 (IronSource SDK internals): only the members TaskRunnable names; never reached. */
public class D5 {
}
