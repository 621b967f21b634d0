package unnamed;

/**
 * Small string helpers.
 */
public class StringUtils {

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
