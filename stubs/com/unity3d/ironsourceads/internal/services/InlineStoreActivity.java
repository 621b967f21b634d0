package com.unity3d.ironsourceads.internal.services;

import com.ironsource.D5;

import java.util.Map;

/** Stand-in for com.unity3d.ironsourceads.internal.services.InlineStoreActivity (IronSource SDK internals): only the members TaskRunnable names; never reached. */
public class InlineStoreActivity {
    public static void b(Map map, D5 value) {
    }
}
