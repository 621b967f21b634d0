/*
 * Exposes the custom C2D_MESSAGE permission name as a compile-time string constant for use from
 * code.
 */
package com.talvofen.magicrampage;

public final class Manifest {
    
    public static final class permission {

        public static final String C2D_MESSAGE = "com.talvofen.magicrampage.permission.C2D_MESSAGE";
    }
}
