/*
 * Gives getter access to four separate raw HashMap instances.
 */
package unnamed;

import java.util.HashMap;

public interface CacheMaps {
    HashMap getObjects();

    HashMap getStrings();

    HashMap getFlags();

    HashMap getLongs();
}
