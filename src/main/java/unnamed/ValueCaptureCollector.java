/*
 * Captures a single value from a flow: emit stores the value in target.b and then throws
 * AbortFlowException to stop collection, so only the first emitted value is kept. Both modes
 * behave the same.
 */
package unnamed;

import kotlinx.coroutines.flow.internal.AbortFlowException;

public final class ValueCaptureCollector implements ml1 {
    public final int mode;
    public final ValueHolder target;

    public ValueCaptureCollector(int mode, ValueHolder target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public Object emit(Object value, bu continuation) {
        switch (this.mode) {
            case 0:
                target.b = value;
                // The exception carries this collector, so the code that catches it can tell this
                // abort apart from others.
                throw new AbortFlowException(this);
            default:
                target.b = value;
                throw new AbortFlowException(this);
        }
    }
}
