package com.ironsource;

/** Stand-in for com.ironsource.Qf (IronSource SDK internals): only the members TaskRunnable names; never reached. */
public class Qf {
    public static void g(Qf target, String value) {
    }
}
