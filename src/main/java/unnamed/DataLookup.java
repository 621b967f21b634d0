/*
 * Declares an indexed count of timestamps plus a list lookup keyed by a long.
 */
package unnamed;

import java.util.ArrayList;

public interface DataLookup {
    int size();

    long getTimestamp(int index);

    ArrayList getItems(long param);
}
