package lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Builds fixed lists. */
public final class ListFactory {

    /** An unmodifiable list of the elements, in order. */
    @SafeVarargs
    public static <T> List<T> of(T... elements) {
        return Collections.unmodifiableList(Arrays.asList(elements.clone()));
    }
}
