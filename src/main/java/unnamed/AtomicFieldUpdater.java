/*
 * Implements compare-and-set and swap on a FutureCore's listeners, value and waiters fields by
 * locking the FutureCore's own monitor, and writes waiter links and threads as plain fields. Each
 * compare-and-set compares by identity and writes only on a match. Each swap installs the
 * TOMBSTONE sentinel and returns the previous reference.
 */
package unnamed;

public final class AtomicFieldUpdater extends FutureStateUpdater {
    @Override
    public final void setWaiterNext(WaiterNode node, WaiterNode newValue) {
        node.next = newValue;
    }

    @Override
    public final void setWaiterThread(WaiterNode node, Thread newValue) {
        node.thread = newValue;
    }

    /**
     * The update is atomic only against other code that locks the same FutureCore; it returns
     * false without writing when the current reference is not the exact expected object.
     */
    @Override
    public final boolean compareAndSetListeners(FutureCore o, ListenerNode expect, ListenerNode update) {
        synchronized (o) {
            if (o.listeners != expect) {
                return false;
            }
            o.listeners = update;
            return true;
        }
    }

    @Override
    public final boolean compareAndSetValue(FutureCore o, Object expect, Object update) {
        synchronized (o) {
            if (o.value != expect) {
                return false;
            }
            o.value = update;
            return true;
        }
    }

    @Override
    public final boolean compareAndSetWaiters(FutureCore o, WaiterNode expect, WaiterNode update) {
        synchronized (o) {
            if (o.waiters != expect) {
                return false;
            }
            o.waiters = update;
            return true;
        }
    }

    @Override
    public final ListenerNode swapListeners(FutureCore o) {
        ListenerNode target = ListenerNode.TOMBSTONE;
        ListenerNode returnValue;

        synchronized (o) {
            returnValue = o.listeners;
            // A second swap finds TOMBSTONE already present and returns it unchanged, so the
            // caller can see that the list was already taken.
            if (returnValue != target) {
                o.listeners = target;
            }
        }

        return returnValue;
    }

    @Override
    public final WaiterNode swapWaiters(FutureCore o) {
        WaiterNode target = WaiterNode.TOMBSTONE;
        WaiterNode returnValue;

        synchronized (o) {
            returnValue = o.waiters;
            if (returnValue != target) {
                o.waiters = target;
            }
        }

        return returnValue;
    }
}
