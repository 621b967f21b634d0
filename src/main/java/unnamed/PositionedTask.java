/*
 * Runs one deferred submission for a dispatcher's session: it takes the last entry of the
 * session's queue, or null when the queue is empty, and turns it into a request with session.i.
 * The request is then passed to session.f with code 1006 together with an im built from the slot,
 * stamp and limit captured at construction.
 */
package unnamed;

import java.util.SortedSet;

public final class PositionedTask implements Runnable {
    public final long limit;
    public final Dispatcher owner;
    public final int slot;
    public final long stamp;

    public PositionedTask(Dispatcher dispatcher, int i, long j, long j2) {
        owner = dispatcher;
        slot = i;
        stamp = j;
        limit = j2;
    }

    @Override
    public final void run() {
        // The session is read from the dispatcher when the task runs, not when it is built, so a
        // session replaced in between is the one used.
        Session session = owner.b;
        Queue2 queue = session.d;
        Entry entry;
        if (((ha6) queue.c).isEmpty()) {
            entry = null;
        } else {
            ha6 entries = (ha6) queue.c;
            Object last;
            if (entries != null) {
                if (entries.isEmpty()) {
                    h02.d();
                    return;
                }
                // The last element is read by index, so the newest end of the list is used rather
                // than the first entry.
                last = entries.get(entries.size() - 1);
            } else if (entries instanceof SortedSet) {
                last = ((SortedSet) entries).last();
            } else {
                u86 iterator = entries.listIterator(0);
                do {
                    last = iterator.next();
                } while (iterator.hasNext());
            }
            entry = (Entry) last;
        }
        Request request = session.i(entry);
        session.f(request, 1006, new im(request, slot, stamp, limit));
    }
}
