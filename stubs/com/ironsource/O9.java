package com.ironsource;

/** Stand-in for com.ironsource.O9 (IronSource SDK internals): only the members TaskRunnable names; never reached. */
public class O9 {
}
