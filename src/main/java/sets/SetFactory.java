package sets;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Builds fixed sets. */
public final class SetFactory {

    /** An unmodifiable set of the elements; a repeated element is an IllegalArgumentException. */
    @SafeVarargs
    public static <T> Set<T> of(T... elements) {
        Set<T> set = new LinkedHashSet<>(elements.length);
        for (T element : elements) {
            if (!set.add(element)) {
                throw new IllegalArgumentException("duplicate element: " + element);
            }
        }
        return Collections.unmodifiableSet(set);
    }
}
