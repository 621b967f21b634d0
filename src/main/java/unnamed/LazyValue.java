/*
 * Holds a value that the initializer computes on the first read and that is cached afterwards.
 */
package unnamed;

import java.io.Serializable;

public final class LazyValue implements ValueHolder, Serializable {

    public ValueFactory initializer;

    public Object value;

    @Override
    public Object getValue() {
        // Runs the initializer only on the first read, then drops the reference to it.
        if (this.value == LazyMarkers.UNINITIALIZED) {
            ValueFactory factory = this.initializer;
            this.value = factory.invoke();
            this.initializer = null;
        }
        return this.value;
    }

    public String toString() {
        // Does not force computation; before the first read it returns a fixed message.
        return this.value != LazyMarkers.UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
