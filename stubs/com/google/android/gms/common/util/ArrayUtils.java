// Stand-in for com.google.android.gms.common.util.ArrayUtils (Google Play services base): the one
// member the code calls.
package com.google.android.gms.common.util;

import java.util.Objects;

public final class ArrayUtils {

    public static <T> boolean contains(T[] array, T value) {
        if (array == null) {
            return false;
        }
        for (T element : array) {
            if (Objects.equals(element, value)) {
                return true;
            }
        }
        return false;
    }
}
