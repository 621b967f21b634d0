/*
 * Grows a short array on demand and builds a ShortArrayBox holding exactly the first size
 * elements; data must be non-null before use and callers advance size themselves.
 */
package unnamed;

import java.util.Arrays;

public final class ShortArrayBuilder extends ArrayBuilderBase {
    public short[] data;
    public int size;

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public final void ensureCapacity(int requiredCapacity) {
        short[] current = this.data;
        if (current.length < requiredCapacity) {
            // Example: length 4 with 5 required grows to 8, while 20 required grows to 20. From
            // length 0, doubling gives 0, so the required capacity is used.
            int length = current.length << 1;
            if (requiredCapacity >= length) {
                length = requiredCapacity;
            }
            this.data = Arrays.copyOf(this.data, length);
        }
    }

    @Override
    public final Object build() {
        // Copies only the first size elements, so later writes to data do not change the built
        // box.
        return new ShortArrayBox(Arrays.copyOf(this.data, this.size));
    }
}
