package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * Small string helpers.
 */
public class StringUtils {

    /**
     * A map holding only key -> value.
     */
    public static Map<String, String> singleEntryMap(String key, String value) {
        return Collections.singletonMap(key, value);
    }

    /**
     * The parts joined in order, with nothing between them.
     */
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
