package com.obrerex.base.magicrampage;

/**
 * The app's string hiding. Here decrypt hands its argument back unchanged (no decoder), so callers
 * and stand-ins get the string as written.
 */
public final class StringObfuscator {
    public static String decrypt(String text) {
        return text;
    }
}
