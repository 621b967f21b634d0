/*
 * Forwards a result to a ResultHandler: mode 0 resets the handler, while any other mode passes the
 * target holder's value to update.
 */
package unnamed;

public final class ResultConsumer implements ResultCallback {
    public final int mode;
    public final ResultHolder target;

    public ResultConsumer(ResultHolder target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0: {
                int flags = SharedState.flags;
                ResultHandler handler = (ResultHandler)obj;
                // Dereferences target so a null holder throws before reset runs.
                this.target.getClass();
                handler.reset();
                break;
            }
            default: {
                int flags = SharedState.flags;
                ResultHandler handler = (ResultHandler)obj;
                handler.update(this.target.value);
            }
        }

    }
}
